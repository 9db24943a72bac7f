/*
 * Builds and shows the ongoing media notification for RadioService, with each button wired to a
 * service PendingIntent that carries an action string. startNotify rebuilds the whole notification
 * from the playback status and the Config texts, keeps the builder in a field, and moves the
 * service into the foreground with it. updateNotify reuses that stored builder to change only the
 * title and text, so it does nothing until startNotify has run once. cancelNotify ends the
 * foreground state.
 */
package com.eldetia.eldetia.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.eldetia.eldetia.MainActivity;
import com.eldetia.eldetia.R;
import com.eldetia.eldetia.settings.Config;
import com.eldetia.eldetia.utilities.PendingIntentCompat;

public class MediaNotificationManager {

    /**
     * The one id used by startForeground, notify and cancel, so all three act on the same
     * notification.
     */
    public static final int NOTIFICATION_ID = 556;
    private final String PRIMARY_CHANNEL = "PRIMARY_CHANNEL_ID";
    private final String PRIMARY_CHANNEL_NAME = "PRIMARY";
    private RadioService service;
    private Resources resources;
    private NotificationManagerCompat notificationManager;
    /**
     * Set by each startNotify call and read by updateNotify; it stays null before the first
     * startNotify.
     */
    NotificationCompat.Builder builder;

    public MediaNotificationManager(RadioService service) {
        this.service = service;
        resources = service.getResources();
        notificationManager = NotificationManagerCompat.from(service);
    }

    // Get notification ready to be displayed
    public void startNotify(String playbackStatus) {

        Bitmap icon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher_foreground);

        PendingIntent playPauseIntent;
        PendingIntent contentIntent;
        PendingIntent prevIntent;
        PendingIntent nextIntent;
        PendingIntent closeIntent;
        int playPauseButton;


        // playbackStatus must not be null, since equals is called on it. Only PAUSED gets a play
        // button that sends ACTION_PLAY; every other status, LOADING and STOPPED included, gets a
        // pause button that sends ACTION_PAUSE.
        if (playbackStatus.equals(PlaybackStatus.PAUSED)) {

            playPauseButton = R.drawable.ic_play_white;
            // Set notification play button and pending intent
            Intent play = new Intent(service, RadioService.class);
            play.setAction("com.eldetia.eldetia.player.ACTION_PLAY");
            playPauseIntent = PendingIntentCompat.getServiceCompat(service, 2, play);
        } else {
            playPauseButton = R.drawable.ic_pause_white;

            // Set notification pause button and pending intent
            Intent pause = new Intent(service, RadioService.class);
            pause.setAction("com.eldetia.eldetia.player.ACTION_PAUSE");
            playPauseIntent = PendingIntentCompat.getServiceCompat(service,1, pause);
        }

        // Set notification close button and pending intent
        Intent close = new Intent(service, RadioService.class);
        close.setAction("com.eldetia.eldetia.player.ACTION_STOP");
        closeIntent = PendingIntentCompat.getServiceCompat(service, 3, close);

        // Set notification previous button and pending intent
        Intent prev = new Intent(service, RadioService.class);
        prev.setAction("com.eldetia.eldetia.player.ACTION_PREV");
        prevIntent = PendingIntentCompat.getServiceCompat(service, 4, prev);

        // Set notification next button and pending intent
        Intent next = new Intent(service, RadioService.class);
        next.setAction("com.eldetia.eldetia.player.ACTION_NEXT");
        nextIntent = PendingIntentCompat.getServiceCompat(service, 5, next);

        // Tapping the notification will open the main activity
        Intent launch = new Intent(service, MainActivity.class);
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        contentIntent = PendingIntentCompat.getActivityCompat(service, 0, launch);

        // build notification
        notificationManager.cancel(NOTIFICATION_ID);
        // Channels exist only from Android 8 on, and the builder below names PRIMARY_CHANNEL.
        // Creating a channel whose id already exists does not add a second one, so running this on
        // each startNotify is harmless. IMPORTANCE_LOW shows the notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // allow notification on android 8
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL, PRIMARY_CHANNEL_NAME, importance);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        builder = new NotificationCompat.Builder(service, PRIMARY_CHANNEL);
        // required config
        builder.setAutoCancel(false);
        builder.setContentTitle(Config.PLAYER_TITLE);
        builder.setContentText(Config.PLAYER_SUBTITLE);
        builder.setLargeIcon(icon);
        builder.setContentIntent(contentIntent);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setSmallIcon(android.R.drawable.stat_sys_headset);
        // optional

        if (Config.PLAYER_PREV_NEXT) {
            // Action order sets the compact-view indexes below. With PLAYER_PREV_NEXT the order is
            // prev 0, play/pause 1, next 2, stop 3, so {0,1,2} shows prev, play/pause and next.
            // Without it the order is play/pause 0, stop 1, so {0,1} shows play/pause and stop.
            builder.addAction(R.drawable.exo_icon_previous, "prev", prevIntent);
        }
        builder.addAction(playPauseButton, "pause", playPauseIntent);
        if (Config.PLAYER_PREV_NEXT) {
            builder.addAction(R.drawable.exo_icon_next, "next", nextIntent);
        }
        builder.addAction(R.drawable.ic_close_white, "stop", closeIntent);

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setWhen(System.currentTimeMillis());

        // On Android 11 and later the style gets no session token and no explicit cancel button.
        // Earlier versions link the notification to the service's media session and show a cancel
        // button that fires the same stop intent as the close action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder.setStyle(
                    new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(Config.PLAYER_PREV_NEXT ? new int[]{0,1,2} : new int[]{0,1})
                            .setCancelButtonIntent(closeIntent)

            );
        } else {
            builder.setStyle(
                    new androidx.media.app.NotificationCompat.MediaStyle()
                            .setMediaSession(service.getMediaSession().getSessionToken())
                            .setShowActionsInCompactView(Config.PLAYER_PREV_NEXT ? new int[]{0,1,2} : new int[]{0,1})
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(closeIntent)
            );
        }

        // present the notification
        service.startForeground(NOTIFICATION_ID, builder.build());
    }

    // Refresh title and text of the notification already displayed
    public void updateNotify() {
        if (builder != null) {
            builder.setContentTitle(Config.PLAYER_TITLE);
            builder.setContentText(Config.PLAYER_SUBTITLE);
            // Posting under the same id replaces the shown notification in place. The actions and
            // play/pause icon stay as the last startNotify built them, so a change of status needs
            // startNotify instead.
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }


    public void cancelNotify() {
        // true also removes the notification that startNotify posted.
        service.stopForeground(true);
    }
}
