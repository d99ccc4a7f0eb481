/*
 * A fixed pair that MapUtils.mapOf turns into one map entry; the value may be any object,
 * including null.
 */
package unnamed;

/** One key and its value, for building the maps the channel returns. */
public final class NameValuePair {
    public final String name;
    public final Object value;

    public NameValuePair(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
