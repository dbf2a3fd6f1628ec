package cn.prironor.app.audio;

/**
 * Duration and position of the playing part, in milliseconds.
 */
public class MusicInfo {
    public int duration;
    public int progress;
}
