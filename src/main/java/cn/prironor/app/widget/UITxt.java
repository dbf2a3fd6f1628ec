/*
 * A text view that, whenever it is built from XML, applies the app-wide typeface held in App's
 * UIFont.
 */
package cn.prironor.app.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import cn.prironor.app.application.App;

//自定义textView
public class UITxt extends AppCompatTextView {


    public UITxt(Context context, AttributeSet attrs) {
        super(context, attrs);
       setTypeface(App.getInstance().UIFont);
    }

}
