/*
 * Stand-in for the Xray core (libXray, a native library that no registry serves); it routes no
 * traffic. invoke reads {"apiVersion", "method", "payload"} and answers {"success", "data",
 * "error"}: runXrayFromJson opens each http inbound of payload.configJSON that has accounts as a
 * loopback listener answering 200 to a request whose Proxy-Authorization matches an account and
 * 407 to any other; stopXray closes them; ping times a TCP connect to the first outbound's server
 * (-1 when it fails); version answers this stand-in's version; other methods fail.
 */
package libXray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the real Xray core, which forwards the proxied request once a client is authorized, each
 * listener here writes only a status line and closes the socket, so nothing reaches a server,
 * whatever the request's method.
 */
public final class LibXray {
    private static final List<ServerSocket> listeners = new ArrayList<>();
    private static DialerController dialerController;

    public static void registerDialerController(DialerController controller) {
        dialerController = controller;
    }

    public static String invoke(String request) {
        Map<String, Object> response = new HashMap<>();
        try {
            JSONObject call = new JSONObject(request);
            JSONObject payload = call.optJSONObject("payload");
            switch (call.getString("method")) {
                case "runXrayFromJson":
                    run(new JSONObject(payload.getString("configJSON")));
                    break;
                case "stopXray":
                    stop();
                    break;
                case "ping":
                    response.put("data", ping(new JSONObject(payload.getString("configJSON"))));
                    break;
                case "version":
                    response.put("data", "stand-in-1.0");
                    break;
                default:
                    throw new IllegalArgumentException("Unknown method");
            }
            response.put("success", true);
        } catch (Exception e) {
            response.put("success", false);
            response.put("error", String.valueOf(e));
        }
        return new JSONObject(response).toString();
    }

    private static synchronized void run(JSONObject config) throws JSONException, IOException {
        JSONArray inbounds = config.optJSONArray("inbounds");
        try {
            for (int i = 0; inbounds != null && i < inbounds.length(); i++) {
                JSONObject inbound = inbounds.getJSONObject(i);
                JSONObject settings = inbound.optJSONObject("settings");
                JSONArray accounts = settings == null ? null : settings.optJSONArray("accounts");
                if (!"http".equals(inbound.optString("protocol")) || accounts == null) continue;
                Set<String> tokens = new HashSet<>();
                for (int j = 0; j < accounts.length(); j++) {
                    JSONObject account = accounts.getJSONObject(j);
                    String credentials = account.optString("user") + ":" + account.optString("pass");
                    tokens.add("Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
                }
                ServerSocket server = new ServerSocket(inbound.getInt("port"), 50, InetAddress.getLoopbackAddress());
                listeners.add(server);
                new Thread(() -> serve(server, tokens)).start();
            }
        } catch (JSONException | IOException e) {
            stop();
            throw e;
        }
    }

    private static void serve(ServerSocket server, Set<String> tokens) {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                client.setSoTimeout(2000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                boolean authorized = false;
                for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                    int colon = line.indexOf(':');
                    if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Proxy-Authorization")) {
                        authorized = tokens.contains(line.substring(colon + 1).trim());
                    }
                }
                String status = authorized ? "200 OK" : "407 Proxy Authentication Required";
                client.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // stopXray closed the listener, or the client went away
            }
        }
    }

    private static synchronized void stop() throws IOException {
        for (ServerSocket server : listeners) server.close();
        listeners.clear();
    }

    private static long ping(JSONObject config) throws JSONException {
        JSONObject settings = config.getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings");
        JSONArray servers = settings.has("vnext") ? settings.getJSONArray("vnext") : settings.getJSONArray("servers");
        JSONObject server = servers.getJSONObject(0);
        long startedAt = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(server.getString("address"), server.getInt("port")), 3000);
            return (System.nanoTime() - startedAt) / 1_000_000;
        } catch (IOException e) {
            return -1;
        }
    }
}
