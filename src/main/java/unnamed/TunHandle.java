/*
 * A service's TUN interface; descriptor holds its ParcelFileDescriptor until cleanup closes it.
 */
package unnamed;

import android.os.ParcelFileDescriptor;

import cc.braravia.flutter_singbox.SingboxVpnService;

public final class TunHandle {
    public final SingboxVpnService service;
    public ParcelFileDescriptor descriptor;

    public TunHandle(SingboxVpnService service) {
        this.service = service;
    }
}
