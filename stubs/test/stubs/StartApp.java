/*
 * The README's start command (not part of the test run): launches MainActivity under Robolectric
 * and plays a Dart UI session through DartUi, printing each call with its reply and each call the
 * app sends to Dart as it arrives.
 */
package stubs;

import cc.braravia.app.MainActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private DartUi dart;

    @Test
    public void session() throws Exception {
        dart = new DartUi(Robolectric.buildActivity(MainActivity.class).setup().get());
        dart.echo = true;
        String config = Files.readString(Path.of("stubs/sample-config.json"));
        call(DartUi.DEVICE, "deviceType");
        System.out.println("-> requestPermission");
        CompletableFuture<String> permission = dart.send(DartUi.VPN, "requestPermission");
        System.out.println("   (the user accepts the VPN consent screen)");
        dart.answerConsent(true);
        System.out.println("   <- " + dart.await(permission));
        call(DartUi.VPN, "startSingbox", "config", config, "remark", "Sample server", "attemptId", "attempt-1",
                "notificationDisconnectButtonName", "Disconnect");
        System.out.println("   (waiting for the ready status)");
        dart.awaitEvent(",true,");
        call(DartUi.VPN, "getStatus");
        call(DartUi.VPN, "isRunning");
        call(DartUi.VPN, "getCoreVersion");
        call(DartUi.VPN, "getServerDelay", "config", config);
        call(DartUi.VPN, "stopSingbox");
        dart.awaitEvent("\"DISCONNECTED\"");
        call(DartUi.VPN, "getStatus");
    }

    private void call(String channel, String method, Object... namedArguments) {
        System.out.println("-> " + method);
        System.out.println("   <- " + dart.call(channel, method, namedArguments));
    }
}
