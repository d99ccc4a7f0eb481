/*
 * Checks that a player's open-audio-effect-session broadcast creates and enables every effect and
 * records the player's package.
 */
package com.fenterix.app.aura_equalizer;

import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Looper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends AppTest {
    @Test
    public void aPlayersSessionGetsTheEffects() {
        // No effect exists at launch, so any effect present afterwards comes from the broadcast.
        assertNull(activity.equalizer);
        activity.sendBroadcast(new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 42)
                .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, "com.example.player"));
        // Idling delivers the broadcast to the receiver before the checks run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.example.player", MusicIntentReceiver.audioPackageName);
        // Robolectric's SDK 35 keeps no session id on an effect: the effects' being made shows it.
        for (AudioEffect effect : new AudioEffect[] {activity.dynamicsProcessing, activity.equalizer,
                activity.bassBoost, activity.virtualizer, activity.reverb}) {
            assertTrue(effect.getEnabled());
        }
    }
}
