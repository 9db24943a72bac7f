/*
 * Shows a Play/Pause button and a status line over the shared RadioManager. A click calls
 * playOrPause with Config.STREAM_URL, and every status String posted on the default EventBus comes
 * back through onEvent to relabel both views. Closing the screen unbinds, and stops the service
 * only when one exists and isn't playing.
 */
package com.eldetia.eldetia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.eldetia.eldetia.player.PlaybackStatus;
import com.eldetia.eldetia.player.RadioManager;
import com.eldetia.eldetia.settings.Config;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends Activity {

    private RadioManager radioManager;
    private Button playButton;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        playButton = findViewById(R.id.play);
        statusView = findViewById(R.id.status);
        // The lambda reads radioManager at click time, so assigning it a few lines later is
        // enough.
        playButton.setOnClickListener(view -> radioManager.playOrPause(Config.STREAM_URL));
        // before bind, which may post the status again
        EventBus.getDefault().register(this);
        radioManager = RadioManager.with(getApplicationContext());
        radioManager.bind();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        radioManager.unbind();
        if (RadioManager.getService() != null && !radioManager.isPlaying()) {
            radioManager.stop();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(String status) {
        statusView.setText(status);
        // LOADING shows Pause too, because a click while buffering pauses the pending playback
        // rather than starting it.
        playButton.setText(status.equals(PlaybackStatus.LOADING) || status.equals(PlaybackStatus.PLAYING) ? "Pause" : "Play");
    }
}
