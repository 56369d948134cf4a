/*
 * Measures a delay off the main thread and answers it in ms: to a config's server through the
 * core's ping, or through the running tunnel to a URL with SingboxVpnService.measureLatency. Either
 * answers -1 when it fails.
 */
package unnamed;

import cc.braravia.flutter_singbox.SingboxVpnService;

import org.json.JSONObject;

public final class DelayTask implements Runnable {
    public final MethodResultWrapper result;
    public final String config;
    public final String url;

    public DelayTask(MethodResultWrapper wrapper, String config) {
        this(wrapper, config, null);
    }

    public DelayTask(String url, MethodResultWrapper wrapper) {
        this(wrapper, null, url);
    }

    private DelayTask(MethodResultWrapper wrapper, String config, String url) {
        this.result = new MethodResultWrapper(wrapper);
        this.config = config;
        this.url = url;
    }

    @Override
    public void run() {
        if (config == null) {
            result.success(SingboxVpnService.measureLatency(url));
            return;
        }
        int delay;
        try {
            delay = SingboxVpnService.invokeXray("ping", new JSONObject().put("configJSON", config)).getInt("data");
        } catch (Exception e) {
            delay = -1;
        }
        result.success(delay);
    }
}
