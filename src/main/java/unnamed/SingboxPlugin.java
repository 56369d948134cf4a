/*
 * The VPN plug-in: serves channel flutter_singbox through DispatchingCallback kind 10, runs its
 * slow work on executor, gives StatusReporter the channel and answers the VPN consent screen.
 */
package unnamed;

import android.app.Activity;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SingboxPlugin {
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /** The requestPermission answer that waits for the consent screen. */
    public MethodResultWrapper pendingPermissionResult;
    public Activity activity;

    public SingboxPlugin(Activity activity, FlutterEngine engine) {
        this.activity = activity;
        MethodChannelImpl channel = new MethodChannelImpl(engine, "flutter_singbox");
        channel.setMethodCallHandler(new DispatchingCallback(10, this));
        StatusReporter.channel = channel;
    }

    /**
     * Answers the pending permission request with whether the user accepted the consent screen
     * (request 51969).
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode != 51969 || pendingPermissionResult == null) return;
        pendingPermissionResult.success(resultCode == Activity.RESULT_OK);
        pendingPermissionResult = null;
    }
}
