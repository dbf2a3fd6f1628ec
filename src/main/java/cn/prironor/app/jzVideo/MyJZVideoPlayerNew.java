/*
 * A standard player with a timed free preview and a VIP lock overlay. The caller sets is_free,
 * freeTime and freeFinalTIme. setProgressAndText acts once for each new whole second. It reports
 * the second to a listener and counts freeTime down in freeTimeTV while the preview lasts; after
 * that, for videos whose is_free is "1", it calls seccInfo, which pauses the shared media and
 * shows lockLyt. The retry button resets the countdown to freeFinalTIme and prepares the current
 * source again. Fullscreen copies the preview fields to the new player, and tiny mode opens a
 * fixed-size copy of this player over the activity content.
 */
package cn.prironor.app.jzVideo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.interfaces.ComplateListener;
import cn.prironor.app.interfaces.OnItemClickListener;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUserAction;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;

import org.xutils.common.util.DensityUtil;

public class MyJZVideoPlayerNew extends JZVideoPlayerStandard {
    Context context;
    private OnItemClickListener onItemClickListener;
    private ComplateListener complateListener;
    public FrameLayout shareLyt;
    public LinearLayout vipInfoLyt;

    public LinearLayout lock;

    public TextView freeTimeTV;
    public TextView commentSizeTv;
    public RelativeLayout commentLyt;
    private FrameLayout lockLyt;
    /**
     * "1" turns on the lock when the preview ends; it is compared with equals, so it must not be
     * null.
     */
    public String is_free = "";
    /**
     * Seconds left in the preview as shown in freeTimeTV; it goes down by one for each new whole
     * second of playback.
     */
    public int freeTime = 0;
    /**
     * Preview length in seconds: it is both the limit on the playback position and the value
     * freeTime is reset to on retry.
     */
    public int freeFinalTIme = 0;

    public MyJZVideoPlayerNew(Context context) {
        super(context);
        this.context = context;
    }

    public MyJZVideoPlayerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        commentSizeTv = (TextView) findViewById(R.id.commentSizeTv);
        freeTimeTV = (TextView) findViewById(R.id.freeTimeTV);
        vipInfoLyt = (LinearLayout) findViewById(R.id.vipInfoLyt);
        shareLyt = (FrameLayout) findViewById(R.id.shareLyt);
        lockLyt = (FrameLayout) findViewById(R.id.lockLyt);
        lock = (LinearLayout) findViewById(R.id.lock);
        commentLyt = (RelativeLayout) findViewById(R.id.commentLyt);
        View retryTv = findViewById(R.id.retryTv);
        retryTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lockLyt.setVisibility(GONE);
                // The check always passes right after GONE is set, so the VIP info bar is shown on
                // every retry.
                if (lockLyt.getVisibility() == GONE) {
                    vipInfoLyt.setVisibility(VISIBLE);
                }
                freeTime = freeFinalTIme;
                // Builds a fresh texture view, points the shared media manager at the current
                // source again, and moves to the preparing state so playback restarts.
                initTextureView();
                addTextureView();
                JZMediaManager.setDataSource(dataSourceObjects);
                JZMediaManager.setCurrentDataSource(JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex));
                onStatePreparing();
                onEvent(JZUserAction.ON_CLICK_START_ERROR);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.fullscreen) {
            // handled by super.onClick
        } else if (v.getId() == R.id.surface_container) {
            // A tap on the video switches vipLyt between VISIBLE and INVISIBLE, after the base
            // click handling has already run.
            if (findViewById(R.id.vipLyt).getVisibility() == VISIBLE) {
                findViewById(R.id.vipLyt).setVisibility(INVISIBLE);
            } else {
                findViewById(R.id.vipLyt).setVisibility(VISIBLE);
            }
        }
    }
    public void setComplateListener(ComplateListener complateListener) {
        this.complateListener = complateListener;
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        // The completion listener is optional and is skipped when unset.
        if (complateListener != null) {
            complateListener.onComplate();
        }
    }

    @Override
    public void updateStartImage() {
        if (currentState == CURRENT_STATE_PLAYING) {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.mipmap.ic_video_start);
            replayTextView.setVisibility(INVISIBLE);
        } else if (currentState == CURRENT_STATE_ERROR) {
            startButton.setVisibility(INVISIBLE);
            replayTextView.setVisibility(INVISIBLE);
        } else if (currentState == CURRENT_STATE_AUTO_COMPLETE) {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.drawable.jz_click_replay_selector);
            replayTextView.setVisibility(VISIBLE);
        } else {
            startButton.setImageResource(R.mipmap.ic_video_stop);
            replayTextView.setVisibility(INVISIBLE);
        }
        // After each state change, the VIP info bar is shown again for free-preview videos, unless
        // the lock overlay is showing.
        if (is_free.equals("1") && lockLyt.getVisibility() == GONE) {
            vipInfoLyt.setVisibility(VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_standard_mine;
    }

    @Override
    public void showWifiDialog() {
    }


    /**
     * Same relabelling of the retry layout and buttons; any exception is silently ignored.
     */
    public void reSetRetryLayout() {
        try {
            if (mRetryLayout == null) {
                return;
            }
            final int childCount = mRetryLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View view = mRetryLayout.getChildAt(i);
                if (view instanceof TextView) {
                    ((TextView) view).setText("فىلم قويۇش مەغلۇپ بولدى");
                    break;
                }
            }
            mRetryBtn.setText("قايتا سىناش");
            replayTextView.setText("قايتا قويۇش");
        } catch (Exception ex) {
        }
    }

    /**
     * A playing video is paused in place; any other state releases every player.
     */
    public void stop() {
        if (currentState == CURRENT_STATE_PLAYING) {
            onEvent(JZUserAction.ON_CLICK_PAUSE);
            Log.d("JiaoZiVideoPlayer", "pauseVideo [" + this.hashCode() + "] ");
            JZMediaManager.pause();
            onStatePause();
        } else {
            try {
                releaseAllVideos();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * currentPr is the last whole second handled; durationPr holds the current second, despite its
     * name.
     */
    long currentPr = 0;
    long durationPr = 0;

    @Override
    public void setProgressAndText(int progress, long position, long duration) {
        super.setProgressAndText(progress, position, duration);
        durationPr = position / 1000;

        // For example, with freeFinalTIme and freeTime both 10: at second 1 freeTime becomes 9 and
        // shows "00:09", and at second 9 it shows "00:01". At second 10, 10 < 10 fails, so a
        // free-preview video is locked. One-digit counts are zero-padded, so 5 gives "00:05" and
        // 15 gives "00:15".
        if (currentPr != durationPr) {
            currentPr = durationPr;
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick((int) currentPr);
            }

            if (freeTime > 0 && durationPr < freeFinalTIme) {
                lockLyt.setVisibility(GONE);
                freeTime--;
                if (String.valueOf(freeTime).length() == 1) {
                    freeTimeTV.setText("00:0" + freeTime);
                } else {
                    freeTimeTV.setText("00:" + freeTime);
                }
            } else {
                // Once the preview is over, each new second calls seccInfo again. It is also
                // called if freeTime reaches 0 before the position reaches freeFinalTIme.
                if (is_free.equals("1") && freeTime >= 0) {
                    seccInfo();
                }
            }
        }
    }

    /**
     * Shows the lock overlay, hides the VIP bar and all controls, pauses the shared media, and
     * keeps the thin progress bar unless currentScreen is 3.
     */
    private void seccInfo() {
        lockLyt.setVisibility(VISIBLE);
        vipInfoLyt.setVisibility(INVISIBLE);
        JZMediaManager.pause();
        bottomContainer.setVisibility(INVISIBLE);
        topContainer.setVisibility(INVISIBLE);
        startButton.setVisibility(INVISIBLE);
        if (clarityPopWindow != null) {
            clarityPopWindow.dismiss();
        }
        if (currentScreen != 3) {
            bottomProgressBar.setVisibility(VISIBLE);
        }
    }

    public void setProgress(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void startWindowFullscreen() {
        super.startWindowFullscreen();
        // The fullscreen copy is a new player, so it takes over this player's free-preview limit.
        MyJZVideoPlayerNew full = (MyJZVideoPlayerNew) JZVideoPlayerManager.getSecondFloor();
        // The remaining count is copied rather than reset, so the countdown goes on in the
        // fullscreen player.
        full.is_free = is_free;
        full.freeTime = freeTime;
        full.freeFinalTIme = freeFinalTIme;
    }

    @Override
    public void startWindowTiny() {
        Log.i("JiaoZiVideoPlayer", "startWindowTiny " + " [" + this.hashCode() + "] ");
        onEvent(JZUserAction.ON_ENTER_TINYSCREEN);

        // The tiny window does not open from the normal, error or auto-complete states.
        if (currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_ERROR || currentState == CURRENT_STATE_AUTO_COMPLETE) {
            return;
        }
        ViewGroup vp = (ViewGroup) (JZUtils.scanForActivity(getContext()))
                .findViewById(android.R.id.content);
        // Any existing tiny player is removed first, so at most one is attached to the content
        // view.
        final View old = vp.findViewById(R.id.jz_tiny_id);
        if (old != null) {
            vp.removeView(old);
        }
        // The shared texture view has to leave this player before the new player can add it.
        textureViewContainer.removeView(JZMediaManager.textureView);

        try {
            // Creates a new instance of the same runtime class through its Context constructor; a
            // class without one throws, and the exception is printed.
            JZVideoPlayer jzVideoPlayer = (JZVideoPlayer) getClass()
                    .getConstructor(Context.class).newInstance(getContext());
            jzVideoPlayer.setId(R.id.jz_tiny_id);

            // The tiny player is 179 by 100 dp, placed 72 dp from the top and 14 dp from the left
            // of the content view.
            int width = DensityUtil.dip2px(179);
            int height = DensityUtil.dip2px(100);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);

            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.topMargin = DensityUtil.dip2px(72);
            lp.leftMargin = DensityUtil.dip2px(14);
            vp.addView(jzVideoPlayer, lp);

            // The new player takes the same sources, index and state and becomes the second floor,
            // while this player drops back to the normal state.
            jzVideoPlayer.setUp(dataSourceObjects, currentUrlMapIndex, SCREEN_WINDOW_TINY, objects);
            jzVideoPlayer.setState(currentState);
            jzVideoPlayer.addTextureView();

            JZVideoPlayerManager.setSecondFloor(jzVideoPlayer);
            onStateNormal();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dissmissControlView() {
        // Controls are not hidden while the player is idle, in error, or complete.
        if (currentState != CURRENT_STATE_NORMAL
                && currentState != CURRENT_STATE_ERROR
                && currentState != CURRENT_STATE_AUTO_COMPLETE) {
            // post queues the view changes on the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    bottomContainer.setVisibility(View.INVISIBLE);
                    topContainer.setVisibility(View.INVISIBLE);
                    startButton.setVisibility(View.INVISIBLE);
                    if (clarityPopWindow != null) {
                        clarityPopWindow.dismiss();
                    }
                    if (currentScreen != SCREEN_WINDOW_TINY) {
                        bottomProgressBar.setVisibility(View.VISIBLE);
                    }
                    // vipLyt is shown whenever the controls hide, which undoes a tap that hid it.
                    findViewById(R.id.vipLyt).setVisibility(VISIBLE);
                }
            });
        }
    }
}
