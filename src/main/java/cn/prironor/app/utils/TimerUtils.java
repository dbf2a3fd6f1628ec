/*
 * Drives a 60-second countdown on a TextView, ticking once per second once the caller runs
 * start(). While it runs, the view shows the remaining seconds and cannot be clicked; on finish it
 * shows a fixed label and becomes clickable again.
 */
package cn.prironor.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

public class TimerUtils extends CountDownTimer {

    private TextView view;
    private String stringId;

    public TimerUtils(Context context, TextView view) {
        // 60000 ms in total, with a tick every 1000 ms.
        super(60000, 1000);
        this.view = view;
        stringId = "0";
    }

    @SuppressLint("NewApi")
    @Override
    public void onFinish() {
        view.setText("\u0626\u06d0\u0631\u0649\u0634\u0649\u0634");
        //设置按钮为可用
        view.setClickable(true);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTick(long millisUntilFinished) {
        //设置按钮为不可点击
        view.setClickable(false);
        // Integer division truncates; for example, 59700 ms left shows "59 s".
        view.setText(millisUntilFinished / 1000 + " s");
    }
}
