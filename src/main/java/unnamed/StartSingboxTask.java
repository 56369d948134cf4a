/*
 * Starts a VPN attempt off the main thread: hands the config to SingboxVpnService on the START
 * intent and starts the service in the foreground, then answers null; a failure answers
 * START_FAILED. The attempt's progress reaches Dart through StatusReporter.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cc.braravia.flutter_singbox.SingboxVpnService;

public final class StartSingboxTask implements Runnable {
    public final SingboxPlugin plugin;
    public final String config;
    public final String attemptId;
    public final String remark;
    public final String disconnectButtonName;
    public final MethodResultWrapper result;

    public StartSingboxTask(SingboxPlugin plugin, String config, String attemptId, String remark,
                            String disconnectButtonName, MethodResultWrapper wrapper) {
        this.plugin = plugin;
        this.config = config;
        this.attemptId = attemptId;
        this.remark = remark;
        this.disconnectButtonName = disconnectButtonName;
        this.result = new MethodResultWrapper(wrapper);
    }

    @Override
    public void run() {
        try {
            Context context = plugin.activity.getApplicationContext();
            Intent intent = new Intent(context, SingboxVpnService.class)
                    .setAction("cc.braravia.flutter_singbox.START")
                    .putExtra("remark", remark)
                    .putExtra("attemptId", attemptId)
                    .putExtra("disconnect_button", disconnectButtonName);
            SingboxVpnService.writeConfig(context, intent, config);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            result.success(null);
        } catch (Exception e) {
            result.sendError("START_FAILED", e.getMessage(), null);
        }
    }
}
