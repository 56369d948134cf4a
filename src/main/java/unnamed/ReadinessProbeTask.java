/*
 * Runs every second while an attempt connects: sends one request through the core's readiness
 * inbound, an HTTP proxy on 127.0.0.1:port, with the Basic token. A 200 answer means the core is
 * ready: status is reported once with ready true and the probe stops. It does nothing once the
 * service serves another attempt or no longer runs.
 */
package unnamed;

import cc.braravia.flutter_singbox.SingboxVpnService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public final class ReadinessProbeTask implements Runnable {
    public final SingboxVpnService service;
    public final int port;
    public final String token;
    public final String attemptId;
    public volatile boolean ready;

    public ReadinessProbeTask(SingboxVpnService service, int port, String token, String attemptId) {
        this.service = service;
        this.port = port;
        this.token = token;
        this.attemptId = attemptId;
    }

    @Override
    public void run() {
        if (ready || !service.running || !Objects.equals(attemptId, service.attemptId)) return;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
            socket.setSoTimeout(1000);
            String request = "GET http://127.0.0.1:" + port + "/ HTTP/1.1\r\nHost: 127.0.0.1:" + port
                    + "\r\nProxy-Authorization: Basic " + token + "\r\nConnection: close\r\n\r\n";
            socket.getOutputStream().write(request.getBytes(StandardCharsets.US_ASCII));
            String status = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    StandardCharsets.US_ASCII)).readLine();
            if (status == null || !status.startsWith("HTTP/1.1 200")) return;
        } catch (IOException e) {
            return;
        }
        ready = true;
        StatusReporter.reportStatus((String) service.buildStatusSnapshot().get(0), 0, 0,
                service.uploadBytes, service.downloadBytes, service.state, attemptId, true, null);
    }
}
