/*
 * Shows a bottom popup with one text field and a submit button, passes the entered text to an
 * InputListener and hides the keyboard when the popup closes. One shared instance is reused:
 * callers may set defEdtTxt and warnigTxt before showInput, which builds a fresh popup on each
 * call and stores the context that autoFocus and autoHide later use.
 */
package cn.prironor.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.dialog.HideDialog;
import cn.prironor.app.interfaces.InputListener;

public class InputWindow {
    /**
     * Created lazily by getInstance and kept for the process; it holds the context from the latest
     * showInput call.
     */
    @SuppressLint("StaticFieldLeak")
    private static InputWindow inputWindow;
    private PopupWindow mPopupWindow;
    private EditText comm_et;
    private Context context;
    /**
     * Applied only when non-empty: defEdtTxt prefills the field and warnigTxt replaces warnigTv's
     * text, otherwise the layout's own text stays.
     */
    public String defEdtTxt = "";
    public String warnigTxt = "";

    public static InputWindow getInstance() {
        if (inputWindow == null) {
            inputWindow = new InputWindow();
        }
        return inputWindow;
    }

    @SuppressLint("WrongConstant")
    public void showInput(final Context context, final InputListener inputListener) {
        this.context = context;
        View baseView = View.inflate(context, R.layout.input_dialog, null);
        mPopupWindow = new PopupWindow(baseView, ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView commButton = baseView.findViewById(R.id.comm_bt);
        comm_et = baseView.findViewById(R.id.comm_et);
        if (!defEdtTxt.isEmpty()) {
            comm_et.setText(defEdtTxt);

        }
        comm_et.requestFocus();
        if (!warnigTxt.isEmpty()) {
            TextView tv = baseView.findViewById(R.id.warnigTv);
            tv.setText(warnigTxt);

        }
        // toggleSoftInput flips the keyboard state to show it; autoHide on dismiss hides it
        // whether or not the user has already closed it.
        autoFocus();
        // A transparent background drawable (colour 0) is set for the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(false);
        // Focusable lets the popup's EditText receive keyboard input instead of the window behind
        // it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(R.style.appBtmDialogAnim);
        mPopupWindow.showAtLocation(baseView, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A HideDialog is shown for about 1 ms while the keyboard is hidden.
                final HideDialog hideDialog = new HideDialog(context);
                hideDialog.show();
                autoHide();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog.dismiss();
                    }
                }, 1);
                // Each dismissal resets warnigTxt to a fixed message, so a custom warning lasts
                // for one showing; defEdtTxt is not reset and carries over.
                warnigTxt = "\u0642\u0627\u0646\u06c7\u0646\u0633\u0649\u0632 \u0645\u06d5\u0632\u0645\u06c7\u0646\u062f\u0649\u0643\u0649  \u0628\u0627\u06be\u0627 \u0628\u06d0\u0631\u0649\u0634 \u0645\u06d5\u0646\u0626\u0649\u064a \u0642\u0649\u0644\u0649\u0646\u0649\u062f\u06c7.";

            }
        });

        commButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is ignored and the popup stays open; otherwise
                // the untrimmed text is passed on.
                if (TextUtils.isEmpty(comm_et.getText().toString().trim())) {
                    return;
                }

                // With a null listener the button does nothing, not even dismiss the popup.
                if (inputListener != null) {
                    inputListener.str(comm_et.getText().toString());

                    mPopupWindow.dismiss();
                }

            }
        });


    }

    private void autoFocus() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void autoHide() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // comm_et is the field from the latest showInput call, so its window token belongs to the
        // current popup.
        imm.hideSoftInputFromWindow(comm_et.getWindowToken(), 0);

    }

    /**
     * Requires an earlier showInput, since mPopupWindow is only assigned there.
     */
    public void close() {
        mPopupWindow.dismiss();
    }

}
