package cn.prironor.app.jzVideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Touch area over a short video; HorizontalVideoShowActivity sets a MyClickListener on it for
 * tap (pause) and double tap (like).
 */
public class Like extends FrameLayout {

    public Like(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
