/*
 * Draws the view's text in a horizontal two-colour gradient, centred in the view. Each draw
 * measures the current text, builds a gradient across the measured width and sets it as the
 * paint's shader, so the gradient follows text and size changes.
 */
package cn.prironor.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

//渐变色对象
public class GradientColorTxt extends UITxt {
    private int mViewWidth = 0;
    private Paint mPaint;
    private Rect mTextBound = new Rect();//文本区域
    private LinearGradient mLinearGradient;

    public GradientColorTxt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        mViewWidth = getMeasuredWidth();
        mPaint = getPaint();
        String mTipText = getText().toString();
        mPaint.getTextBounds(mTipText, 0, mTipText.length(), mTextBound);
        // The gradient runs along y=0 from x=0 to the view width; REPEAT only affects pixels
        // outside that span.
        mLinearGradient = new LinearGradient(0, 0, mViewWidth, 0, Color.parseColor("#cb9838"), Color.parseColor("#f0c773"), Shader.TileMode.REPEAT);
        mPaint.setShader(mLinearGradient);
        // Centring uses the text bounds: in a 200 px wide view, 80 px wide text starts at x=60.
        canvas.drawText(mTipText, getMeasuredWidth() / 2 - mTextBound.width() / 2, getMeasuredHeight() / 2 + mTextBound.height() / 2, mPaint);
    }
}
