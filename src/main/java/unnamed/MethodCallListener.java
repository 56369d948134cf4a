/*
 * Handles the method calls that arrive on a channel.
 */
package unnamed;

public interface MethodCallListener {
    void onMethodCall(MethodCallInfo call, ResultCallback result);
}
