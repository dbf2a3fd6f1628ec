/*
 * Subclasses MediaPlayer to track a Status, which is updated after each start, pause, stop or
 * reset that returns normally, and on completion. Prepare and release leave it unchanged.
 */
package cn.prironor.app.audio.player;

import android.media.MediaPlayer;

/**
 * MediaPlayer that remembers which state it is in.
 */
public class ManagedMediaPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener {

    public enum Status {
        IDLE, STARTED, PAUSED, STOPPED, COMPLETED
    }

    private Status mState = Status.IDLE;
    private OnCompletionListener mOnCompletionListener;

    public ManagedMediaPlayer() {
        // The player registers itself in the real listener slot, while the overridden setter below
        // only stores the outside listener, so COMPLETED is recorded before that listener runs.
        super.setOnCompletionListener(this);
    }

    public Status getState() {
        return mState;
    }

    @Override
    public void start() {
        super.start();
        mState = Status.STARTED;
    }

    @Override
    public void pause() {
        super.pause();
        mState = Status.PAUSED;
    }

    @Override
    public void stop() {
        super.stop();
        mState = Status.STOPPED;
    }

    @Override
    public void reset() {
        super.reset();
        mState = Status.IDLE;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mState = Status.COMPLETED;
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mp);
        }
    }
}
