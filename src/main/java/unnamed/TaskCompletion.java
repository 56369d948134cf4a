/*
 * Completes its task with a result or an exception.
 */
package unnamed;

public final class TaskCompletion {
    public final PendingTask task = new PendingTask();

    public void setResult(Object result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }
}
