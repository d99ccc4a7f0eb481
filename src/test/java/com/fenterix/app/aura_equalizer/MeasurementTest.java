/*
 * Drives microphone measurements through the channel with a fake AudioRecord source. measure
 * grants the permission, feeds a fixed signal and starts the measurement. It then waits until the
 * recording thread has stored every sample, stops, and returns the analysis map. Other tests cover
 * a denied permission, a recorder that refuses to start, and the analysis and ambient-level
 * replies.
 */
package com.fenterix.app.aura_equalizer;

import android.Manifest;
import android.media.AudioRecord;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MeasurementTest extends AppTest {
    /** Records the signal through the channel, as the UI does, and returns the analysis. */
    private Map<String, Object> measure(short[] signal) throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        int[] position = new int[1];
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                // Once the signal is used up each read returns 0, which RecordingTask skips, so
                // the thread idles until it is stopped.
                int count = Math.min(size, signal.length - position[0]);
                System.arraycopy(signal, position[0], buffer, offset, count);
                position[0] += count;
                return count;
            }
        });
        assertEquals(true, call("startAcousticMeasurement"));
        // The recording thread takes the whole signal; a broken one fails on the sample count.
        for (int waited = 0; waited < 5000 && recorded() < signal.length; waited += 5) {
            // Polls every 5 ms and gives up after about 5 s, leaving the sample-count assertion to
            // report any shortfall.
            Thread.sleep(5);
        }
        return (Map<String, Object>) call("stopAcousticMeasurement");
    }

    private int recorded() {
        // Locks the same list the recording thread appends to, so the size read is consistent.
        synchronized (activity.samples) {
            return activity.samples.size();
        }
    }

    @Test
    public void measurementNeedsTheMicrophonePermission() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Without the permission, the start must fail with PERMISSION_DENIED.
        assertEquals("error PERMISSION_DENIED", call("startAcousticMeasurement"));
    }

    /** A microphone that can't start, as when the input is refused. */
    @Implements(AudioRecord.class)
    public static class ShadowRefusedRecord {
        @Implementation
        protected void startRecording() {
            // Every start attempt throws, so each call takes the error path.
            throw new IllegalStateException("startRecording() called on an uninitialized AudioRecord.");
        }
    }

    @Test
    @Config(shadows = ShadowRefusedRecord.class)
    public void aFailedStartIsTriedAgain() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("error MEASURE_START_ERROR", call("startAcousticMeasurement"));
        // The second start is expected to fail the same way, so a failed start leaves nothing that
        // blocks or changes a retry.
        assertEquals("error MEASURE_START_ERROR", call("startAcousticMeasurement"));
    }

    @Test
    public void theLoudestEighthGivesTheResonancePeak() throws InterruptedException {
        short[] signal = new short[16000];
        for (int i = 0; i < signal.length; i++) {
            // The fourth eighth, samples 6000 to 7999, is the loudest; the sixth the quietest.
            signal[i] = (short) (i / 2000 == 3 ? 8000 : i / 2000 == 5 ? 10 : 1000);
        }
        Map<String, Object> result = measure(signal);
        // With eight segments of 2000 samples, the test expects 140 Hz as the peak, 260 Hz as the
        // dip, and all 16000 samples counted.
        assertEquals(140.0, result.get("resonancePeakHz"));
        assertEquals(260.0, result.get("resonanceDipHz"));
        assertEquals(16000, result.get("sampleCount"));
    }

    @Test
    public void aShortRecordingGivesTheDefaults() throws InterruptedException {
        Map<String, Object> result = measure(new short[8192]);
        // 8192 samples of silence are expected to give the default 68 Hz peak and a 260 ms decay.
        assertEquals(68.0, result.get("resonancePeakHz"));
        assertEquals(260, result.get("estimatedDecayMs"));
        assertEquals(8192, result.get("sampleCount"));
    }

    @Test
    public void ambientLevelIsTheLastRecordedLevel() throws InterruptedException {
        // Before any recording, the level is -52 dB.
        assertEquals(-52.0, call("getAmbientNoiseLevel"));
        short[] signal = new short[4000];
        Arrays.fill(signal, (short) 3277);
        measure(signal);
        // A constant 3277 gives an rms of 3277 / 32768, about 0.1, so about -20 dB.
        assertEquals(-20.0, (double) call("getAmbientNoiseLevel"), 0.01);
    }
}
