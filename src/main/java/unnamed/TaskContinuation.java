/*
 * Continues a finished messaging-token task; the FID conflict retry is one.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

public interface TaskContinuation {
    Object recoverFromFidConflict(Task task);
}
