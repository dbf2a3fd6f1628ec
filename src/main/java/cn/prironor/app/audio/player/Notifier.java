/*
 * Builds and keeps up to date the single foreground notification for the audio player. The
 * notification is a custom layout with a rendered title/info bitmap, a cover image loaded
 * asynchronously, and play/pause, next and previous buttons that broadcast to
 * NotificationReceiver. PlayerService calls init once on creation, and init must come before the
 * other calls: it sets the notification manager and posts the first notification through
 * startForeground. showPlayInfo then replaces that notification under the same id. The most
 * recently built notification is shared with the cover-loading callback, so a late image re-posts
 * only the current notification. A separate group of methods judges whether the system
 * notification title color is light by inspecting a throwaway notification's views.
 */
package cn.prironor.app.audio.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.activity.AudioNotifiActivity;
import cn.prironor.app.application.App;
import cn.prironor.app.audio.MusicData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Notifier {

    // One id shared by startForeground, notify and cancel, so each update replaces the same
    // notification rather than adding another.
    private static final int NOTIFICATION_ID = 0x111;
    // Largest RGB Euclidean distance, exclusive, at which isColorSimilar treats two colors as
    // similar.
    private static final double COLOR_THRESHOLD = 180.0;
    private static final String CHANNEL_ID_DEFAULT = "channel_id_default";
    private static final String CHANNEL_ID = "channel_id_audio";
    private static final String CHANNEL_NAME = "channel_name_audio";
    private NotificationManager notificationManager;
    private PlayerService playerService;
    // Marker text set on a throwaway notification so that its title TextView can be found by
    // content.
    private String DUMMY_TITLE = "DUMMY_TITLE";
    // Written by the tree walk in getNotificationColorInternal; 0 means no match has been
    // recorded, and the value persists between calls.
    private int titleColor = 0;
    // Set in init from isDarkNotificationBar, using the service as context.
    private boolean isDark;
    /** The notification last built, whose content view a late cover is set on. */
    private Notification lastNotification;


    // Returns the one instance held by SingletonHolder, which is created on the first call.
    public static Notifier getInstance() {
        return SingletonHolder.instance;
    }

    private Notifier() {
    }

    // Order matters here: notificationManager must be assigned before buildNotification, which
    // uses it to register the channel on Android O and later. startForeground then posts the first
    // notification for whatever AudioPlayer reports as now playing.
    public void init(PlayerService playerService) {
        this.playerService = playerService;
        notificationManager = (NotificationManager) playerService.getSystemService(Context.NOTIFICATION_SERVICE);
        playerService.startForeground(NOTIFICATION_ID, buildNotification(playerService,AudioPlayer.getInstance().getNowPlaying()));
        isDark = isDarkNotificationBar(playerService);
    }

    public void stopForeground(){
        // A cover that arrives later must not post the removed notification again.
        lastNotification = null;
        // Passing true removes the notification along with leaving the foreground state.
        playerService.stopForeground(true);
    }

    // Does nothing until init has set playerService; after that it reposts under the shared id,
    // replacing the current notification.
    public void showPlayInfo(MusicData step) {
        if (playerService != null) {
            notificationManager.notify(NOTIFICATION_ID, buildNotification(playerService,step));
        }
    }

    // Removes every notification this app posted, not only the player's. Clearing lastNotification
    // first keeps a pending cover load from posting it again. Requires init, since
    // notificationManager is assigned there.
    public void cancelAll() {
        lastNotification = null;
        notificationManager.cancelAll();
    }

    public void cancel() {
        lastNotification = null;
        notificationManager.cancel(NOTIFICATION_ID);
    }


    // Each call builds a fresh notification and records it in lastNotification, which lets the
    // cover callback of an earlier build see that it has been superseded.
    private Notification buildNotification(Context context, MusicData step) {
        Intent notificationIntent = new Intent(context, AudioNotifiActivity.class);
        notificationIntent.putExtra("id",step.info_id);// 将视频id传递过去
        notificationIntent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the intent is fired from outside an activity. CLEAR_TOP with
        // SINGLE_TOP reuses an AudioNotifiActivity already on top instead of stacking another;
        // FLAG_CANCEL_CURRENT below makes the id extra always the current one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //点击跳转到Activity
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Registering the same channel id again on later builds leaves a single channel.
        // IMPORTANCE_LOW, with lights and vibration off, keeps track updates quiet.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);//如果使用中的设备支持通知灯，则说明此通知通道是否应显示灯
            notificationChannel.enableVibration(false);//是否启动震动效果
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // setContent installs the custom RemoteViews as the notification's contentView, which is
        // what the cover callback compares against.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_logo)
                .setContent(getRemoteViews(playerService, step));
        lastNotification = notification.build();
        return lastNotification;
    }


    // With a null step, the bare layout is returned with no text, buttons or click targets filled
    // in.
    private RemoteViews getRemoteViews(Context mContext, MusicData step) {
        final RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notification_item);
        if (step != null) {
            remoteViews.setImageViewBitmap(R.id.titles, drawNotificationBar(mContext, step.title, step.info));
            remoteViews.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.btnNext, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.btn_prev, View.VISIBLE);
            // The icon reflects the player state at build time, so it only changes when a new
            // notification is built.
            remoteViews.setImageViewResource(R.id.btnPlay, getPlayIconRes());

            // The cover is given 12-pixel rounded corners and scaled to 300 by 300; the logo is
            // shown while loading and on failure.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(12))
                    .override(300, 300).placeholder(R.mipmap.ic_logo).error(R.mipmap.ic_logo);
            // Glide can deliver the bitmap after the notification has been posted, so it is posted
            // again then, unless a newer notification has replaced it.
            Glide.with(mContext).asBitmap().load(step.pic).apply(options).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    remoteViews.setImageViewBitmap(R.id.music_img, bitmap);
                    // This identity check refreshes the posted notification only if it still holds
                    // this very RemoteViews. A cover for a previous track therefore never
                    // overwrites the current one, and nothing is posted after cancel, cancelAll or
                    // stopForeground.
                    if (lastNotification != null && lastNotification.contentView == remoteViews)
                        notificationManager.notify(NOTIFICATION_ID, lastNotification);
                }
            });

            // Each button gets its own action and request code (1, 2, 3), so the three broadcast
            // PendingIntents stay distinct. FLAG_UPDATE_CURRENT reuses an existing one and
            // refreshes its extras.
            Intent intentPlayPause = new Intent("cn.prironor.app.audio.player.NOTIFICATION_ACTIONS", null, App.getInstance().getApplicationContext(), NotificationReceiver.class);
            intentPlayPause.putExtra("extra", "play_pause");
            intentPlayPause.setAction("play_pause");//播放暂停广播action
            PendingIntent piPlauPause = PendingIntent.getBroadcast(mContext, 1, intentPlayPause, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.btnPlay, piPlauPause);

            Intent intentPlayNext = new Intent("cn.prironor.app.audio.player.NOTIFICATION_ACTIONS", null, App.getInstance().getApplicationContext(), NotificationReceiver.class);
            intentPlayNext.putExtra("extra", "play_next");
            intentPlayNext.setAction("play_next");//播放下一个action
            PendingIntent piPlauNext = PendingIntent.getBroadcast(mContext, 2, intentPlayNext, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.btnNext, piPlauNext);

            Intent intentPlayLast = new Intent("cn.prironor.app.audio.player.NOTIFICATION_ACTIONS", null, App.getInstance().getApplicationContext(), NotificationReceiver.class);
            intentPlayLast.putExtra("extra", "play_last");
            intentPlayLast.setAction("play_last");//播放上一个action
            PendingIntent piPlauLast = PendingIntent.getBroadcast(mContext, 3, intentPlayLast, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.btn_prev, piPlauLast);
        }
        return remoteViews;
    }

    // While the player is STARTED, the pause drawable is shown, otherwise the play drawable;
    // getStartIcon and getPauseIcon return those two drawables respectively.
    private int getPlayIconRes() {
        return AudioPlayer.getInstance().getStatus() == ManagedMediaPlayer.Status.STARTED ? getStartIcon() : getPauseIcon();
    }

    @DrawableRes
    private int getStartIcon() {
        return R.mipmap.ic_music_pause;
    }

    @DrawableRes
    private int getPauseIcon() {
        return R.mipmap.ic_music_play;
    }

    /**
     * Judgement to use light or dark Media Style notifications
     *
     * @param context
     * @return whether it's dark notification bar
     */
    public boolean isDarkNotificationBar(Context context) {
        // The bar counts as dark when its title color is far from black. For example, a white
        // title is about 441.7 from black, above 180, so the bar is dark. A null contentView
        // yields BLACK, distance 0, so the bar is not dark.
        return !isColorSimilar(Color.BLACK, getNotificationTitleColor(context));
    }

    private int getNotificationTitleColor(Context context) {
        // An AppCompatActivity context inflates the default layout directly. Any other context,
        // such as the service passed in from init, applies a built notification's content view
        // instead.
        return context instanceof AppCompatActivity
                ? getNotificationColorCompat(context)
                : getNotificationColorInternal(context);
    }

    public boolean isColorSimilar(int comparedColor, int baseColor) {

        // Alpha is forced to full, and only the red, green and blue channels enter the distance.
        // For example, black against 0xFF555555 gives sqrt(3 × 85²) ≈ 147.2, which is under 180,
        // so the two are similar.
        int simpleBaseColor = baseColor | 0xff000000;
        int simpleComparedColor = comparedColor | 0xff000000;

        int baseRed = Color.red(simpleBaseColor);
        int baseGreen = Color.green(simpleBaseColor);
        int baseBlue = Color.blue(simpleBaseColor);
        int comparedRed = Color.red(simpleComparedColor);
        int comparedGreen = Color.green(simpleComparedColor);
        int comparedBlue = Color.blue(simpleComparedColor);

        double distance = Math.sqrt(pow(baseRed - comparedRed) + pow(baseGreen - comparedGreen) +
                pow(baseBlue - comparedBlue));
        return distance < COLOR_THRESHOLD;
    }

    private static double pow(int n) {
        return Math.pow(n, 2);
    }

    // Looks up the standard title id first; failing that, walks the view tree for the TextView
    // showing DUMMY_TITLE. Returns WHITE when no match has ever been recorded, and BLACK when the
    // notification has no content view.
    private int getNotificationColorInternal(Context context) {
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID_DEFAULT).setContentTitle(DUMMY_TITLE).build();
        RemoteViews contentView = notification.contentView;
        if (contentView != null) {
            ViewGroup viewGroup = (ViewGroup) contentView.apply(context, new FrameLayout(context));
            TextView title = viewGroup.findViewById(android.R.id.title);
            if (title == null) {
                iteratorView(viewGroup, new Filter() {
                    @Override
                    public void filter(View v) {
                        if (v instanceof TextView) {
                            TextView view = (TextView) v;
                            if (DUMMY_TITLE.equals(view.getText().toString())) {
                                titleColor = view.getCurrentTextColor();
                            }
                        }
                    }
                });
                return titleColor == 0 ?
                        Color.WHITE : titleColor;

            } else {
                return title.getCurrentTextColor();
            }
        }
        return Color.BLACK;
    }

   // When there is no title id, the TextView with the largest text size is taken as the title. On
   // ties the first one wins, because the comparison is strict. At least one TextView is expected;
   // with none, get(0) throws.
   private int getNotificationColorCompat(Context context) {
       Notification notification = new NotificationCompat.Builder(context).build();
       RemoteViews contentView = notification.contentView;
       int layoutId = contentView.getLayoutId();
       ViewGroup viewGroup = (ViewGroup) (LayoutInflater.from(context).inflate(layoutId, null));
       TextView title = viewGroup.findViewById(android.R.id.title);
       if (title == null) {
           final List<TextView> textViews = new ArrayList<>();
           iteratorView(viewGroup, new Filter() {
               @Override
               public void filter(View v) {
                   if (v instanceof TextView) {
                       TextView textView = (TextView) v;
                       textViews.add(textView);
                   }
               }
           });
           int viewCount = textViews.size();
           // Any real text size exceeds this starting value, so the first TextView always becomes
           // the initial candidate.
           float maxTextSize = Integer.MIN_VALUE;
           int textIndex = 0;
           for(int i = 0; i < viewCount; i++){
               TextView textView = textViews.get(i);
               float currentTextSize = textView.getTextSize();
               if(currentTextSize > maxTextSize){
                   maxTextSize = currentTextSize;
                   textIndex = i;
               }
           }
           textViews.get(textIndex).setText(DUMMY_TITLE);
           return textViews.get(textIndex).getCurrentTextColor();
       } else {
           return title.getCurrentTextColor();
       }
   }
    // Pre-order depth-first walk: the filter sees each view before its children, and a null view
    // or filter ends that branch.
    private void iteratorView(View view, Filter filter) {
        if (view == null || filter == null) {
            return;
        }
        filter.filter(view);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int index = 0; index < count; index++) {
                iteratorView(viewGroup.getChildAt(index), filter);
            }
        }
    }

    // Callback that iteratorView invokes once per visited view.
    interface Filter {
        void filter(View v);
    }

    // Draws title and info right-aligned against the right edge of a 200×70 dp bitmap, with the
    // title above and the info below a line at three fifths of the height. For example, at density
    // 2 the bitmap is 400×140 px, and integer math gives y = 140·3/5 = 84.
    private Bitmap drawNotificationBar(Context mContext, String title, String info) {
        int width = DensityUtil.dip2px(200);
        int height = DensityUtil.dip2px(70);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/UKIJTor.ttf"));
        paint.setTextAlign(Paint.Align.RIGHT);//画笔文本右对齐
        paint.setColor(mContext.getResources().getColor(R.color.color_333));
        paint.setTextSize(DensityUtil.dip2px(18));//自定义字体大小
        paint.setAntiAlias(true);//抗锯齿
        paint.setFilterBitmap(true);//对位图进行滤波处理
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float titlefontHeight = fontMetrics.bottom - fontMetrics.top;//文字总高度
        float y = height * 3 / 5;
        // The title baseline sits above y by half the title's line height plus 5 dp; the info
        // baseline below sits half its own height under y.
        float y1 = y - titlefontHeight / 2 - DensityUtil.dip2px(5);//文字起始坐标
        canvas.drawText(title, width, y1, paint);
        paint.setTextAlign(Paint.Align.RIGHT);//画笔文本右对齐
        paint.setColor(mContext.getResources().getColor(R.color.color_333));
        paint.setTextSize(DensityUtil.dip2px(13));//自定义字体大小

        Paint.FontMetrics fontMetrics1 = paint.getFontMetrics();
        float infofontHeight = fontMetrics1.bottom - fontMetrics.top;//文字总高度
        float y2 = y + infofontHeight / 2;
        canvas.drawText(info, width, y2, paint);
        return bitmap;
    }

    // Holder class, so the instance is created only when getInstance first touches it.
    private static class SingletonHolder {
        private static Notifier instance = new Notifier();
    }
}
