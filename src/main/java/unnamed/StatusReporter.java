/*
 * Sends the VPN's state and status changes to Dart on the plug-in's channel, on the main looper, as
 * calls onStateChanged [state, attemptId, reason] and onStatusChanged (the values in
 * SingboxVpnService.buildStatusSnapshot's order). Before the plug-in gives it a channel, nothing
 * is sent.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public final class StatusReporter {
    public static volatile String currentAttemptId;
    public static volatile MethodChannelImpl channel;

    public static void reportState(String state, String attemptId, String reason) {
        send("onStateChanged", Arrays.asList(state, attemptId, reason));
    }

    public static void reportStatus(String duration, long uploadSpeed, long downloadSpeed, long upload,
                                    long download, String state, String attemptId, boolean ready, String reason) {
        send("onStatusChanged", Arrays.asList(duration, uploadSpeed, downloadSpeed, upload, download, state,
                attemptId, ready, reason));
    }

    private static void send(String method, List<Object> arguments) {
        MethodChannelImpl target = channel;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.invokeMethod(method, arguments));
        }
    }
}
