/*
 * Drives MainActivity under Robolectric through the DartUi helper, which sends calls on the device
 * and VPN channels and gives back each reply as JSON text: a one-element list for a success, a
 * three-element list of code, message and details for an error, and null when the method is not
 * implemented. The tests check how deviceType follows screen width, TV features and UI mode. They
 * also check how requestPermission behaves with consent already given, with the consent screen
 * pending or answered, with a screen that cannot start, and after the activity is destroyed.
 */
package cc.braravia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.UiModeManager;
import android.content.res.Configuration;

import java.util.concurrent.CompletableFuture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

import stubs.DartUi;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private DartUi dart;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume before DartUi wraps it, so
        // every test begins with a live activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new DartUi(controller.get());
    }

    @Test
    public void deviceTypeFollowsScreenAndMode() {
        assertEquals("[\"smartphone\"]", dart.call(DartUi.DEVICE, "deviceType"));
        RuntimeEnvironment.setQualifiers("+sw600dp");
        assertEquals("[\"tablet\"]", dart.call(DartUi.DEVICE, "deviceType"));
        // The sw600dp qualifier set above is still in force, so this tv answer shows that the
        // leanback feature wins over a tablet width.
        shadowOf(dart.activity.getPackageManager()).setSystemFeature("android.software.leanback", true);
        assertEquals("[\"tv\"]", dart.call(DartUi.DEVICE, "deviceType"));
        // A null reply, not [null], is how an unimplemented method on the device channel looks.
        assertNull(dart.call(DartUi.DEVICE, "brightness"));
    }

    @Test
    public void televisionModeIsTv() {
        // This test never sets the width or the leanback feature, so the television UI mode alone
        // must be enough to give tv.
        shadowOf(dart.activity.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertEquals("[\"tv\"]", dart.call(DartUi.DEVICE, "deviceType"));
    }

    @Test
    public void pluginAnswersInitializeAndNotImplemented() {
        // initializeSingbox succeeds with null, encoded as [null], while an unknown method such as
        // reboot gets no reply body at all.
        assertEquals("[null]", dart.call(DartUi.VPN, "initializeSingbox"));
        assertNull(dart.call(DartUi.VPN, "reboot"));
    }

    @Test
    public void permissionGivenBeforeIsTrueAtOnce() {
        // A null prepare result means VPN consent was given earlier, so no consent screen is shown
        // and true comes back at once.
        ShadowVpnService.setPrepareResult(null);
        assertEquals("[true]", dart.call(DartUi.VPN, "requestPermission"));
        // The notification permission is still requested, under code 51970, which is distinct from
        // the 51969 that SingboxPlugin.onActivityResult matches.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(dart.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(51970, shadowOf(dart.activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void consentScreenAnswersAcceptOrCancelAndIsBusyMeanwhile() {
        // send does not wait. The first request stays parked on the consent screen, so a second
        // call meanwhile is refused with VPN_BUSY rather than queued.
        CompletableFuture<String> first = dart.send(DartUi.VPN, "requestPermission");
        assertEquals("[\"VPN_BUSY\",\"A permission request is already pending\",null]", dart.call(DartUi.VPN, "requestPermission"));
        dart.answerConsent(false);
        assertEquals("[false]", dart.await(first));
        // After the denial is delivered, the parked request is cleared, so a new request is
        // accepted and this time resolves to true.
        CompletableFuture<String> second = dart.send(DartUi.VPN, "requestPermission");
        dart.answerConsent(true);
        assertEquals("[true]", dart.await(second));
    }

    @Test
    public void consentScreenThatCantStartIsDeniedAndFreesTheRequest() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With the notification permission already granted, no runtime request is made.
        // checkActivities(true) makes starting the consent screen fail. The repeat call gets
        // PERMISSION_DENIED again instead of VPN_BUSY, which shows that the failed attempt did not
        // stay pending.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String denied = "[\"PERMISSION_DENIED\",\"Unable to request VPN permission\",null]";
        assertEquals(denied, dart.call(DartUi.VPN, "requestPermission"));
        assertEquals(denied, dart.call(DartUi.VPN, "requestPermission"));
    }

    @Test
    public void noActivityAfterDestroy() {
        // Once the activity is destroyed, the plug-in has no activity to show the consent screen
        // from, so requestPermission answers NO_ACTIVITY.
        controller.destroy();
        assertEquals("[\"NO_ACTIVITY\",\"Plugin not attached to an Activity\",null]", dart.call(DartUi.VPN, "requestPermission"));
    }
}
