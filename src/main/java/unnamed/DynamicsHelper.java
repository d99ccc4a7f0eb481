package unnamed;

import android.media.audiofx.DynamicsProcessing;

import com.fenterix.app.aura_equalizer.MainActivity;

/** Builds and drives the DynamicsProcessing effect that MainActivity.applyEffects sets up. */
public final class DynamicsHelper {
    private static final int CHANNEL_COUNT = 2;

    private DynamicsHelper() {
    }

    /** Before the config is built: nothing needs setting up. */
    public static void prepare() {
    }

    /** A stereo config with the post-EQ stage in use with postEqBandCount bands and the limiter in use. */
    public static DynamicsProcessing.Config.Builder builder(int preEqBandCount, int postEqBandCount) {
        return new DynamicsProcessing.Config.Builder(DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION,
                CHANNEL_COUNT, false, preEqBandCount, false, 0, true, postEqBandCount, true);
    }

    /** Between building the config and creating the effect: nothing needs syncing. */
    public static void sync() {
    }

    public static DynamicsProcessing create(int sessionId, DynamicsProcessing.Config config) {
        return new DynamicsProcessing(MainActivity.priority, sessionId, config);
    }

    /** After the effect is created: nothing needs locking. */
    public static void lock() {
    }

    /** A limiter that keeps peaks under 0 dBFS: 1 ms attack, 60 ms release, 10:1 above -1 dB. */
    public static DynamicsProcessing.Limiter limiterValue() {
        return new DynamicsProcessing.Limiter(true, true, 0, 1.0f, 60.0f, 10.0f, -1.0f, 0.0f);
    }

    public static DynamicsProcessing.EqBand getEqBand(DynamicsProcessing dp, int index) {
        return dp.getPostEqBandByChannelIndex(0, index);
    }

    public static void commit(DynamicsProcessing dp) {
        dp.setEnabled(true);
    }
}
