// Stand-in for Flutter's method call: a method name and its arguments.
package unnamed;

import java.util.Map;

public final class MethodInvocation {
    public final String method;
    private final Map<String, Object> arguments;

    public MethodInvocation(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object argument(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
