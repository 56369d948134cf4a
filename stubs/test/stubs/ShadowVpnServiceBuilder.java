/*
 * Stand-in for the phone's VPN device: Robolectric has no VpnService.Builder. It records the
 * tunnel's settings, and establish() gives a descriptor once the app holds VPN consent, null
 * without it, as the device does. onEstablish, when set, runs inside establish(), as the system
 * acting while the tunnel comes up.
 */
package stubs;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    public static final List<String> settings = new CopyOnWriteArrayList<>();
    public static volatile Runnable onEstablish;
    public static volatile ParcelFileDescriptor lastEstablished;

    @RealObject
    private VpnService.Builder realBuilder;

    @Implementation
    protected VpnService.Builder setSession(String session) {
        return record("session " + session);
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        return record("mtu " + mtu);
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return record("address " + address + "/" + prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return record("route " + address + "/" + prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        return record("dns " + address);
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        Runnable hook = onEstablish;
        if (hook != null) hook.run();
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) return null;
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        lastEstablished = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        return lastEstablished;
    }

    private VpnService.Builder record(String setting) {
        settings.add(setting);
        return realBuilder;
    }
}
