/*
 * Keeps one ManagedMediaPlayer, created on the first play, plus a queue and a current index. play
 * resets the player, marks the current part and prepares it asynchronously; onPrepared starts it,
 * tells the Completion callback and updates Notifier. When a part finishes, the completion
 * listener calls next, which moves the index and calls play again. pause acts only while started,
 * start only while paused and stop only in either of those states; release drops the player so a
 * later play builds a new one.
 */
package cn.prironor.app.audio.player;

import android.content.Intent;
import android.media.MediaPlayer;

import cn.prironor.app.application.App;
import cn.prironor.app.audio.MusicData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide player of a queue of audio parts. When a part ends the next one plays, wrapping
 * round to the first.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static AudioPlayer instance;
    private ManagedMediaPlayer mMediaPlayer;
    private Completion mCompletion;
    private int mQueueIndex;
    /**
     * setQueueAndIndex assigns the caller's list itself, so play changes the isPlay flags on the
     * caller's MusicData objects.
     */
    public List<MusicData> mQueue = new ArrayList<>();
    // true once play() has run for the current queue; release() clears it
    public boolean isFerst;

    /**
     * Called when a part is prepared and has started, so its duration is known.
     */
    public interface Completion {
        void onCompletion(MediaPlayer mp);
    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    private AudioPlayer() {
    }

    // 83000 ms gives "01:23"
    public static String formatDuring(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public void setCompletion(Completion completion) {
        mCompletion = completion;
    }

    public void setQueue(List<MusicData> queue) {
        setQueueAndIndex(queue, 0);
    }

    /**
     * index must lie within the queue, because getNowPlaying reads the list at it without a range
     * check.
     */
    public void setQueueAndIndex(List<MusicData> queue, int index) {
        mQueue = queue;
        mQueueIndex = index;
    }

    public List<MusicData> getQueue() {
        return mQueue;
    }

    public MusicData getNowPlaying() {
        return mQueue.isEmpty() ? null : mQueue.get(mQueueIndex);
    }

    public MusicData getMusicData() {
        return getNowPlaying();
    }

    public ManagedMediaPlayer.Status getStatus() {
        return mMediaPlayer == null ? ManagedMediaPlayer.Status.IDLE : mMediaPlayer.getState();
    }

    public boolean isPlay() {
        return getStatus() == ManagedMediaPlayer.Status.STARTED;
    }

    // Position and duration are known only once a part has been prepared.
    private boolean isPrepared() {
        ManagedMediaPlayer.Status status = getStatus();
        // IDLE also covers the time between prepareAsync and onPrepared, so position and duration
        // read 0 until the part starts.
        return status == ManagedMediaPlayer.Status.STARTED || status == ManagedMediaPlayer.Status.PAUSED
                || status == ManagedMediaPlayer.Status.COMPLETED;
    }

    public int getCurrentPosition() {
        return isPrepared() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isPrepared() ? mMediaPlayer.getDuration() : 0;
    }

    public void seekTo(int ms) {
        if (isPrepared()) {
            mMediaPlayer.seekTo(ms);
        }
    }

    /**
     * Prepares the current part and starts it when ready. A VIP-only part (is_free "1") becomes
     * the current part but is not played.
     */
    public void play() {
        MusicData data = getNowPlaying();
        if (data == null) {
            return;
        }
        if (mMediaPlayer == null) {
            mMediaPlayer = new ManagedMediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
        }
        // reset puts the player back in IDLE, which setDataSource requires, and stops whatever
        // part was playing.
        mMediaPlayer.reset();
        for (MusicData musicData : mQueue) {
            musicData.isPlay = musicData == data;
        }
        // The reset above has already stopped the previous part, so reaching a VIP part, also
        // through next after a completion, halts playback there.
        if ("1".equals(data.is_free)) {
            return;
        }
        isFerst = true;
        try {
            mMediaPlayer.setDataSource(data.play_url);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // PlayerService shows the player notification; an intent without action only starts it.
        App.mContext.startService(new Intent(App.mContext, PlayerService.class));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mMediaPlayer.start();
        if (mCompletion != null) {
            mCompletion.onCompletion(mp);
        }
        Notifier.getInstance().showPlayInfo(getNowPlaying());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        next();
    }

    public void next() {
        if (!mQueue.isEmpty()) {
            // Wraps forward: with 3 parts, index 2 goes to 0.
            mQueueIndex = (mQueueIndex + 1) % mQueue.size();
            play();
        }
    }

    public void previous() {
        if (!mQueue.isEmpty()) {
            // Adding the size keeps the operand non-negative, since Java's % keeps the sign: index
            // 0 of 3 gives (0 - 1 + 3) % 3 = 2.
            mQueueIndex = (mQueueIndex - 1 + mQueue.size()) % mQueue.size();
            play();
        }
    }

    public void pause() {
        if (isPlay()) {
            mMediaPlayer.pause();
            Notifier.getInstance().showPlayInfo(getNowPlaying());
        }
    }

    public void start() {
        // Resumes only a paused part; after stop or completion the part has to go through play
        // again.
        if (getStatus() == ManagedMediaPlayer.Status.PAUSED) {
            mMediaPlayer.start();
            Notifier.getInstance().showPlayInfo(getNowPlaying());
        }
    }

    public void stop() {
        if (isPlay() || getStatus() == ManagedMediaPlayer.Status.PAUSED) {
            mMediaPlayer.stop();
        }
        isFerst = false;
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isFerst = false;
    }
}
