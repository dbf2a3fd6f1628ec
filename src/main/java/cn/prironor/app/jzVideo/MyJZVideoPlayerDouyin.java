/*
 * A list video player built on JZVideoPlayerStandard, with a silent mode and a simple stop/start
 * toggle. When isSilencePattern is true, starting playback and list playback mute the shared
 * MediaPlayer and drop audio focus. Going fullscreen requests transient focus and restores full
 * volume. stop() pauses a playing video and otherwise releases all players; start() resumes a
 * paused video and otherwise sets up video_url again in list screen. Each progress update sends
 * the whole seconds played to the listener registered through setProgress.
 */
package cn.prironor.app.jzVideo;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.interfaces.OnItemClickListener;
import cn.prironor.app.utils.LogUtils;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZUserAction;
import cn.jzvd.JZUserActionStandard;
import cn.jzvd.JZVideoPlayerStandard;

import java.util.LinkedHashMap;

public class MyJZVideoPlayerDouyin extends JZVideoPlayerStandard {
    Context context;
    public OnItemClickListener onItemClickListener;
    public MyJZVideoPlayerDouyin(Context context) {
        super(context);
        this.context = context;
    }

    public MyJZVideoPlayerDouyin(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * When true, the player stays muted without audio focus in list screen, and only fullscreen
     * brings the sound back.
     */
    public boolean isSilencePattern = false;

    /**
     * URL that start() sets up when there is no paused playback to resume.
     */
    public String video_url = "";

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void startVideo() {
        super.startVideo();
        // In silent mode the focus listener is abandoned as soon as the base start has run.
        if(isSilencePattern){
            setAudioFocus(false);
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();

        if (isSilencePattern) {
            // Muting is applied only in list screen, so a fullscreen player keeps its sound.
            if (currentScreen == SCREEN_WINDOW_LIST) {
                setVolume(true);
            }
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        // This runs whatever the mode: after completion focus is always released and the player is
        // muted.
        setAudioFocus(false);
        setVolume(true);
        Log.e("onStateAutoComplete", "onStateAutoComplete:" + isSilencePattern );
    }
    @Override
    public void startWindowFullscreen() {
        super.startWindowFullscreen();
        // Fullscreen is where silent mode lifts: it requests transient focus and sets both
        // channels back to full volume.
        if (isSilencePattern) {
            setAudioFocus(true);
            setVolume(false);

        }
    }

    @Override
    public void playOnThisJzvd() {
        super.playOnThisJzvd();
        // Returning playback to this player applies silent mode again, undoing what fullscreen
        // changed.
        if (isSilencePattern) {
            setAudioFocus(false);
            setVolume(true);
        }
    }

    @Override
    public void onStateError() {
        super.onStateError();
        // Keeps the thumbnail visible behind the error state.
        thumbImageView.setVisibility(VISIBLE);
    }

    public void setSilencePattern(boolean silencePattern){
        isSilencePattern = silencePattern;
    }

    public boolean getSilencePattern(){
        return  isSilencePattern;
    }

    /**
     * 设置静音状态
     *
     * @param silence
     */
    public void setVolume(boolean silence) {
        // Reaches the player through the JZMediaManager singleton and casts it to JZMediaSystem; a
        // different backend or a missing player throws, the exception is printed, and the volume
        // stays as it was. For example, true gives left and right volume 0,0 and false gives 1,1.
        try {
            if (silence) {
                ((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).mediaPlayer.setVolume(0, 0);
            } else {
                ((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).mediaPlayer.setVolume(1, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAudioFocus(boolean flag) {
        AudioManager am = (AudioManager) getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // Requests transient gain on STREAM_MUSIC and abandons with the same listener, so a
        // request and a later abandon pair up.
        if (flag) {//获取焦点
            am.requestAudioFocus(onAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            am.abandonAudioFocus(onAudioFocusChangeListener);

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_douyin;
    }

    @Override
    public void showWifiDialog() {
        // Replaces the mobile-network dialog: it records a thumb-click event, turns off silent
        // mode, starts at once and marks the tip as shown.
        onEvent(JZUserActionStandard.ON_CLICK_START_THUMB);
        setSilencePattern(false);
        startVideo();
        WIFI_TIP_DIALOG_SHOWED = true;
    }
    /**
     * Sets the first TextView child of the retry layout, the retry button and the replay label to
     * fixed texts; it does nothing if there is no retry layout, and any exception is logged.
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
            LogUtils.e("------" + ex);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    startDismissControlViewTimer();
                    // While a seek drag is active, the thin bar takes the seek position as a
                    // percentage; for example, 30000 ms of 120000 gives 25, and a duration of 0 is
                    // replaced by 1 to avoid dividing by zero.
                    if (mChangePosition) {
                        long duration = getDuration();
                        int progress = (int) (mSeekTimePosition * 100 / (duration == 0 ? 1 : duration));
                        bottomProgressBar.setProgress(progress);
                    }
                    // A plain tap, with no seek or volume gesture, toggles the controls, but only
                    // in list screen.
                    if (!mChangePosition && !mChangeVolume) {
                        if (currentScreen == SCREEN_WINDOW_LIST) {
                            onEvent(JZUserActionStandard.ON_CLICK_BLANK);
                            onClickUiToggle();
                        }
                    }
                    break;
            }
        } else if (id == R.id.bottom_seek_progress) {
            // Holding the seek bar cancels the control auto-hide, and releasing it starts the
            // timer again.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelDismissControlViewTimer();
                    break;
                case MotionEvent.ACTION_UP:
                    startDismissControlViewTimer();
                    break;
            }
        }
        // The base handler still runs after these extra steps, so its own gesture handling is
        // kept.
        return super.onTouch(v, event);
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
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void start() {
        // Resumes when paused; in any other state the data source is rebuilt from video_url, with
        // a second element set to true, and the video starts in list screen.
        if (currentState == CURRENT_STATE_PAUSE ) {
            onEvent(JZUserAction.ON_CLICK_RESUME);
            JZMediaManager.start();
            onStatePlaying();
        } else {
            Object[] sources = new Object[2];
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put(URL_KEY_DEFAULT, video_url);
            sources[0] = map;
            sources[1] = true;
            setUp(sources, 0, SCREEN_WINDOW_LIST, "");
            // Clears the saved position for this URL so playback begins from the start.
            clearSavedProgress(getContext(), video_url);
            startVideo();
        }
    }


    @Override
    public void setProgressAndText(int progress, long position, long duration) {
        super.setProgressAndText(progress, position, duration);
        // Position is in ms, so 61500 becomes 61; the listener is called on every update and can
        // get the same second more than once.
        long seconds = position / 1000;

        if (onItemClickListener != null) {
            onItemClickListener.onItemClick((int) seconds);
        }
    }

    public void setProgress(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
