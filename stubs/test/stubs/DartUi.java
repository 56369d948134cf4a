/*
 * Stand-in for the app's Dart UI, which isn't in this repository, and for the phone around it. It
 * calls the app's channels through the engine as Dart does and reads the calls the app sends back;
 * it answers the VPN consent screen as the user would; and, as the phone does, it delivers each
 * service intent the app starts to SingboxVpnService (Robolectric starts none by itself) and
 * destroys the service once it has stopped itself.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cc.braravia.app.MainActivity;
import cc.braravia.flutter_singbox.SingboxVpnService;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.JsonMethodCodec;
import unnamed.MethodCallInfo;

public final class DartUi {
    public static final String DEVICE = "cc.braravia.app/device";
    public static final String VPN = "flutter_singbox";

    public final MainActivity activity;
    /** Each call the app sent to Dart, as "method [arguments]". */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public ServiceController<SingboxVpnService> service;
    /** Whether each event is printed as it arrives. */
    public boolean echo;
    private final JsonMethodCodec codec = new JsonMethodCodec();
    private int startId;

    public DartUi(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Sends a call with named arguments (name, value, ...); the answer is the reply envelope as
     * JSON text, or null for "not implemented".
     */
    public CompletableFuture<String> send(String channel, String method, Object... namedArguments) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < namedArguments.length; i += 2) arguments.put((String) namedArguments[i], namedArguments[i + 1]);
        CompletableFuture<String> answer = new CompletableFuture<>();
        ByteBuffer message = codec.encodeMethodCall(new MethodCallInfo(method, arguments));
        activity.engine.deliverFromDart(channel, message,
                reply -> answer.complete(reply == null ? null : StandardCharsets.UTF_8.decode(reply).toString()));
        return answer;
    }

    public String call(String channel, String method, Object... namedArguments) {
        return await(send(channel, method, namedArguments));
    }

    public String await(CompletableFuture<String> answer) {
        runUntil(answer::isDone);
        return answer.join();
    }

    /** Waits for the first event that contains text and returns it. */
    public String awaitEvent(String text) {
        runUntil(() -> events.stream().anyMatch(event -> event.contains(text)));
        return events.stream().filter(event -> event.contains(text)).findFirst().get();
    }

    /** Answers the consent screen that the app has started. */
    public void answerConsent(boolean accept) {
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (accept) ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(consent, accept ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /** Runs the main looper and the phone's part until the condition holds, for 15 s at most. */
    public void runUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (service == null) service = Robolectric.buildService(SingboxVpnService.class, intent).create();
                service.get().onStartCommand(intent, 0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idle();
            for (Map.Entry<String, ByteBuffer> sent; (sent = activity.engine.sentToDart.poll()) != null; ) {
                MethodCallInfo call = codec.decodeMethodCall(sent.getValue());
                events.add(call.method + " " + call.arguments);
                if (echo) System.out.println("   event " + call.method + " " + call.arguments);
            }
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
                continue;
            }
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("Dart waited in vain");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
