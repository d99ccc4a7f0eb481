/*
 * Follows the system's active media sessions from a notification listener service and publishes
 * the chosen session's controller, package, title, artist and playing state in static fields.
 * refreshActiveSession fills these fields. It runs when the listener connects and again on each
 * posted notification, so the values track the most recent notification change. instance points at
 * the connected service.
 */
package com.fenterix.app.aura_equalizer;

import android.content.ComponentName;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.List;

public final class MediaNotificationListener extends NotificationListenerService {
    /**
     * These static fields are shared with the rest of the app. They keep their last values until
     * another refresh overwrites them.
     * The instance field is cleared when the listener disconnects.
     */
    public static MediaNotificationListener instance = null;
    public static boolean isPlaying = false;
    public static String trackTitle = null;
    public static String artistName = null;
    public static String packageName = null;
    public static MediaController controller = null;

    @Override
    public final void onListenerConnected() {
        super.onListenerConnected();
        instance = this;
        refreshActiveSession();
    }

    @Override
    public final void onListenerDisconnected() {
        super.onListenerDisconnected();
        instance = null;
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        refreshActiveSession();
    }

    /**
     * getActiveSessions succeeds only for an enabled notification listener named by its own
     * ComponentName. Otherwise it throws SecurityException, which the catch below swallows,
     * leaving every field as it was.
     */
    public final void refreshActiveSession() {
        try {
            MediaSessionManager msm = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
            ComponentName cn = new ComponentName(this, MediaNotificationListener.class);
            List<MediaController> sessions = msm.getActiveSessions(cn);
            // With no sessions, nothing is playing: the previous track and state are cleared.
            if (sessions == null || sessions.isEmpty()) {
                controller = null;
                packageName = null;
                trackTitle = null;
                artistName = null;
                isPlaying = false;
                return;
            }
            // Prefer a session that is currently playing, otherwise take the first one.
            MediaController mc = sessions.stream().filter(c -> {
                PlaybackState ps = c.getPlaybackState();
                return ps != null && ps.getState() == PlaybackState.STATE_PLAYING;
            }).findFirst().orElse(sessions.get(0));
            // controller and packageName are written before the metadata is read, so an exception
            // further down leaves them updated while the text fields keep older values.
            controller = mc;
            packageName = mc.getPackageName();
            MediaMetadata meta = mc.getMetadata();
            // With no metadata, trackTitle and artistName are left untouched, though packageName
            // and isPlaying still change.
            if (meta != null) {
                // When the plain keys are absent, the title falls back to the description's title
                // and the artist to its subtitle.
                CharSequence title = meta.getString(MediaMetadata.METADATA_KEY_TITLE);
                if (title == null) {
                    MediaDescription desc = meta.getDescription();
                    if (desc != null) title = desc.getTitle();
                }
                trackTitle = title == null ? null : title.toString();
                CharSequence artist = meta.getString(MediaMetadata.METADATA_KEY_ARTIST);
                if (artist == null) {
                    MediaDescription desc = meta.getDescription();
                    if (desc != null) artist = desc.getSubtitle();
                }
                artistName = artist == null ? null : artist.toString();
            }
            PlaybackState ps = mc.getPlaybackState();
            // Since the filter prefers a playing session, this is true whenever the filter found
            // one.
            isPlaying = ps != null && ps.getState() == PlaybackState.STATE_PLAYING;
        } catch (Exception ignored) {
        }
    }
}
