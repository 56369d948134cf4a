/*
 * Runs SingboxVpnService end to end under Robolectric. Each test starts attempts on the VPN
 * channel through DartUi and waits for the onStateChanged and onStatusChanged events that
 * StatusReporter posts. It then checks the TUN interface, the notification, whether the core's
 * inbound port still listens, and the status answers. The static service state is reset before
 * each test because it outlives any single service, and a service left running is cleaned up
 * after. The sample config's port 10809 is replaced by a free port, so a plain socket connect
 * shows whether the core is serving.
 */
package cc.braravia.flutter_singbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cc.braravia.app.MainActivity;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import stubs.DartUi;
import stubs.ShadowVpnServiceBuilder;

@RunWith(RobolectricTestRunner.class)
public class SingboxVpnServiceTest {
    private DartUi dart;
    private int port;
    private String config;

    @Before
    public void consentGiven() throws IOException {
        // activeService and statusSnapshot are static. Without this reset, isRunning and getStatus
        // would answer for the previous test's service, and an old onEstablish hook would fire
        // again.
        SingboxVpnService.activeService.set(null);
        SingboxVpnService.statusSnapshot = null;
        ShadowVpnServiceBuilder.onEstablish = null;
        // A null prepare result stands for consent already given, which every start below relies
        // on unless a test changes it.
        ShadowVpnService.setPrepareResult(null);
        dart = new DartUi(Robolectric.buildActivity(MainActivity.class).setup().get());
        port = freePort();
        // Every occurrence of 10809 in the sample config becomes the free port, so listening(port)
        // probes exactly the inbound the core opens.
        config = Files.readString(Path.of("stubs/sample-config.json")).replace("10809", String.valueOf(port));
    }

    @After
    public void closeTunnel() {
        // cleanup closes the TUN descriptor of a service that a test left running, so the next
        // test starts from nothing.
        SingboxVpnService service = SingboxVpnService.activeService.get();
        if (service != null) service.cleanup();
    }

    /**
     * Binding port 0 lets the system pick an unused port. The socket is closed before the number
     * is returned, so the core can bind it later.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Arguments are passed as alternating keys and values. A null button name is sent as null
     * rather than being left out.
     */
    private String start(String attemptId, String button) {
        return dart.call(DartUi.VPN, "startSingbox", "config", config, "remark", "Home", "attemptId", attemptId,
                "notificationDisconnectButtonName", button);
    }

    /**
     * The start call answers [null] before the tunnel is up. Waiting for the CONNECTED event with
     * this attempt id makes sure later assertions see a running service.
     */
    private void connect(String attemptId) {
        assertEquals("[null]", start(attemptId, null));
        dart.awaitEvent("\"CONNECTED\",\"" + attemptId + "\"");
    }

    /**
     * Returns true only if something accepts a TCP connection on loopback at the port within 1000
     * ms. A refused or timed-out connect means the core's inbound is closed.
     */
    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void startConnectsAndTheNotificationActionDisconnects() throws Exception {
        assertEquals("[null]", start("a1", "Stop"));
        // The first status after connecting has zero speeds and totals, state CONNECTED and ready
        // false. The readiness test below waits separately for ready true.
        dart.awaitEvent("onStatusChanged [\"00:00:00\",0,0,0,0,\"CONNECTED\",\"a1\",false,null]");
        // CONNECTING is always the first event of an attempt, before any status.
        assertEquals("onStateChanged [\"CONNECTING\",\"a1\",null]", dart.events.get(0));
        assertNotNull(dart.service.get().tunnel.descriptor);
        // The shadow builder records the interface settings, and the TUN must get the /30 address
        // 172.19.0.1.
        assertTrue(ShadowVpnServiceBuilder.settings.contains("address 172.19.0.1/30"));
        // The ongoing notification uses id 51984. Its title comes from the remark "Home", and its
        // one action is named by notificationDisconnectButtonName.
        Notification shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(51984);
        assertEquals("Home", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Connected", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Stop", shown.actions[0].title);
        // Firing the notification action stops the attempt the same way stopSingbox does.
        // DISCONNECTING and then DISCONNECTED both carry VPN_CANCELLED, and the core's port is
        // closed afterwards.
        shown.actions[0].actionIntent.send();
        dart.awaitEvent("[\"DISCONNECTED\",\"a1\",\"VPN_CANCELLED\"]");
        assertTrue(dart.events.contains("onStateChanged [\"DISCONNECTING\",\"a1\",\"VPN_CANCELLED\"]"));
        assertFalse(listening(port));
        // A start without config is refused at once with BAD_ARGS, before any service intent is
        // sent.
        assertEquals("[\"BAD_ARGS\",\"config is required\",null]", dart.call(DartUi.VPN, "startSingbox", "attemptId", "a2"));
    }

    @Test
    public void readinessProbeReportsReadyOnceAndOnlyWithItsInbound() throws Exception {
        connect("a1");
        dart.awaitEvent("\"a1\",true,");
        // The test waits another 1.5 seconds and then counts events that contain ",true,". Exactly
        // one shows that the probe reports ready once and does not repeat it.
        long until = System.currentTimeMillis() + 1500;
        dart.runUntil(() -> System.currentTimeMillis() > until);
        assertEquals(1, dart.events.stream().filter(event -> event.contains(",true,")).count());
        assertEquals("[null]", dart.call(DartUi.VPN, "stopSingbox"));
        // Renaming the readiness-in inbound to socks-in removes the inbound the probe looks for,
        // so the second attempt connects without creating a readiness executor.
        config = config.replace("readiness-in", "socks-in");
        connect("a2");
        assertNull(dart.service.get().readinessExecutor);
    }

    @Test
    public void failedStartsNameTheirStepAndCloseWhatTheyOpened() throws Exception {
        String good = config;
        // An unparsable config fails the attempt with INVALID_CONFIG.
        config = "not json";
        start("a1", null);
        dart.awaitEvent("[\"DISCONNECTED\",\"a1\",\"INVALID_CONFIG\"]");
        config = good;
        // Holding the port with a ServerSocket stops the core's inbound from binding, so the
        // attempt fails with CORE_START_FAILED.
        try (ServerSocket taken = new ServerSocket(port)) {
            start("a2", null);
            dart.awaitEvent("[\"DISCONNECTED\",\"a2\",\"CORE_START_FAILED\"]");
        }
        // getFd throws IllegalStateException on a closed ParcelFileDescriptor, so this proves the
        // TUN established before the core failed was closed.
        assertThrows(IllegalStateException.class, ShadowVpnServiceBuilder.lastEstablished::getFd);
        // A non-null prepare result means consent is missing, which fails the attempt as
        // VPN_LOAD_FAILED.
        ShadowVpnService.setPrepareResult(new Intent());
        start("a3", null);
        dart.awaitEvent("[\"DISCONNECTED\",\"a3\",\"VPN_LOAD_FAILED\"]");
        ShadowVpnService.setPrepareResult(null);
        // While a4's TUN is being established, the hook writes config for a newer attempt a5. a4
        // must then end as VPN_CANCELLED with its port closed and no service left.
        ShadowVpnServiceBuilder.onEstablish = () -> {
            try {
                SingboxVpnService.writeConfig(RuntimeEnvironment.getApplication(), new Intent().putExtra("attemptId", "a5"), good);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        start("a4", null);
        dart.awaitEvent("[\"DISCONNECTED\",\"a4\",\"VPN_CANCELLED\"]");
        assertFalse(listening(port));
        assertNull(dart.service);
    }

    @Test
    public void stopsHonourTheirAttemptAndRevokeDropsAQueuedStart() throws Exception {
        connect("a1");
        Context context = RuntimeEnvironment.getApplication();
        // A STOP that names attempt b does not match the live attempt a1, so a1 keeps running and
        // isRunning stays true.
        context.startService(new Intent(context, SingboxVpnService.class)
                .setAction("cc.braravia.flutter_singbox.STOP").putExtra("attemptId", "b"));
        dart.runUntil(() -> true);
        assertEquals("[true]", dart.call(DartUi.VPN, "isRunning"));
        Intent queued = new Intent(context, SingboxVpnService.class)
                .setAction("cc.braravia.flutter_singbox.START").putExtra("attemptId", "a9");
        // The config for a9 is written before the revoke, but the START intent is delivered only
        // after it. This checks that a start queued across a revoke is dropped, with no a9 event
        // at all.
        SingboxVpnService.writeConfig(context, queued, config);
        // onRevoke, the system taking the VPN away, ends a1 with VPN_CANCELLED like a user stop.
        dart.service.get().onRevoke();
        dart.awaitEvent("[\"DISCONNECTED\",\"a1\",\"VPN_CANCELLED\"]");
        context.startService(queued);
        dart.runUntil(() -> true);
        assertEquals("[false]", dart.call(DartUi.VPN, "isRunning"));
        assertFalse(dart.events.stream().anyMatch(event -> event.contains("a9")));
    }

    @Test
    public void statusWhenNeverRunWhileConnectedAndAfterStop() {
        // Before any run, getStatus gives eight values: duration, two null speeds, totals as the
        // strings "0", DISCONNECTED, a null attempt id and false, with no reason entry. The totals
        // are text here, while onStatusChanged events send them as numbers.
        assertEquals("[[\"00:00:00\",null,null,\"0\",\"0\",\"DISCONNECTED\",null,false]]", dart.call(DartUi.VPN, "getStatus"));
        assertEquals("[false]", dart.call(DartUi.VPN, "isRunning"));
        connect("a1");
        // While connected, the snapshot has nine values and ends with the attempt id, ready false
        // and a null reason.
        assertTrue(dart.call(DartUi.VPN, "getStatus").endsWith(",null,null,\"0\",\"0\",\"CONNECTED\",\"a1\",false,null]]"));
        assertEquals("[true]", dart.call(DartUi.VPN, "isRunning"));
        assertEquals("[null]", dart.call(DartUi.VPN, "stopSingbox"));
        dart.awaitEvent("[\"DISCONNECTING\",\"a1\",\"VPN_CANCELLED\"]");
        // The final status is read only once the service is gone, so it reflects the finished
        // stop. It keeps attempt a1 and the VPN_CANCELLED reason.
        dart.runUntil(() -> dart.service == null);
        assertEquals("[[\"00:00:00\",null,null,\"0\",\"0\",\"DISCONNECTED\",\"a1\",false,\"VPN_CANCELLED\"]]",
                dart.call(DartUi.VPN, "getStatus"));
    }

    @Test
    public void coreVersionAndDelays() throws Exception {
        assertEquals("[\"stand-in-1.0\"]", dart.call(DartUi.VPN, "getCoreVersion"));
        // getServerDelay answers -1 when nothing listens on the config's port, and a whole number
        // of milliseconds once a socket accepts there.
        assertEquals("[-1]", dart.call(DartUi.VPN, "getServerDelay", "config", config));
        try (ServerSocket server = new ServerSocket(port)) {
            assertTrue(dart.call(DartUi.VPN, "getServerDelay", "config", config).matches("\\[\\d+]"));
        }
        // A loopback HTTPS server uses the test keystore both as its key and as the trust store.
        // The default HttpsURLConnection socket factory is replaced so HTTPS clients in this
        // process accept its certificate.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("src/test/resources/localhost.p12")) {
            keys.load(in, "loopback".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "loopback".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", exchange -> {
            // Answers 204 with length -1, which means no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        https.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/";
        try {
            // With no connected attempt, the connected-server delay is -1 even though the server
            // is reachable.
            assertEquals("[-1]", dart.call(DartUi.VPN, "getConnectedServerDelay", "url", url));
            connect("a1");
            // Plain http sent to the HTTPS port fails the request, so this case also answers -1
            // while connected.
            assertEquals("[-1]", dart.call(DartUi.VPN, "getConnectedServerDelay", "url", url.replace("https", "http")));
            assertTrue(dart.call(DartUi.VPN, "getConnectedServerDelay", "url", url).matches("\\[\\d+]"));
        } finally {
            // stop(0) closes the server without waiting for open exchanges. The finally block runs
            // even when an assertion fails.
            https.stop(0);
        }
    }
}
