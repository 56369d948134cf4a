/*
 * Fetches the messaging token into a TaskCompletion; a failure completes it with the exception.
 */
package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

public final class MessagingRunnable implements Runnable {
    public final FirebaseMessaging messaging;
    public final TaskCompletion completion;
    public final int kind;

    public MessagingRunnable(FirebaseMessaging messaging, TaskCompletion completion, int kind) {
        this.messaging = messaging;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            completion.setResult(messaging.blockingGetToken());
        } catch (Exception e) {
            completion.setException(e);
        }
    }
}
