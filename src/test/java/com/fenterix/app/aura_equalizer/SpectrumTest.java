/*
 * Feeds one fake FFT capture to the visualizer and checks the seven spectrum levels the channel
 * returns.
 */
package com.fenterix.app.aura_equalizer;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowVisualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpectrumTest extends AppTest {
    @Test
    public void eachCaptureSetsTheSevenBands() {
        assertEquals(true, call("initVisualizer"));
        ShadowVisualizer visualizer = shadowOf(activity.visualizer);
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // Loud in the lowest bins, quiet above.
                for (int i = 2; i < fft.length; i++) {
                    // Bytes 2 to 7 are bins 1 to 3; every bin above them has magnitude hypot(2,
                    // 2), about 2.83, so even the top band stays above zero.
                    fft[i] = (byte) (i < 8 ? 100 : 2);
                }
                return 0;
            }
        });
        visualizer.triggerDataCapture();

        List<Double> levels = (List<Double>) call("getLiveAudioSpectrum");
        assertEquals(7, levels.size());
        // The loud low bins should make the lowest band exceed the highest.
        assertTrue(levels.get(0) > levels.get(6));
        assertTrue(levels.get(6) > 0);
    }
}
