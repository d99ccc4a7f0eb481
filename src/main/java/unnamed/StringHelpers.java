/*
 * Tests for a substring regardless of case, lowercasing in the root locale so the result ignores
 * the device language; null arguments throw.
 */
package unnamed;

import java.util.Locale;

public final class StringHelpers {
    private StringHelpers() {
    }

    public static boolean containsIgnoreCase(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }
}
