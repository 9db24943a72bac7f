/*
 * Owns one ExoPlayer and media session for a client in the same process, which calls playOrPause
 * and the getters directly through LocalBinder. Player callbacks come back through onEvents, which
 * reduces the player's state to a PlaybackStatus string. setStatus then shows or cancels the
 * notification and posts the string on the default EventBus, but only when it changes. The
 * notification's buttons arrive as start intents handled by onStartCommand, and ICY titles are
 * written into Config.PLAYER_SUBTITLE before the notification is refreshed.
 */
package com.eldetia.eldetia.player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import com.eldetia.eldetia.settings.Config;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;

import org.greenrobot.eventbus.EventBus;

/**
 * Plays the stream with ExoPlayer and posts each change of its status.
 */
public class RadioService extends Service implements Player.Listener {

    private final IBinder iBinder = new LocalBinder();
    private ExoPlayer exoPlayer;
    private MediaSessionCompat mediaSession;
    private MediaNotificationManager notificationManager;
    /**
     * Starts as IDLE, and no shown call ever sets IDLE, so that value is never posted.
     */
    private String status = PlaybackStatus.IDLE;
    private String streamUrl;

    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        exoPlayer = new ExoPlayer.Builder(this).build();
        exoPlayer.addListener(this);
        mediaSession = new MediaSessionCompat(this, getClass().getSimpleName());
        notificationManager = new MediaNotificationManager(this);
    }

    // The notification's actions
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start from playOrPause carries no action; String.valueOf turns the null action into
        // "null", which matches no case, so that start only keeps the service running.
        switch (String.valueOf(intent.getAction())) {
            case "com.eldetia.eldetia.player.ACTION_PLAY":
                exoPlayer.play();
                break;
            case "com.eldetia.eldetia.player.ACTION_PAUSE":
                exoPlayer.pause();
                break;
            case "com.eldetia.eldetia.player.ACTION_STOP":
                exoPlayer.stop();
                // Set by hand because a stopped player returns to STATE_IDLE, which onEvents maps
                // to no status.
                setStatus(PlaybackStatus.STOPPED);
                // Ends the started state that playOrPause began, so the service can go once
                // nothing is bound.
                stopSelf();
                break;
            case "com.eldetia.eldetia.player.ACTION_PREV":
                exoPlayer.seekToPrevious();
                break;
            case "com.eldetia.eldetia.player.ACTION_NEXT":
                exoPlayer.seekToNext();
                break;
        }
        // The system won't recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        notificationManager.cancelNotify();
        exoPlayer.release();
        mediaSession.release();
        super.onDestroy();
    }

    public void playOrPause(String url) {
        // Nothing is prepared at first, after stop and after an error
        if (!url.equals(streamUrl) || exoPlayer.getPlaybackState() == Player.STATE_IDLE) {
            // A new URL or an idle player reloads from scratch; the same prepared stream is only
            // toggled.
            streamUrl = url;
            // Started as well as bound, so that playback outlives the screen
            startService(new Intent(this, RadioService.class));
            exoPlayer.setMediaItem(MediaItem.fromUri(url));
            exoPlayer.prepare();
            exoPlayer.play();
        } else if (exoPlayer.getPlayWhenReady()) {
            exoPlayer.pause();
        } else {
            exoPlayer.play();
        }
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        // Reads the player's current state rather than the batched events, so only a batch's end
        // result counts. The error is checked first because a failed player sits in STATE_IDLE,
        // and a plain STATE_IDLE posts nothing. For example, READY with playWhenReady false gives
        // PAUSED.
        int state = player.getPlaybackState();
        if (player.getPlayerError() != null) {
            setStatus(PlaybackStatus.ERROR);
        } else if (state == Player.STATE_BUFFERING) {
            setStatus(PlaybackStatus.LOADING);
        } else if (state == Player.STATE_READY) {
            setStatus(player.getPlayWhenReady() ? PlaybackStatus.PLAYING : PlaybackStatus.PAUSED);
        } else if (state == Player.STATE_ENDED) {
            setStatus(PlaybackStatus.STOPPED);
        }
    }

    // An ICY stream's StreamTitle arrives as title
    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        // A null title leaves the last subtitle and the notification as they were.
        if (mediaMetadata.title != null) {
            Config.PLAYER_SUBTITLE = mediaMetadata.title.toString();
            notificationManager.updateNotify();
        }
    }

    /**
     * Repeats are dropped, so identical states from successive onEvents calls post once. STOPPED
     * and ERROR remove the notification, every other status reposts it, and subscribers hear of
     * the change last.
     */
    private void setStatus(String status) {
        if (status.equals(this.status)) {
            return;
        }
        this.status = status;
        if (status.equals(PlaybackStatus.STOPPED) || status.equals(PlaybackStatus.ERROR)) {
            notificationManager.cancelNotify();
        } else {
            notificationManager.startNotify(status);
        }
        EventBus.getDefault().post(status);
    }

    public String getStatus() {
        return status;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public boolean isPlaying() {
        return exoPlayer.isPlaying();
    }

    public long getDuration() {
        return exoPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    /**
     * Answers through the EventBus instead of returning: the position in milliseconds, cast to
     * int, reaches Object or Integer subscribers, not MainActivity's String one.
     */
    public void getProgress() {
        EventBus.getDefault().post((int) exoPlayer.getCurrentPosition());
    }

    public void setProgress(int progress) {
        // progress is a position in milliseconds within the current item.
        exoPlayer.seekTo(progress);
    }
}
