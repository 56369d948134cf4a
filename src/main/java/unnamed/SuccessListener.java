/*
 * Called with the result when a task succeeds.
 */
package unnamed;

public interface SuccessListener {
    void onSuccess(Object result);
}
