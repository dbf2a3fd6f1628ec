package cn.prironor.app.jzVideo;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a single tap from a double tap: a second tap within 300 ms is a double tap, otherwise the
 * single tap is reported once the 300 ms have passed.
 */
public class MyClickListener implements View.OnTouchListener {

    private static final int TIMEOUT = 300;
    private final MyClickCallBack callBack;
    private final Handler handler = new Handler();
    private int clickCount;

    public interface MyClickCallBack {
        void oneClick();

        void doubleClick();
    }

    public MyClickListener(MyClickCallBack callBack) {
        this.callBack = callBack;
    }

    private final Runnable oneClick = new Runnable() {
        @Override
        public void run() {
            clickCount = 0;
            callBack.oneClick();
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            clickCount++;
            if (clickCount == 1) {
                handler.postDelayed(oneClick, TIMEOUT);
            } else {
                handler.removeCallbacks(oneClick);
                clickCount = 0;
                callBack.doubleClick();
            }
        }
        return true;
    }
}
