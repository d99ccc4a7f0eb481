/*
 * Builds insertion-ordered maps from name-value pairs for channel replies.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtils {
    private MapUtils() {
    }

    /** A map of the pairs, in their order; a later pair with the same name replaces the earlier. */
    public static Map<String, Object> mapOf(NameValuePair[] pairs) {
        // LinkedHashMap keeps the pairs' order, so reply keys appear as built; a null array throws
        // on the for-each.
        Map<String, Object> map = new LinkedHashMap<>();
        for (NameValuePair pair : pairs) {
            map.put(pair.name, pair.value);
        }
        return map;
    }
}
