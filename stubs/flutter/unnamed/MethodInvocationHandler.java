// Stand-in for Flutter's method call handler.
package unnamed;

public interface MethodInvocationHandler {
    void onMethodInvocation(MethodInvocation call, MethodResult result);
}
