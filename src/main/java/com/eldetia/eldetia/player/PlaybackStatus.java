/*
 * String tags for playback states, compared with equals; MediaNotificationManager, for one, picks
 * the play button only for PAUSED.
 */
package com.eldetia.eldetia.player;

public class PlaybackStatus {

    public static final String IDLE = "PlaybackStatus_IDLE";
    public static final String LOADING = "PlaybackStatus_LOADING";
    public static final String STOPPED = "PlaybackStatus_STOPPED";
    public static final String PAUSED = "PlaybackStatus_PAUSED";
    public static final String PLAYING = "PlaybackStatus_PLAYING";
    public static final String ERROR = "PlaybackStatus_ERROR";
}
