/*
 * Helpers of the merged libraries: the transport's log tags and logging, and waiting on tasks.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.ExecutionException;

public final class Utils {

    public static String getTag(String tag) {
        return "TRuntime." + tag;
    }

    public static void logError(String tag, String message, Throwable error) {
        Log.e(getTag(tag), message, error);
    }

    public static void logDebug(String tag, String format, Object argument) {
        String fullTag = getTag(tag);
        if (Log.isLoggable(fullTag, Log.DEBUG)) {
            Log.d(fullTag, String.format(format, argument));
        }
    }

    /**
     * Waits for the task and returns its result; a failed task throws its exception wrapped.
     */
    public static Object await(PendingTask task) throws ExecutionException, InterruptedException {
        synchronized (task) {
            while (!task.complete) task.wait();
            if (task.exception != null) throw new ExecutionException(task.exception);
            return task.result;
        }
    }

    public static PendingTask forException(Exception exception) {
        TaskCompletion completion = new TaskCompletion();
        completion.setException(exception);
        return completion.task;
    }
}
