package cn.prironor.app.audio;

/**
 * One part of an audio item, parsed by Gson from audio_show's collect[].
 */
public class MusicData {
    public String info_id;
    public String pic;
    public String title;
    public String info;
    // "1" = VIP only, "0" = open
    public String is_free;
    // the audio file URL
    public String play_url;
    // true only for the part AudioPlayer is playing
    public boolean isPlay;
}
