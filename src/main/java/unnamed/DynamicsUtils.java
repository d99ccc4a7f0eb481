package unnamed;

import android.media.audiofx.DynamicsProcessing;

public final class DynamicsUtils {
    private DynamicsUtils() {
    }

    public static void setEnabled(DynamicsProcessing dp, boolean enabled) {
        dp.setEnabled(enabled);
    }

    /** Before a band is made: nothing needs setting up. */
    public static void prepareBand() {
    }

    /** An enabled post-EQ band at that cutoff frequency and gain. */
    public static DynamicsProcessing.EqBand createBand(float frequencyHz, float gainDb) {
        return new DynamicsProcessing.EqBand(true, frequencyHz, gainDb);
    }
}
