/*
 * A toolbar that inflates tool_bar_layout into itself and sets up its title, left text, left image
 * and back image from XML attributes. All three constructors lead to initView, which reads the
 * attributes once and recycles the TypedArray. The child views are public fields, so callers can
 * change them after construction.
 */
package cn.prironor.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prironor.app.R;

//自定义toolbar
public class UIToolBarLyt extends RelativeLayout {

    public TextView title;
    public ImageView back;
    public ImageView left_img;
    public TextView leftTollBar_Tv;

    public UIToolBarLyt(Context context) {
        this(context, null);
    }

    public UIToolBarLyt(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIToolBarLyt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs){
        // With this as the root, the inflated children attach directly to this RelativeLayout and
        // root is this view.
        View root = LayoutInflater.from(context).inflate(R.layout.tool_bar_layout, this);
        title = root.findViewById(R.id.tollBar_Tv);
        left_img = root.findViewById(R.id.left_img);
        leftTollBar_Tv = root.findViewById(R.id.leftTollBar_Tv);
        back = root.findViewById(R.id.back_img);
        // Attributes are read from R.styleable.TabTxt by their generated index names.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.TabTxt);
        // A missing text attribute gives null, which leaves that text view empty; the colours
        // below fall back to fixed defaults instead.
        title.setText(typedArray.getString(R.styleable.TabTxt_titleTxt));
        leftTollBar_Tv.setText(typedArray.getString(R.styleable.TabTxt_leftTxt));
        title.setTextColor(typedArray.getColor(R.styleable.TabTxt_titleTxtColor, Color.parseColor("#333333")));
        leftTollBar_Tv.setTextColor(typedArray.getColor(R.styleable.TabTxt_leftTextColor,Color.parseColor("#5e5e5e")));
        //字体大小
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(R.styleable.TabTxt_titleTxtSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics())));
        // Any value of backHide hides the back image, keeping its space because it is
        // INVISIBLE.
        if (typedArray.hasValue(R.styleable.TabTxt_backHide)){
            back.setVisibility(View.INVISIBLE);
        }
        // left_img is made visible only when leftThumb is given; otherwise it keeps the visibility
        // from the layout.
        if (typedArray.hasValue(R.styleable.TabTxt_leftThumb)){
            left_img.setVisibility(View.VISIBLE);
            left_img.setImageDrawable(typedArray.getDrawable(R.styleable.TabTxt_leftThumb));
        }
        // Recycled after the last read, since the TypedArray may not be used afterwards.
        typedArray.recycle();
    }

}
