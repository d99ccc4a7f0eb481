/*
 * Covers media detection and control. Fake sessions are registered with the shadow
 * MediaSessionManager and read by a freshly connected MediaNotificationListener, while player
 * broadcasts reach MusicIntentReceiver. Controls are checked two ways: with no session, the
 * activity is expected to dispatch media key down and up pairs through AudioManager; with a
 * session, it should use the session's transport controls and send no keys. Volume and app launch
 * are checked against the shadow AudioManager and PackageManager.
 */
package com.fenterix.app.aura_equalizer;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowTransportControls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaTest extends AppTest {
    /** A player's session, as the system lists it to the notification listener. */
    private MediaController addSession(String packageName, int state, String title) {
        // The package name doubles as the session tag; the shadow then sets the package, state and
        // metadata the listener reads, with the artist always "Artist of " plus the title.
        MediaController controller = new MediaController(activity, new MediaSession(activity, packageName).getSessionToken());
        ShadowMediaController shadow = shadowOf(controller);
        shadow.setPackageName(packageName);
        shadow.setPlaybackState(new PlaybackState.Builder().setState(state, 0, 1f).build());
        shadow.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Artist of " + title).build());
        // Registering the controller puts it in the session list the listener queries.
        shadowOf(activity.getSystemService(MediaSessionManager.class)).addController(controller);
        return controller;
    }

    private MediaNotificationListener connectListener() {
        // onListenerConnected is called by hand because nothing binds the service here; the test
        // expects it to pick up the sessions already registered.
        MediaNotificationListener listener = Robolectric.buildService(MediaNotificationListener.class).create().get();
        listener.onListenerConnected();
        return listener;
    }

    private ShadowAudioManager audio() {
        return shadowOf(activity.getSystemService(AudioManager.class));
    }

    private void broadcast(Intent intent) {
        // Idling the main looper delivers the broadcast to registered receivers before the caller
        // checks them.
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detectedMediaComesFromTheActiveSession() {
        addSession("com.spotify.music", PlaybackState.STATE_PLAYING, "Song");
        connectListener();
        Map<String, Object> media = (Map<String, Object>) call("getDetectedMedia");
        assertEquals("Song", media.get("track"));
        assertEquals("Artist of Song", media.get("artist"));
        // The app name is expected to be derived from the session's package name.
        assertEquals("Spotify", media.get("app"));
        assertEquals(true, media.get("isPlaying"));
        assertEquals(true, media.get("isRealSession"));
        assertEquals("com.spotify.music", media.get("packageName"));
    }

    @Test
    public void theListenerPrefersThePlayingSession() {
        addSession("com.example.first", PlaybackState.STATE_PAUSED, "First");
        MediaNotificationListener listener = connectListener();
        // A paused session is still chosen when it is the only one, with isPlaying false.
        assertEquals("com.example.first", MediaNotificationListener.packageName);
        assertFalse(MediaNotificationListener.isPlaying);

        MediaController playing = addSession("com.example.second", PlaybackState.STATE_PLAYING, "Second");
        // A notification from the second package is expected to make the listener switch to the
        // playing session and take its title and artist.
        listener.onNotificationPosted(new StatusBarNotification("com.example.second", "com.example.second", 1,
                null, Process.myUid(), Process.myPid(), new Notification(), Process.myUserHandle(), null, 0L));
        assertEquals(playing, MediaNotificationListener.controller);
        assertEquals("Second", MediaNotificationListener.trackTitle);
        assertEquals("Artist of Second", MediaNotificationListener.artistName);
        assertTrue(MediaNotificationListener.isPlaying);
    }

    @Test
    public void playerBroadcastsAreKept() {
        broadcast(new Intent("com.spotify.music.metadatachanged").putExtra("track", "Track")
                .putExtra("artist", "Artist").putExtra("album", "Album"));
        // The metadata and playback broadcasts each update their own static fields on the
        // receiver.
        broadcast(new Intent("com.spotify.music.playbackstatechanged").putExtra("playing", true));
        assertEquals("Track", MusicIntentReceiver.trackName);
        assertEquals("Artist", MusicIntentReceiver.artistName);
        // With no media session, the broadcasts give what is playing.
        Map<String, Object> media = (Map<String, Object>) call("getDetectedMedia");
        assertEquals("Track", media.get("track"));
        assertEquals("Artist", media.get("artist"));
        assertEquals(true, media.get("isPlaying"));
        assertEquals("Album", media.get("album"));
        assertEquals(true, media.get("isRealSession"));
        // The reply is true here although the AudioManager reports no active music, so the playing
        // flag from the broadcast is enough.
        assertEquals(true, call("isMusicPlaying"));

        // A metadata broadcast without extras is expected to leave the album as the empty string.
        broadcast(new Intent("com.spotify.music.metadatachanged"));
        assertEquals("", MusicIntentReceiver.albumName);
    }

    @Test
    public void isMusicPlayingAsksTheAudioManager() {
        // A fresh shadow AudioManager reports no active music, so the reply is false.
        assertEquals(false, call("isMusicPlaying"));
        audio().setIsMusicActive(true);
        assertEquals(true, call("isMusicPlaying"));
    }

    @Test
    public void playPauseGoesToTheSessionElseTheKey() {
        // With no session, toggling is expected to succeed by dispatching a play-pause key pair.
        assertEquals(true, call("toggleMediaPlayback"));
        assertKeys(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // Clearing the record keeps the later empty-list check about the session path alone.
        audio().clearDispatchedMediaKeyEvents();
        MediaController controller = addSession("com.example.player", PlaybackState.STATE_PLAYING, "Song");
        connectListener();
        assertEquals(true, call("toggleMediaPlayback"));
        // The playing session should receive pause as its last transport action.
        assertEquals(PlaybackState.ACTION_PAUSE, transport(controller).getLastPerformedAction());
        // A key as well would reach the same player and undo the pause.
        assertTrue(audio().getDispatchedMediaKeyEvents().isEmpty());
    }

    @Test
    public void skipsGoToTheSessionElseTheKeys() {
        // Each skip without a session dispatches its own key pair; clearing between the skips lets
        // assertKeys see exactly two events each time.
        assertEquals(true, call("skipNext"));
        assertKeys(KeyEvent.KEYCODE_MEDIA_NEXT);
        audio().clearDispatchedMediaKeyEvents();
        assertEquals(true, call("skipPrevious"));
        assertKeys(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        audio().clearDispatchedMediaKeyEvents();
        MediaController controller = addSession("com.example.player", PlaybackState.STATE_PLAYING, "Song");
        connectListener();
        assertEquals(true, call("skipNext"));
        assertEquals(PlaybackState.ACTION_SKIP_TO_NEXT, transport(controller).getLastPerformedAction());
        assertEquals(true, call("skipPrevious"));
        // With a session, both skips go to its transport controls, and each shows as the last
        // action performed.
        assertEquals(PlaybackState.ACTION_SKIP_TO_PREVIOUS, transport(controller).getLastPerformedAction());
        // A key as well would skip a second track.
        assertTrue(audio().getDispatchedMediaKeyEvents().isEmpty());
    }

    private ShadowTransportControls transport(MediaController controller) {
        return Shadow.extract(controller.getTransportControls());
    }

    private void assertKeys(int keyCode) {
        List<KeyEvent> keys = audio().getDispatchedMediaKeyEvents();
        // Exactly one press is expected: a down, then an up, both with the same key code.
        assertEquals(2, keys.size());
        assertEquals(KeyEvent.ACTION_DOWN, keys.get(0).getAction());
        assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
        assertEquals(keyCode, keys.get(0).getKeyCode());
        assertEquals(keyCode, keys.get(1).getKeyCode());
    }

    @Test
    public void volumeIsAFractionOfTheMusicStream() {
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Half the maximum, truncated: with a maximum of 15 the stream goes to 7 and the reply is
        // 7 / 15, about 0.467.
        assertEquals(true, call("setSystemVolume", "volume", 0.5));
        assertEquals(max / 2, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((double) (max / 2) / max, call("getSystemVolume"));
    }

    @Test
    public void launchMediaAppStartsAnInstalledPlayer() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.spotify.music";
        info.activityInfo.name = "com.spotify.music.MainActivity";
        // Registers a launcher activity for that player's package, so the lookup by its app name
        // finds it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.spotify.music"), info);

        assertEquals(true, call("launchMediaApp", "appName", "Spotify"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.spotify.music", started.getComponent().getPackageName());
        // The started intent is expected to carry the new-task flag.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The second name has no launcher registered here, so the launch reports false.
        assertEquals(false, call("launchMediaApp", "appName", "Apple Music"));
    }
}
