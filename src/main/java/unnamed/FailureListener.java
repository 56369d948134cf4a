/*
 * Called with the exception when a task fails.
 */
package unnamed;

public interface FailureListener {
    void onFailure(Exception e);
}
