/*
 * Runs audio playback as a started service that other code drives through static helpers. Each
 * helper sends an intent carrying an action through the application context. Creation initializes
 * Notifier, which puts the service in the foreground. onStartCommand dispatches on the action, and
 * destruction releases the player and drops the foreground state.
 */
package cn.prironor.app.audio.player;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.prironor.app.application.App;

@SuppressLint("Registered")
public class PlayerService extends Service {

    /**
     * Public so callers can pass it to stopPlayerService(String), which is how it reaches
     * onStartCommand.
     */
    public static String ACTION_STOP = "ACTION_STOP";
    private static String ACTION_START = "ACTION_START";
    private static String ACTION_GONE = "ACTION_GONE";
    private static String ACTION_PREVIOUS = "ACTION_PREVIOUS";
    private static String ACTION_NEXT = "ACTION_NEXT";


    public static void startPlayerService() {
        Intent intent = new Intent(App.mContext, PlayerService.class);
        intent.setAction(ACTION_START);
        App.mContext.startService(intent);
    }

    public static void playerPreviousService() {
        Intent intent = new Intent(App.mContext, PlayerService.class);
        intent.setAction(ACTION_PREVIOUS);
        App.mContext.startService(intent);
    }

    public static void playerNextService() {
        Intent intent = new Intent(App.mContext, PlayerService.class);
        intent.setAction(ACTION_NEXT);
        App.mContext.startService(intent);
    }


    /**
     * stopService ends the service outright, which leads to onDestroy and releases the player.
     */
    public static void stopPlayerService() {
        Intent intent = new Intent(App.mContext, PlayerService.class);
        App.mContext.stopService(intent);
    }

    /**
     * Despite its name, this starts the service with the given action, so a stop goes through
     * onStartCommand. For example, ACTION_STOP stops the player and clears notifications while the
     * service keeps running.
     */
    public static void stopPlayerService(String action) {
        Intent intent = new Intent(App.mContext, PlayerService.class);
        intent.setAction(action);
        App.mContext.startService(intent);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notifier.getInstance().init(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without an action, is ignored.
        if (intent != null && intent.getAction() != null) {
            if (ACTION_START.equals(intent.getAction())) {
                AudioPlayer.getInstance().play();
            } else if (ACTION_STOP.equals(intent.getAction())) {
                stop();
            } else if (ACTION_PREVIOUS.equals(intent.getAction())) {

            } else if (ACTION_NEXT.equals(intent.getAction())) {

            }
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioPlayer.getInstance().release();
        Notifier.getInstance().stopForeground();
    }

    /**
     * cancelAll clears every notification the app posted, including the foreground one.
     */
    private void stop() {
        AudioPlayer.getInstance().stop();
        Notifier.getInstance().cancelAll();
    }
}
