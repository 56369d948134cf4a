/*
 * The core's dialer controller: each socket the core dials is protected through the live VPN
 * service, so that it leaves the device outside the tunnel.
 */
package unnamed;

import cc.braravia.flutter_singbox.SingboxVpnService;

import libXray.DialerController;

public final class XrayDialerController implements DialerController {
    public final int kind;

    public XrayDialerController(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean protectFd(long fd) {
        SingboxVpnService service = SingboxVpnService.activeService.get();
        return service != null && service.protect((int) fd);
    }
}
