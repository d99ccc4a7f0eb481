/*
 * Handles audio-effect session broadcasts and a player's metadata and playback-state broadcasts,
 * storing what they carry in static fields. An opened session goes to the static listener, which
 * MainActivity sets to apply its effects.
 */
package com.fenterix.app.aura_equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

import unnamed.AudioSessionListener;

public final class MusicIntentReceiver extends BroadcastReceiver {
    public static String audioPackageName = null;
    public static String trackName = null;
    public static String artistName = null;
    public static String albumName = null;
    public static boolean playbackPlaying = false;
    public static AudioSessionListener listener = null;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (action == null) return;
        switch (action) {
            case AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION:
                // A missing session extra yields 0, the global output mix in AudioEffect, and that
                // value is still forwarded.
                int sessionId = intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0);
                String pkg = intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME);
                audioPackageName = pkg;
                if (listener != null) listener.onSessionOpened(sessionId, pkg);
                break;
            case AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION:
                // Closing is ignored, so effects attached by applyEffects stay until replaced or
                // released.
                break;
            case "com.spotify.music.metadatachanged":
                String track = intent.getStringExtra("track");
                String artist = intent.getStringExtra("artist");
                String album = intent.getStringExtra("album");
                // Missing extras become empty strings here, whereas MediaNotificationListener
                // stores null.
                trackName = track == null ? "" : track;
                artistName = artist == null ? "" : artist;
                albumName = album == null ? "" : album;
                break;
            case "com.spotify.music.playbackstatechanged":
                boolean playState = intent.getBooleanExtra("playState", false);
                boolean playing = intent.getBooleanExtra("playing", false);
                // Either extra being true counts as playing; a missing extra reads as false.
                playbackPlaying = playState || playing;
                break;
            case "com.spotify.music.queuechanged":
                break;
        }
    }
}
