// Stand-in for the device's equalizer engine: under Robolectric Equalizer's band level range
// answers {0, 0}, which holds every band at 0 mB, so this shadow answers it as a device does,
// -1500 to 1500 mB. Named with shadows= in robolectric.properties.
package unnamed;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.util.Optional;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {
    private static final ByteBuffer LEVEL_RANGE_KEY = ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_LEVEL_RANGE));

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        if (LEVEL_RANGE_KEY.equals(parameter)) {
            // On a device this range comes from its audio engine and varies; here it is fixed.
            return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                    AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
        }
        return super.getDefaultParameter(parameter);
    }
}
