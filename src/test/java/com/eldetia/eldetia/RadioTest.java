/*
 * Robolectric tests that play a local Station through the real RadioService, reached by
 * RadioManager, MainActivity and the notification's action intents. setUp clears RadioManager's
 * static state and makes the directly created service the bind target, so every bind lands on that
 * one instance. The test subscribes to the EventBus and records each event in order. Player and
 * network work run on other threads, so checks wait with await, which keeps advancing the paused
 * main looper.
 */
package com.eldetia.eldetia;

import static android.app.Notification.*;
import static android.os.Looper.getMainLooper;
import static com.eldetia.eldetia.player.PlaybackStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ComponentName;
import android.widget.*;

import com.eldetia.eldetia.player.*;
import com.eldetia.eldetia.settings.Config;

import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import station.Station;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    private final List<Object> events = new ArrayList<>();
    private Station station;
    private RadioService service;
    private RadioManager radioManager;

    @Before
    public void setUp() throws Exception {
        station = new Station("Night Train");
        Config.STREAM_URL = station.url();
        Config.PLAYER_SUBTITLE = "Live";
        // RadioManager keeps static fields named instance and service; nulling them by reflection
        // keeps one test's manager, bound to a destroyed service, out of the next, and breaks if
        // those fields are renamed.
        for (String name : List.of("instance", "service")) {
            Field field = RadioManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(RadioService.class);
        // Makes bindService hand out this service's binder, so the manager and the activity bind
        // to the instance the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), service.onBind(null));
        // Registered before any bind, because bind posts the current status again, which the
        // unreachable-station test counts.
        EventBus.getDefault().register(this);
        radioManager = RadioManager.with(app);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        service.onDestroy();
        station.close();
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    private void await(BooleanSupplier condition) throws Exception {
        // Up to 1000 rounds, each advancing the looper by 100 ms of virtual time and sleeping 10
        // ms of real time for the station and loader threads; then fails if the condition still
        // doesn't hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void await(String status) throws Exception {
        await(() -> status.equals(service.getStatus()));
    }

    private Notification notification() {
        return shadowOf(service.getSystemService(NotificationManager.class)).getNotification(MediaNotificationManager.NOTIFICATION_ID);
    }

    private void press(int action) {
        // The saved intent is delivered by hand, since Robolectric doesn't fire PendingIntents;
        // the assertions show that index 1 toggles play and pause and index 3 stops.
        service.onStartCommand(shadowOf(notification().actions[action].actionIntent).getSavedIntent(), 0, 1);
    }

    private void play() {
        radioManager.bind();
        // Runs the queued service connection so the manager has the service before playOrPause.
        shadowOf(getMainLooper()).idle();
        radioManager.playOrPause(Config.STREAM_URL);
    }

    @Test
    public void startPlaysAndPausesFromTheScreen() throws Exception {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        Button button = activity.get().findViewById(R.id.play);
        TextView status = activity.get().findViewById(R.id.status);
        button.performClick();
        await(PLAYING);
        assertEquals("Pause", button.getText());
        System.out.println("Start: " + status.getText() + ", notification " + notification().extras.get(EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
        button.performClick();
        await(PAUSED);
        assertEquals(PAUSED, status.getText());
        assertEquals("Play", button.getText());
        // IDLE is never posted and setStatus drops repeats, so exactly these three arrive.
        assertEquals(List.of(LOADING, PLAYING, PAUSED), events);
        activity.destroy();
        // The player is paused, so the activity's onDestroy stops the service.
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onDestroy();
        assertNull(notification());
    }

    @Test
    public void notificationActionsControlPlayback() throws Exception {
        play();
        await(PLAYING);
        assertEquals(Config.PLAYER_TITLE, notification().extras.get(EXTRA_TITLE));
        assertEquals(R.drawable.ic_pause_white, notification().actions[1].getIcon().getResId());
        press(1);
        await(PAUSED);
        assertEquals(R.drawable.ic_play_white, notification().actions[1].getIcon().getResId());
        press(1);
        await(PLAYING);
        press(0);
        press(2);
        assertTrue(radioManager.isPlaying());
        press(3);
        // Checked at once: the stop action sets STOPPED itself instead of waiting for a player
        // callback.
        assertEquals(STOPPED, service.getStatus());
        assertNull(notification());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void streamTitleBecomesTheNotificationText() throws Exception {
        play();
        await(PLAYING);
        await(() -> "Night Train".equals(Config.PLAYER_SUBTITLE));
        assertEquals("Night Train", notification().extras.get(EXTRA_TEXT).toString());
    }

    @Test
    public void unreachableStationGivesErrorAndRebindPostsItAgain() throws Exception {
        assertEquals(IDLE, service.getStatus());
        // With the socket closed the connection fails, so the player errors right after LOADING.
        station.close();
        play();
        await(ERROR);
        assertNull(notification());
        radioManager.bind();
        // The second ERROR comes from the repeated bind, since setStatus drops repeats.
        assertEquals(List.of(LOADING, ERROR, ERROR), events);
    }

    @Test
    public void positionComesFromThePlayer() throws Exception {
        play();
        await(PLAYING);
        await(() -> radioManager.getCurrentPosition() > 2000);
        radioManager.getProgress();
        assertEquals((int) radioManager.getCurrentPosition(), events.get(events.size() - 1));
        radioManager.setProgress(0);
        shadowOf(getMainLooper()).idle();
        assertTrue(radioManager.getCurrentPosition() < 2000);
    }
}
