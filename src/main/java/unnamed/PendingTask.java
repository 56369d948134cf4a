/*
 * The app's own task, completed once through a TaskCompletion with a result or an exception.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

public final class PendingTask extends Task {
    public boolean complete;
    public Object result;
    public Exception exception;

    public synchronized void complete(Object result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        notifyAll();
    }

    @Override
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }

    @Override
    public synchronized Object getResult() {
        return result;
    }
}
