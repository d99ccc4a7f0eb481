// Stand-in for Flutter's Android activity and its method channels: Flutter's engine can't be had
// here. It keeps one handler a channel name and lets the UI's side call a method on it.
package unnamed;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity {
    private final Map<String, MethodInvocationHandler> handlers = new HashMap<>();

    public final void setMethodInvocationHandler(String channel, MethodInvocationHandler handler) {
        handlers.put(channel, handler);
    }

    /** What the Flutter UI does: calls a method by name on a channel; no handler means not implemented. */
    public final void invokeMethod(String channel, String method, Map<String, Object> arguments, MethodResult result) {
        MethodInvocationHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        // Runs the handler at once on the caller's thread, not through Flutter's engine message
        // loop.
        handler.onMethodInvocation(new MethodInvocation(method, arguments), result);
    }
}
