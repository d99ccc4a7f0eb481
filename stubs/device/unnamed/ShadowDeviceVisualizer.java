// Stand-in for the device's visualizer engine: under Robolectric Visualizer's native
// getCaptureSizeRange answers null and getMaxCaptureRate 0, so this shadow answers them as a
// device does. Named with shadows= in robolectric.properties.
package unnamed;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class ShadowDeviceVisualizer extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        // Devices report this from their hardware; here it never varies.
        return new int[] {128, 1024};
    }

    /** In milliHertz. */
    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
