/*
 * A radio button that, whenever it is built from XML, applies the shared app-wide typeface held in
 * App's UIFont.
 */
package cn.prironor.app.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import cn.prironor.app.application.App;

//自定义RadioButton
public class UiRadioBtn extends AppCompatRadioButton {


    public UiRadioBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(App.getInstance().UIFont);


    }

}
