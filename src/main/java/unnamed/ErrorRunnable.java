/*
 * Posted by a kind-0 MethodResultWrapper: passes the error to the result that the wrapper wraps.
 */
package unnamed;

public final class ErrorRunnable implements Runnable {
    public final MethodResultWrapper wrapper;
    public final String code;
    public final String message;
    public final Object details;
    public final int kind;

    public ErrorRunnable(MethodResultWrapper wrapper, String code, String message, Object details, int kind) {
        this.wrapper = wrapper;
        this.code = code;
        this.message = message;
        this.details = details;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((ResultCallback) wrapper.value).sendError(code, message, details);
    }
}
