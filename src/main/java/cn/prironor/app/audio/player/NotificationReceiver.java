/*
 * Maps the three notification actions onto the AudioPlayer singleton; any other action is ignored.
 */
package cn.prironor.app.audio.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the play/pause, next and previous buttons of the player notification (Notifier).
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioPlayer player = AudioPlayer.getInstance();
        String action = intent.getAction();
        if ("play_pause".equals(action)) {
            if (player.isPlay()) {
                player.pause();
            } else {
                // start only resumes a PAUSED player, so in the idle, stopped or completed states
                // this button does nothing.
                player.start();
            }
        } else if ("play_next".equals(action)) {
            player.next();
        } else if ("play_last".equals(action)) {
            player.previous();
        }
    }
}
