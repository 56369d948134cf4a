/*
 * Runs the VPN tunnel as a foreground service. A caller first stores the JSON config with
 * writeConfig, which bumps a static start generation and stamps it on the start intent.
 * onStartCommand then reads the config back once through readConfig, which checks the generation,
 * attempt id, length and SHA-256 digest. A valid start builds the TUN interface, puts its
 * descriptor into the config, starts the Xray core and schedules a readiness probe, reporting each
 * state to StatusReporter. Stop intents, onRevoke and onDestroy all go through cleanup, while
 * static fields carry state between service instances and callers.
 */
package cc.braravia.flutter_singbox;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.AtomicFile;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import libXray.LibXray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Errors;
import unnamed.NotificationAction;
import unnamed.NotificationBuilder;
import unnamed.NotificationChannels;
import unnamed.ReadinessProbeTask;
import unnamed.StatusReporter;
import unnamed.TunHandle;
import unnamed.XrayDialerController;

public class SingboxVpnService extends VpnService {

    private static final int NOTIF_ID = 51984;

    /**
     * Set to true only once the core has started and the start is still current, and read from
     * other threads by static helpers.
     */
    public volatile boolean running = false;
    public TunHandle tunnel;
    /**
     * Id of the attempt this instance serves; stop intents must carry the same id, and it is
     * embedded in the notification's stop intent.
     */
    public volatile String attemptId;
    public volatile String stopReason;
    /**
     * Moves through CONNECTING, CONNECTED, DISCONNECTING and DISCONNECTED, and every change is
     * pushed to StatusReporter.
     */
    public volatile String state = "DISCONNECTED";
    public final AtomicLong connectedAt = new AtomicLong(0);
    /** Seconds the attempt stayed connected, kept by cleanup for the snapshot saved afterwards. */
    public volatile long connectedSeconds;
    public volatile long uploadBytes;
    public volatile long downloadBytes;
    public long startElapsedMillis;
    /**
     * Set only after runXrayFromJson succeeds, so cleanup sends stopXray only when the core was
     * actually started.
     */
    public boolean xrayRunning;
    public ScheduledExecutorService readinessExecutor;
    /**
     * Status saved when an instance is destroyed, in buildStatusSnapshot's positional order;
     * cleared at each start and patched by markCancelled.
     */
    public static volatile List<Object> statusSnapshot;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Registers this instance so that static helpers such as measureLatency and stopTunnel can
        // tell whether they act on the live service.
        activeService.set(this);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;
        String action = intent.getAction();
        if (ACTION_START.equals(action)) {
            // The generation no longer matches, because a later writeConfig or a revoke has bumped
            // it, so the intent is dropped; the service stops itself only when no tunnel is up.
            if (!isCurrentStart(intent)) {
                if (!running) stopSelf(startId);
                return START_NOT_STICKY;
            }
            String remark = intent.getStringExtra("remark");
            String disconnectLabel = intent.getStringExtra("disconnect_button");
            // The whole start runs under the instance lock, which stopTunnel and cleanup also
            // take, so a stop cannot interleave with a half-built tunnel.
            synchronized (this) {
                String nextAttempt = intent.getStringExtra("attemptId");
                if (running) {
                    Log.w(TAG, "startTunnel called while already running; restarting");
                    // An existing tunnel is torn down before the instance is reused for the new
                    // attempt.
                    stopTunnel(null);
                }
                // Per-attempt fields are reset before CONNECTING is reported, so counters or
                // reasons from a previous attempt never appear under the new id.
                statusSnapshot = null;
                stopReason = null;
                attemptId = nextAttempt;
                StatusReporter.currentAttemptId = nextAttempt;
                uploadBytes = 0;
                downloadBytes = 0;
                connectedSeconds = 0;
                startElapsedMillis = SystemClock.elapsedRealtime();
                state = "CONNECTING";
                StatusReporter.reportState(state, StatusReporter.currentAttemptId, null);
                // step records the phase in progress so the catch block can name the failure: a
                // JSON parse error leaves INVALID_CONFIG, and a failing runXrayFromJson leaves
                // CORE_START_FAILED.
                String step = "VPN_LOAD_FAILED";
                try {
                    // The service is put in the foreground before any slow work begins.
                    startForeground(NOTIF_ID, buildNotification(remark, "Connecting", disconnectLabel));
                    step = "INVALID_CONFIG";
                    // readConfig consumes the handoff, so a second read for the same intent fails.
                    String config = readConfig(intent);
                    // A newer start or a revoke may have bumped the generation while the file was
                    // read; the thrown exception makes the catch report VPN_CANCELLED instead of a
                    // step code.
                    if (!isCurrentStart(intent)) throw new IOException("Start superseded");
                    JSONObject json = new JSONObject(config);
                    step = "VPN_LOAD_FAILED";
                    // establishTunnel writes the TUN descriptor into json's env, so the core has
                    // to be started from this same object afterwards.
                    establishTunnel(json);
                    step = "CORE_START_FAILED";
                    invokeXray("runXrayFromJson", new JSONObject().put("configJSON", json.toString()));
                    xrayRunning = true;
                    // Checked again after the core starts, because this is the last point before
                    // the attempt is declared connected.
                    if (!isCurrentStart(intent)) throw new IOException("Start superseded");
                    step = "VPN_LOAD_FAILED";
                    running = true;
                    state = "CONNECTED";
                    // Wall-clock start that buildStatusSnapshot subtracts from to get the elapsed
                    // seconds.
                    connectedAt.set(System.currentTimeMillis());
                    startReadinessProbe(json);
                    NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (mgr != null) mgr.notify(NOTIF_ID, buildNotification(remark, "Connected", disconnectLabel));
                    StatusReporter.reportStatus(formatDuration(0), 0, 0, 0, 0, state,
                            StatusReporter.currentAttemptId, false, null);
                } catch (Throwable t) {
                    Log.e(TAG, "startTunnel failed (" + t.getClass().getSimpleName() + ")");
                    running = false;
                    // cleanup undoes only the work that succeeded: it closes the descriptor if one
                    // was stored and stops the core only if xrayRunning was set.
                    cleanup();
                    stopReason = isCurrentStart(intent) ? step : "VPN_CANCELLED";
                    state = "DISCONNECTED";
                    StatusReporter.reportState(state, nextAttempt, stopReason);
                    stopForeground(true);
                    stopSelf(startId);
                }
            }
        } else if (ACTION_STOP.equals(action)) {
            String requestAttempt = intent.getStringExtra("attemptId");
            // A stop is honoured only for the same attempt id; a null id matches only while a
            // tunnel is running. For example, with attemptId "a", a stop carrying "b" is ignored.
            if (Objects.equals(requestAttempt, attemptId) && (requestAttempt != null || running)) {
                stopTunnel("VPN_CANCELLED");
            } else if (attemptId == null && !running) {
                markCancelled(requestAttempt);
                stopSelf(startId);
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Flags and nulls are checked before each step, so repeated calls are harmless. The connected
     * time is kept and running is cleared first, then the probe is interrupted, then the core is
     * stopped, and the descriptor is closed last.
     */
    public final synchronized void cleanup() {
        Log.i(TAG, "cleanup begin");
        if (running) connectedSeconds = (System.currentTimeMillis() - connectedAt.get()) / 1000;
        running = false;
        if (readinessExecutor != null) {
            readinessExecutor.shutdownNow();
            readinessExecutor = null;
        }
        if (xrayRunning) {
            try {
                invokeXray("stopXray", new JSONObject());
            } catch (Exception e) {
                Log.w(TAG, "Xray stop failed");
            }
            xrayRunning = false;
        }
        if (tunnel != null) {
            try {
                ParcelFileDescriptor descriptor = tunnel.descriptor;
                if (descriptor != null) {
                    try {
                        descriptor.close();
                    } finally {
                        // The field is cleared even when close throws, so a later cleanup does not
                        // close it again.
                        tunnel.descriptor = null;
                    }
                }
            } catch (IOException ignored) {
            }
            tunnel = null;
        }
        Log.i(TAG, "cleanup done");
    }

    public final synchronized void stopTunnel(String reason) {
        // Nothing is running: only report a pending cancellation and stop the service.
        if (!running && !xrayRunning && tunnel == null) {
            if ("VPN_CANCELLED".equals(reason) && attemptId != null) {
                stopReason = reason;
                state = "DISCONNECTED";
                // When another instance is active, the cancellation is applied to the saved
                // statusSnapshot instead of being reported live.
                if (activeService.get() == this) {
                    StatusReporter.reportState(state, attemptId, stopReason);
                } else {
                    markCancelled(attemptId);
                }
            }
            stopForeground(true);
            stopSelf();
            return;
        }
        // A normal stop reports DISCONNECTING before cleanup and DISCONNECTED after it, both with
        // the same reason.
        stopReason = reason;
        state = "DISCONNECTING";
        StatusReporter.reportState(state, attemptId, stopReason);
        cleanup();
        state = "DISCONNECTED";
        StatusReporter.reportState(state, attemptId, stopReason);
        stopForeground(true);
        stopSelf();
    }

    @Override
    public final synchronized void onDestroy() {
        cleanup();
        state = "DISCONNECTED";
        // A destroy with no earlier reason reports VPN_STOPPED; a reason already set by stopTunnel
        // or a failed start is kept.
        if (stopReason == null) stopReason = "VPN_STOPPED";
        // The class lock orders this with markCancelled and the other static synchronized methods
        // that use statusSnapshot.
        synchronized (SingboxVpnService.class) {
            if (activeService.get() == this) {
                // The status is saved so the attempt's final figures remain readable after this
                // instance is gone.
                if (attemptId != null) statusSnapshot = buildStatusSnapshot();
                // Retries until the reference is cleared or another instance has replaced this
                // one.
                while (!activeService.compareAndSet(this, null)
                        && activeService.get() == this) {
                }
                if (attemptId != null) StatusReporter.reportState(state, attemptId, stopReason);
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onRevoke() {
        // Bumping the generation invalidates any queued start intent and deletes its config file
        // before the tunnel is stopped.
        resetGeneration();
        stopTunnel("VPN_CANCELLED");
        super.onRevoke();
    }

    /**
     * Finds the inbound tagged readiness-in and builds a basic-auth token from its first account's
     * user and pass. A ReadinessProbeTask then runs every second after a one-second delay on a
     * single thread, bound to the attempt id current at scheduling time. Returns silently when the
     * inbound, the port or the account is missing.
     */
    public final void startReadinessProbe(JSONObject json) {
        JSONArray inbounds = json.optJSONArray("inbounds");
        JSONObject probe = null;
        for (int i = 0; inbounds != null && i < inbounds.length(); i++) {
            JSONObject inbound = inbounds.optJSONObject(i);
            if (inbound != null && READY_INBOUND_TAG.equals(inbound.optString("tag"))) {
                probe = inbound;
                break;
            }
        }
        if (probe == null) return;
        // optInt yields 0 when the port is absent, which the check below rejects.
        int port = probe.optInt("port");
        JSONObject settings = probe.optJSONObject("settings");
        JSONArray accounts = settings == null ? null : settings.optJSONArray("accounts");
        JSONObject account = accounts == null ? null : accounts.optJSONObject(0);
        if (port <= 0 || account == null) return;
        // A user "u" and pass "p" give "u:p" before the Base64 encoding without line breaks.
        String credentials = account.optString("user") + ":" + account.optString("pass");
        String token = Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String currentAttempt = attemptId;
        readinessExecutor = Executors.newSingleThreadScheduledExecutor();
        readinessExecutor.scheduleWithFixedDelay(new ReadinessProbeTask(this, port, token, currentAttempt),
                1, 1, TimeUnit.SECONDS);
    }

    /**
     * Indexes: 0 is duration, 3 and 4 are upload and download as strings, 5 is state, 6 is
     * attemptId (read by markCancelled) and 8 is stopReason (overwritten by markCancelled). For
     * example, 3725 seconds connected gives "01:02:05", and an instance that is not running shows
     * the time its cleanup kept, or "00:00:00" when it never connected.
     */
    public final List<Object> buildStatusSnapshot() {
        String duration = formatDuration(running
                ? (System.currentTimeMillis() - connectedAt.get()) / 1000 : connectedSeconds);
        return Arrays.asList(duration, null, null, String.valueOf(uploadBytes),
                String.valueOf(downloadBytes), state, attemptId, Boolean.FALSE, stopReason);
    }

    public final void establishTunnel(JSONObject json) throws JSONException {
        tunnel = new TunHandle(this);
        // Default routes with prefix 0 for both IPv4 and IPv6 send all traffic into the tunnel.
        ParcelFileDescriptor fd = new Builder().setSession("SecureTunnel").setMtu(1500)
                .addAddress("172.19.0.1", 30).addAddress("fdfe:dcba:9876::1", 126)
                .addRoute("0.0.0.0", 0).addRoute("::", 0).addDnsServer("1.1.1.1")
                .establish();
        // Stored before the null check so cleanup sees whatever establish returned.
        tunnel.descriptor = fd;
        // VpnService.Builder.establish returns null when the app is not prepared as the VPN.
        if (fd == null) {
            Errors.fail("TUN unavailable");
            return;
        }
        int tunFd = fd.getFd();
        // Replaces any env object in the config with just the descriptor number as a string.
        json.put("env", new JSONObject().put("xray.tun.fd", Integer.toString(tunFd)));
        // The dialer controller is registered once per process, and the flag is guarded by the
        // class lock.
        synchronized (SingboxVpnService.class) {
            if (!dialerRegistered) {
                LibXray.registerDialerController(new XrayDialerController(3));
                dialerRegistered = true;
            }
        }
    }

    /**
     * Deletes the handoff only for the current generation and attempt, so an old intent cannot
     * remove a newer config.
     */
    public static synchronized void clearConfig(Intent intent) {
        boolean currentAttempt = configFile != null && isCurrentStart(intent)
                && Objects.equals(configAttemptId, intent.getStringExtra("attemptId"));
        if (currentAttempt) {
            configFile.delete();
            configFile = null;
        }
    }

    public final Notification buildNotification(String remark, String status, String disconnectLabel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created once, and later calls find and reuse it.
            if (manager != null && NotificationChannels.getChannel(manager) == null) {
                NotificationChannel channel = NotificationChannels.createChannel();
                NotificationChannels.configureChannel(channel);
                manager.createNotificationChannel(channel);
            }
        }
        Intent stopIntent = new Intent(this, SingboxVpnService.class).setAction(ACTION_STOP);
        // The per-attempt data URI makes each attempt's PendingIntent distinct, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        if (attemptId != null) {
            stopIntent.setData(Uri.fromParts("braravia-stop", attemptId, null))
                    .putExtra("attemptId", attemptId);
        }
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationBuilder builder = new NotificationBuilder(this, CHANNEL_ID);
        builder.contentTitle = NotificationBuilder.limitLength(remark == null ? "SecureTunnel" : remark);
        builder.contentText = NotificationBuilder.limitLength(status);
        builder.notification.icon = android.R.drawable.ic_lock_lock;
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        builder.visibility = Notification.VISIBILITY_PUBLIC;
        builder.priority = Notification.PRIORITY_LOW;
        builder.category = Notification.CATEGORY_SERVICE;
        // A null or empty label falls back to DISCONNECT.
        String button = disconnectLabel == null || disconnectLabel.isEmpty()
                ? "DISCONNECT" : disconnectLabel;
        builder.actions.add(new NotificationAction(0, button, stopPendingIntent));
        return builder.build();
    }

    private static final String TAG = "SingboxVpnService";
    private static final String CHANNEL_ID = "braravia_singbox";
    private static final String READY_INBOUND_TAG = "readiness-in";
    /**
     * The random start value makes a generation stamped in an earlier process unlikely to match.
     */
    public static final AtomicLong generationCounter = new AtomicLong(
            UUID.randomUUID().getLeastSignificantBits());
    public static final AtomicReference<SingboxVpnService> activeService = new AtomicReference<>();
    public static boolean dialerRegistered;
    /**
     * The handoff fields are set together by writeConfig and checked by readConfig.
     */
    public static byte[] configDigest;
    public static int configLength;
    public static String configAttemptId;
    public static AtomicFile configFile;

    /**
     * Wraps the call in a versioned request envelope and returns the parsed response; a response
     * without success true goes to Errors.fail.
     */
    public static JSONObject invokeXray(String method, JSONObject payload)
            throws JSONException {
        String request = new JSONObject()
                .put("apiVersion", 1).put("method", method).put("payload", payload).toString();
        JSONObject response = new JSONObject(LibXray.invoke(request));
        if (!response.optBoolean("success")) {
            Errors.fail("Xray request failed");
            return null;
        }
        return response;
    }

    /**
     * Hours are not wrapped, so 90000 seconds gives "25:00:00".
     */
    public static String formatDuration(long seconds) {
        return String.format("%02d:%02d:%02d",
                seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Returns the milliseconds from opening the request to receiving the status code, or -1 in any
     * of these cases: no running service, a null or non-https URL, an I/O failure or timeout, or a
     * status of 500 or above. NO_PROXY bypasses JVM proxy settings.
     */
    public static int measureLatency(String url) {
        SingboxVpnService service = activeService.get();
        if (service == null || !service.running || url == null) return -1;
        HttpURLConnection connection = null;
        try {
            URL target = new URL(url);
            if (!"https".equals(target.getProtocol())) return -1;
            connection = (HttpURLConnection) target.openConnection(Proxy.NO_PROXY);
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            long startedAt = SystemClock.elapsedRealtime();
            int code = connection.getResponseCode();
            return code < HttpURLConnection.HTTP_INTERNAL_ERROR
                    ? (int) (SystemClock.elapsedRealtime() - startedAt) : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Any intent stamped before this call fails isCurrentStart afterwards, and its pending file is
     * deleted.
     */
    public static synchronized long resetGeneration() {
        if (configFile != null) configFile.delete();
        configFile = null;
        return generationCounter.incrementAndGet();
    }

    /**
     * An intent without the extra is never current, even if the counter happens to be 0.
     */
    public static boolean isCurrentStart(Intent intent) {
        return intent.hasExtra("startGeneration")
                && intent.getLongExtra("startGeneration", 0) == generationCounter.get();
    }

    public static synchronized void markCancelled(String requestAttempt) {
        List<Object> current = statusSnapshot;
        // The snapshot is patched only when it belongs to the requested attempt (index 6).
        if (requestAttempt == null || current == null
                || !requestAttempt.equals(current.get(6))) return;
        // A copy is changed and then published, so a reader holding the old list never sees it
        // change.
        ArrayList<Object> snapshot = new ArrayList<>(current);
        String cancelled = "VPN_CANCELLED";
        snapshot.set(8, cancelled);
        statusSnapshot = snapshot;
        StatusReporter.reportState("DISCONNECTED", requestAttempt, cancelled);
    }

    // Hands the config to the service through a cache file bound to a new start generation.
    public static synchronized void writeConfig(Context context, Intent intent, String config)
            throws IOException, NoSuchAlgorithmException {
        // The new generation is stamped onto the intent, and the caller must send this same intent
        // to the service.
        long generation = resetGeneration();
        intent.putExtra("startGeneration", generation);
        File directory = new File(context.getCacheDir(), "singbox-start");
        if (!directory.isDirectory() && !directory.mkdir()) {
            throw new IOException("Config directory unavailable");
        }
        // Files left from earlier generations are removed.
        File[] staleFiles = directory.listFiles();
        if (staleFiles != null) {
            for (File staleFile : staleFiles) {
                if (staleFile.isFile()) staleFile.delete();
            }
        }
        configAttemptId = intent.getStringExtra("attemptId");
        configFile = new AtomicFile(new File(directory, Long.toString(generation) + ".json"));
        byte[] bytes = config.getBytes(StandardCharsets.UTF_8);
        // The digest and length are kept in memory only, so readConfig detects any change to the
        // file on disk.
        configDigest = MessageDigest.getInstance("SHA-256").digest(bytes);
        configLength = bytes.length;
        // AtomicFile writes to a temporary file and commits it on finishWrite; failWrite discards
        // a partial write.
        FileOutputStream output = configFile.startWrite();
        try {
            output.write(bytes);
            configFile.finishWrite(output);
        } catch (IOException writeFailure) {
            configFile.failWrite(output);
            throw writeFailure;
        }
    }

    public static synchronized String readConfig(Intent intent)
            throws IOException, NoSuchAlgorithmException {
        try {
            boolean currentAttempt = configFile != null && isCurrentStart(intent)
                    && Objects.equals(configAttemptId, intent.getStringExtra("attemptId"));
            // The cheap length check rejects a mismatched file before it is read or hashed.
            if (!currentAttempt || configFile.getBaseFile().length() != configLength) {
                throw new IOException("Invalid config handoff");
            }
            byte[] bytes = configFile.readFully();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            // MessageDigest.isEqual compares the two digests in constant time.
            if (!MessageDigest.isEqual(configDigest, digest)) {
                throw new IOException("Invalid config digest");
            }
            return new String(bytes, StandardCharsets.UTF_8);
        } finally {
            // Runs on success and on failure, so each handoff can be read at most once.
            clearConfig(intent);
        }
    }

    private static final String ACTION_START = "cc.braravia.flutter_singbox.START";
    private static final String ACTION_STOP = "cc.braravia.flutter_singbox.STOP";
}
