/*
 * Base dialog that, inside its constructor, inflates the subclass layout from setLayout, injects
 * its annotated views, sets it as content and calls initView, then runs initData 10 ms later on
 * the view's queue. Because initView runs from the superclass constructor, subclass fields are not
 * yet initialised there; by the time initData runs they are.
 */
package cn.prironor.app.bace;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.prironor.app.R;

import org.xutils.x;

public abstract class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context, R.style.customDialog);
        View view = getLayoutInflater().inflate(setLayout(), null);
        x.view().inject(this, view);
        setContentView(view);
        initView();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 10);
    }

    protected abstract int setLayout();

    protected void initView() {
    }

    protected void initData() {
    }

    public void dialogAnim(int anim, int position) {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(position);
            // An animation id of 0 keeps the window's current animation.
            if (anim != 0) {
                window.setWindowAnimations(anim);
            }
            // Zero decor padding plus MATCH_PARENT width lets the dialog span the screen at the
            // given gravity.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }
}
