/*
 * Posted by a kind-0 MethodResultWrapper: passes the value to the result that the wrapper wraps.
 */
package unnamed;

public final class DispatchRunnable implements Runnable {
    public final MethodResultWrapper wrapper;
    public final int kind;
    public final Object value;

    public DispatchRunnable(MethodResultWrapper wrapper, int kind, Object value) {
        this.wrapper = wrapper;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void run() {
        ((ResultCallback) wrapper.value).success(value);
    }
}
