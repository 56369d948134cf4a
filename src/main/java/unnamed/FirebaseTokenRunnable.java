/*
 * Background job that completes a TaskCompletion according to kind: 0 completes with null, 1
 * fetches the messaging token and completes with a map holding it, 2 waits for
 * messaging's deleteToken() and completes with null, and any other kind hands the completion to
 * the plugin registry. Exceptions in kinds 1 and 2 go to setException rather than escaping run, so
 * the waiting task finishes either way.
 */
package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry;

import java.util.AbstractMap;

public final class FirebaseTokenRunnable implements Runnable {
    public final int kind;
    public final TaskCompletion completer;

    /**
     * This constructor always sets kind 1, the token fetch.
     */
    public FirebaseTokenRunnable(MessagingPlugin plugin, TaskCompletion completer) {
        this.kind = 1;
        this.completer = completer;
    }

    @Override
    public final void run() {
        TaskCompletion completion = this.completer;
        switch (kind) {
            case 0:
                completion.setResult(null);
                return;
            case 1:
                try {
                    FirebaseMessaging messaging = FirebaseMessaging.getInstance();
                    PendingTask tokenTask;
                    // When the token API is disabled, the token task is created already failed with
                    // an IllegalStateException, so the await below throws and the catch reports
                    // it.
                    if (messaging.settings.isTokenApiDisabled()) {
                        tokenTask = Utils.forException(new IllegalStateException("API disabled. Please use {@link #register()} instead or enable this API by removing {@code <meta-data android:name=\"firebase_messaging_installation_id_enabled\" android:value=\"true\" />} from your app's manifest."));
                    } else {
                        TaskCompletion tokenCompletion = new TaskCompletion();
                        // Otherwise the fetch runs on initExecutor and completes tokenCompletion,
                        // whose task is awaited next.
                        messaging.initExecutor.execute(new MessagingRunnable(messaging, tokenCompletion, 0));
                        tokenTask = tokenCompletion.task;
                    }
                    String token = (String) Utils.await(tokenTask);
                    // The token is returned under the key token; a null token is stored as is.
                    AbstractMap map = new CompactMap(0);
                    map.put("token", token);
                    completion.setResult(map);
                    return;
                } catch (Exception e) {
                    completion.setException(e);
                    return;
                }
            case 2:
                try {
                    Utils.await(FirebaseMessaging.getInstance().deleteToken());
                    completion.setResult(null);
                    return;
                } catch (Exception e2) {
                    completion.setException(e2);
                    return;
                }
            default:
                FlutterFirebasePluginRegistry.a(completion);
                return;
        }
    }

    public FirebaseTokenRunnable(TaskCompletion completer, int i) {
        this.kind = i;
        this.completer = completer;
    }
}
