/*
 * An edit text that, whenever it is built from XML, applies the app-wide typeface held in App's
 * UIFont.
 */
package cn.prironor.app.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import cn.prironor.app.application.App;

//自定义edittext
public class UiEdtTxt extends AppCompatEditText {


    public UiEdtTxt(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTypeface(App.getInstance().UIFont);


    }

}
