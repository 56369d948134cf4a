/*
 * Serves a VPN call off the main thread by mode: 0 stops the live service as a stop for its own
 * attempt does, 1 answers the core's version and 2 whether the live service is running.
 */
package unnamed;

import cc.braravia.flutter_singbox.SingboxVpnService;

import org.json.JSONObject;

public final class SingboxTask implements Runnable {
    public final MethodResultWrapper result;
    public final int mode;

    public SingboxTask(MethodResultWrapper wrapper, int mode) {
        this.result = new MethodResultWrapper(wrapper);
        this.mode = mode;
    }

    @Override
    public void run() {
        SingboxVpnService service = SingboxVpnService.activeService.get();
        switch (mode) {
            case 0:
                if (service != null) service.stopTunnel("VPN_CANCELLED");
                result.success(null);
                break;
            case 1:
                try {
                    result.success(SingboxVpnService.invokeXray("version", new JSONObject()).opt("data"));
                } catch (Exception e) {
                    result.sendError("CORE_FAILED", e.getMessage(), null);
                }
                break;
            default:
                result.success(service != null && service.running);
                break;
        }
    }
}
