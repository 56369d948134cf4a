/*
 * Told whether the Dart side handled a key event.
 */
package unnamed;

public interface KeyEventCallback {
    void onHandled(boolean handled);
}
