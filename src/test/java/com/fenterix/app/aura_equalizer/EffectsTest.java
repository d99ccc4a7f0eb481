/*
 * Exercises the audio effect chain through the channel. initSystemEqualizer must create and enable
 * the dynamics processor, equalizer, bass boost, virtualizer and reverb, and later calls are
 * checked by reading the effects' own state. Gains travel in millibels: they appear in decibels on
 * the dynamics processor, while the equalizer keeps millibels. Most tests call initSystemEqualizer
 * first, because no effect exists before it.
 */
package com.fenterix.app.aura_equalizer;

import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.PresetReverb;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class EffectsTest extends AppTest {
    @Test
    public void initSystemEqualizerStartsEveryEffect() {
        assertEquals(true, call("initSystemEqualizer"));
        DynamicsProcessing dp = activity.dynamicsProcessing;
        assertTrue(dp.getEnabled());
        // The post-EQ stage of channel 0 is expected to have 128 bands, with its limiter switched
        // on.
        assertEquals(128, dp.getPostEqByChannelIndex(0).getBandCount());
        assertTrue(dp.getLimiterByChannelIndex(0).isEnabled());
        assertTrue(activity.equalizer.getEnabled());
        assertTrue(activity.bassBoost.getEnabled());
        assertTrue(activity.virtualizer.getEnabled());
        // The virtualizer is expected to start at strength 750 and the reverb at the small-room
        // preset.
        assertEquals(750, activity.virtualizer.getRoundedStrength());
        assertTrue(activity.reverb.getEnabled());
        assertEquals(PresetReverb.PRESET_SMALLROOM, activity.reverb.getPreset());
    }

    @Test
    public void numberOfBandsFollowsTheEffects() {
        // Before any effect exists the reply is 10; with the dynamics processor it is that
        // processor's 128 bands; once that field is cleared, the equalizer's own band count is
        // reported.
        assertEquals(10, call("getNumberOfBands"));
        call("initSystemEqualizer");
        assertEquals(128, call("getNumberOfBands"));
        activity.dynamicsProcessing = null;
        assertEquals((int) activity.equalizer.getNumberOfBands(), call("getNumberOfBands"));
    }

    @Test
    public void setBandGainSetsAndClampsOneBand() {
        call("initSystemEqualizer");
        assertEquals(true, call("setBandGain", "band", 3, "gain", 600));
        // 600 mB becomes 6.0 dB on the dynamics band and stays 600 mB on the equalizer band.
        assertEquals(6.0f, activity.dynamicsProcessing.getPostEqBandByChannelIndex(0, 3).getGain(), 0.001f);
        assertEquals(600, activity.equalizer.getBandLevel((short) 3));

        // Band 500 is expected to land on the last band, 127, and 2500 mB on the 15 dB ceiling,
        // while the equalizer takes the top of its level range.
        call("setBandGain", "band", 500, "gain", 2500);
        assertEquals(15.0f, activity.dynamicsProcessing.getPostEqBandByChannelIndex(0, 127).getGain(), 0.001f);
        short last = (short) (activity.equalizer.getNumberOfBands() - 1);
        assertEquals(activity.equalizer.getBandLevelRange()[1], activity.equalizer.getBandLevel(last));
    }

    @Test
    public void setAllBandGainsInterpolatesTheCurve() {
        call("initSystemEqualizer");
        // Two points span the whole curve: the first band gets 300 mB and the last -300 mB, with
        // cutoffs running from 20 Hz to 20 kHz.
        assertEquals(true, call("setAllBandGains", "gains", Arrays.asList(300, -300)));
        DynamicsProcessing dp = activity.dynamicsProcessing;
        assertEquals(3.0f, dp.getPostEqBandByChannelIndex(0, 0).getGain(), 0.001f);
        assertEquals(-3.0f, dp.getPostEqBandByChannelIndex(0, 127).getGain(), 0.001f);
        assertEquals(20.0f, dp.getPostEqBandByChannelIndex(0, 0).getCutoffFrequency(), 0.01f);
        assertEquals(20000.0f, dp.getPostEqBandByChannelIndex(0, 127).getCutoffFrequency(), 1f);
        short last = (short) (activity.equalizer.getNumberOfBands() - 1);
        assertEquals(300, activity.equalizer.getBandLevel((short) 0));
        assertEquals(-300, activity.equalizer.getBandLevel(last));
    }

    @Test
    public void bassAndSpatialStrengthsAreHeldWithinRange() {
        call("initSystemEqualizer");
        assertEquals(true, call("setBassBoost", "strength", 400));
        assertEquals(400, activity.bassBoost.getRoundedStrength());
        // 5000 is above the top strength, so 1000 is expected.
        call("setBassBoost", "strength", 5000);
        assertEquals(1000, activity.bassBoost.getRoundedStrength());
        assertEquals(true, call("setSpatialBinaural", "strength", 300));
        assertEquals(300, activity.virtualizer.getRoundedStrength());
    }

    @Test
    public void acousticEnvironmentPicksThePreset() {
        call("initSystemEqualizer");
        // The environment name picks a reverb preset; "none" selects no preset and disables the
        // reverb.
        assertEquals(true, call("setAcousticEnvironment", "environment", "Concert Hall"));
        assertEquals(PresetReverb.PRESET_LARGEHALL, activity.reverb.getPreset());
        assertTrue(activity.reverb.getEnabled());
        call("setAcousticEnvironment", "environment", "none");
        assertEquals(PresetReverb.PRESET_NONE, activity.reverb.getPreset());
        assertFalse(activity.reverb.getEnabled());
    }

    @Test
    public void toggleEnabledSwitchesEveryEffect() {
        call("initSystemEqualizer");
        // The reply echoes the new state, false, and every effect is expected to be off.
        assertEquals(false, call("toggleEnabled", "enabled", false));
        assertFalse(activity.dynamicsProcessing.getEnabled());
        assertFalse(activity.equalizer.getEnabled());
        assertFalse(activity.bassBoost.getEnabled());
        assertFalse(activity.virtualizer.getEnabled());
        assertFalse(activity.reverb.getEnabled());
    }

    @Test
    public void destroyingTheActivityReleasesTheEffects() {
        // A separate controller is built because the base class keeps none to destroy; reassigning
        // activity points call at the new activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = activity = controller.get();
        call("initSystemEqualizer");
        call("initVisualizer");
        controller.destroy();
        // A released effect throws IllegalStateException on use, which is how the release is
        // observed; the visualizer field is expected to be cleared.
        assertThrows(IllegalStateException.class, () -> a.equalizer.getEnabled());
        assertThrows(IllegalStateException.class, () -> a.dynamicsProcessing.getEnabled());
        assertThrows(IllegalStateException.class, () -> a.reverb.getEnabled());
        assertEquals(null, a.visualizer);
    }
}
