/*
 * Takes a task's outcome as a kotlin.Result.
 */
package unnamed;

public interface TaskResultCallback {
    void invoke(Object result);
}
