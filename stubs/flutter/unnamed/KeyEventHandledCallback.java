// Stand-in for Flutter's key event channel callback: whether the UI handled a key.
package unnamed;

public interface KeyEventHandledCallback {
    void onHandled(boolean handled);
}
