/*
 * Shared base for the Robolectric tests. Before each test it clears the static media state held by
 * the notification listener and the broadcast receiver, then builds a fully set-up MainActivity.
 * Subclasses drive the activity through call, which packs name-value arguments into a map, hands
 * them to the activity's channel dispatch and returns whatever the result callback recorded.
 */
package com.fenterix.app.aura_equalizer;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.MethodResult;

import static org.robolectric.Shadows.shadowOf;

/** Launches MainActivity and calls its channel as the Flutter UI does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity activity;

    @Before
    public void launch() {
        // These fields are static and would otherwise carry media from one test into the next.
        MediaNotificationListener.instance = null;
        MediaNotificationListener.controller = null;
        MediaNotificationListener.packageName = null;
        MediaNotificationListener.trackTitle = null;
        MediaNotificationListener.artistName = null;
        MediaNotificationListener.isPlaying = false;
        MusicIntentReceiver.audioPackageName = null;
        MusicIntentReceiver.trackName = null;
        MusicIntentReceiver.artistName = null;
        MusicIntentReceiver.albumName = null;
        MusicIntentReceiver.playbackPlaying = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The reply: the value, "error CODE", or "notImplemented". Arguments come as name, value, … */
    protected Object call(String method, Object... arguments) {
        Map<String, Object> map = new HashMap<>();
        // An odd number of arguments throws on the missing value.
        for (int i = 0; i < arguments.length; i += 2) {
            map.put((String) arguments[i], arguments[i + 1]);
        }
        // A one-element array lets the anonymous callback store the reply; it stays null if no
        // callback runs.
        Object[] reply = new Object[1];
        activity.invokeMethod(activity.channelName, method, map, new MethodResult() {
            public void success(Object result) {
                reply[0] = result;
            }

            public void error(String code, String message, Object details) {
                reply[0] = "error " + code;
            }

            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        // Running the main looper's queued work lets replies posted to the main thread arrive
        // before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }
}
