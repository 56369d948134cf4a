/*
 * The answer to one method call: a value, an error, or finishOnMain for "not implemented".
 */
package unnamed;

public interface ResultCallback {
    void success(Object result);

    void sendError(String code, String message, Object details);

    void finishOnMain();
}
