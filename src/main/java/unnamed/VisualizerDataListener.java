/*
 * Receives Visualizer FFT captures, groups the bins into bands that widen logarithmically, and
 * publishes each band's mean magnitude scaled to 0–1. The published levels replace the activity's
 * bandLevels array. Waveform captures are ignored.
 */
package unnamed;

import android.media.audiofx.Visualizer;

import com.fenterix.app.aura_equalizer.MainActivity;

/** Turns each FFT capture into the activity's seven band levels, low to high, each from 0 to 1. */
public final class VisualizerDataListener implements Visualizer.OnDataCaptureListener {
    private final MainActivity activity;

    public VisualizerDataListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        // fft[2k] and fft[2k + 1] are the real and imaginary parts of bin k, for k from 1 to n/2 - 1.
        int bins = fft.length / 2;
        int bandCount = activity.bandLevels.length;
        double[] levels = new double[bandCount];
        // Starting at 1 skips fft[0] and fft[1].
        int start = 1;
        // With 512 bins and 7 bands, band 0 covers bin 1, band 1 bins 2 to 5, and band 6 bins 210
        // to 511; start + 1 keeps every band at least one bin wide.
        for (int band = 0; band < bandCount; band++) {
            // Bands are spread logarithmically over the bins.
            int end = Math.min(bins, Math.max(start + 1, (int) Math.round(Math.pow(bins, (band + 1.0) / bandCount))));
            double sum = 0.0;
            for (int k = start; k < end; k++) {
                sum += Math.hypot(fft[2 * k], fft[2 * k + 1]);
            }
            // A bin's magnitude reaches 128 * sqrt(2) at full scale.
            levels[band] = end > start ? Math.min(1.0, sum / (end - start) / (128.0 * Math.sqrt(2.0))) : 0.0;
            // Each band begins where the last ended, so no bin counts twice; once start reaches
            // bins, later bands are empty and get 0 instead of dividing by zero.
            start = end;
        }
        // The array is filled completely before this single assignment, so readers never see a
        // half-built one.
        activity.bandLevels = levels;
    }
}
