/*
 * Called with a task once it has finished, either way.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

public interface CompletionListener {
    void onComplete(Task task);
}
