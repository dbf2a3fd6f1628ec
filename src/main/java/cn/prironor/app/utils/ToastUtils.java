/*
 * Shows a short toast near the bottom of the screen with a custom view: small white text in the
 * app's UI font on a translucent, rounded dark background. The private constructor both builds and
 * shows the toast, so showToast is the only entry point and the object is not kept. It needs
 * App.mContext and App.getInstance() to be ready.
 */
package cn.prironor.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prironor.app.R;
import cn.prironor.app.application.App;

import org.xutils.common.util.DensityUtil;

/**
 * describe : Toast工具类
 */
public class ToastUtils extends Toast {

    public static void showToast(String s) {
        new ToastUtils(s);
    }

    private ToastUtils(String s) {
        super(App.mContext);
        Context context = App.mContext;
        //消息文本
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setTextColor(ContextCompat.getColor(context, R.color.color_white));
        textView.setTextSize(12);
        // Padding and corner radius are raw pixels, not dp, so they look smaller on dense screens.
        textView.setPadding(20, 15, 20, 15);
        textView.setTypeface(App.getInstance().UIFont);
        textView.setLineSpacing(0, 1.0F);
        textView.setLayoutParams(tv_params);
        //Toast背景
        LinearLayout mLayout = new LinearLayout(context);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLayout.setLayoutParams(mLayoutParams);
        // ARGB colour: alpha 0x4f (79 of 255, about 31%) over black.
        int toast_color = Color.parseColor("#4f000000");
        GradientDrawable toast_shape = new GradientDrawable();
        toast_shape.setCornerRadius(10);
        toast_shape.setColor(toast_color);
        mLayout.setBackgroundDrawable(toast_shape);
        mLayout.addView(textView);
        //设置参数
        if (s != null) {
            textView.setText(s);
        }
        this.setView(mLayout);
        //居下显示
        this.setGravity(Gravity.BOTTOM, 0, DensityUtil.dip2px(100));
        this.setDuration(Toast.LENGTH_SHORT);
        show();
    }

}
