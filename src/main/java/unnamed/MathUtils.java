/*
 * Clamps integers, doubles and equalizer gains into ranges.
 */
package unnamed;

public final class MathUtils {
    /** The equalizer's default range, ±1500 mB, in dB. */
    private static final float MAX_GAIN_DB = 15.0f;

    private MathUtils() {
    }

    public static int clamp(int value, int min, int max) {
        // If min exceeds max the result is always min, because the outer max wins; for example
        // clamp(5, 10, 0) gives 10.
        return Math.max(min, Math.min(max, value));
    }

    public static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /** A gain in dB held within ±15 dB. */
    public static float clampGain(float gainDb) {
        return Math.max(-MAX_GAIN_DB, Math.min(MAX_GAIN_DB, gainDb));
    }
}
