/*
 * Ends a step that failed: fail throws, so the caller's catch reports the step by name.
 */
package unnamed;

public final class Errors {

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
