/*
 * Exercises DispatchingCallback, which takes a kind number and a target object and reaches
 * different behaviour depending on both. The cases cover log-event storage and upload, received
 * content, messaging-token recovery, task outcomes, auth failures, key events, analytics and ad
 * channels. It also tests MethodResultWrapper kinds, FirebaseTokenRunnable modes and the offset
 * arithmetic of immutable sublists. Each test builds its collaborators directly and records what
 * the callbacks deliver in the shared list got before asserting on it. Channel replies are
 * captured as UTF-8 text instead of going to a Dart side.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.ClipDescription;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.view.inputmethod.InputContentInfo;

import com.android.internal.inputmethod.IInputContentUriToken;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpServer;
import com.yandex.mobile.ads.flutter.banner.BannerAdCommandHandlerProvider;
import com.yandex.mobile.ads.flutter.common.AdLoaderCommandHandlerProvider;

import io.appmetrica.analytics.flutter.pigeon.Pigeon;
import io.appmetrica.analytics.impl.U5;
import io.appmetrica.analytics.impl.s2;
import io.flutter.embedding.engine.FlutterEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kotlin.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallbacksTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the sink for every callback in a test. The list is instance state, so each test
     * method begins with it empty.
     */
    private final List<Object> got = new ArrayList<>();

    /** A kind-1 result whose encoded replies land in got as text. */
    private MethodResultWrapper replies() {
        // The handler's channel sits on a fresh engine and is never read by Dart. It only gives
        // the wrapper somewhere to reply through.
        IncomingMethodHandler handler = new IncomingMethodHandler(new MethodChannelImpl(new FlutterEngine(), "test"), null);
        // A null reply is recorded as null, which is how finishOnMain, meaning not implemented,
        // appears in methodResultWrapperKinds.
        return new MethodResultWrapper(handler, 1, (ReplyHandler) reply ->
                got.add(reply == null ? null : StandardCharsets.UTF_8.decode(reply).toString()));
    }

    @Test
    public void resetLogEventStateClearsDropsAndStampsTheClock() {
        // The clock reads from an array so the test can move time after the store has captured the
        // supplier.
        long[] now = {1000};
        EventStore store = new EventStore(context, () -> now[0]);
        SQLiteDatabase db = store.getDatabase();
        db.execSQL("INSERT INTO log_event_dropped VALUES (?, ?, ?)", new Object[]{"vpn", 1, 3});
        // Time moves from 1000 to 5000 before the reset. The stored 5000 proves the reset reads
        // the clock when it is called, not when the store was built.
        now[0] = 5000;
        // resetLogEventState returns null, empties log_event_dropped and stamps
        // last_metrics_upload_ms.
        assertNull(new DispatchingCallback(0, new UploadScheduler(store)).resetLogEventState());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "log_event_dropped"));
        assertEquals(5000, DatabaseUtils.longForQuery(db, "SELECT last_metrics_upload_ms FROM global_log_event_state", null));
    }

    @Test
    public void postRequestSendsGzippedJsonAndMapsEachAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The server records the un-gzipped request body together with the API key header.
            // getFirst gives null when no header was sent.
            got.add(new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8)
                    + " key=" + exchange.getRequestHeaders().getFirst("X-Goog-Api-Key"));
            // nextRequestWaitMillis arrives as the string "42", next to an unrelated field.
            // postRequest must parse it to 42 for both the gzipped and the plain answer.
            byte[] body = "{\"nextRequestWaitMillis\":\"42\",\"other\":[1]}".getBytes(StandardCharsets.UTF_8);
            switch (exchange.getRequestURI().getPath()) {
                case "/gzip":
                    // This case has no break: after compressing the body and setting
                    // Content-Encoding: gzip, it falls through to send it like /plain.
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                        out.write(body);
                    }
                    body = zipped.toByteArray();
                    exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                case "/plain":
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                    break;
                // A 307 with a Location header must come back as the redirectUrl.
                case "/moved":
                    exchange.getResponseHeaders().add("Location", "http://127.0.0.1/elsewhere");
                    exchange.sendResponseHeaders(307, -1);
                    break;
                default:
                    // Any other path, such as /down, gives 503. The response then has no redirect
                    // and a wait of 0.
                    exchange.sendResponseHeaders(503, -1);
            }
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Map<Class<?>, Function<Object, Object>> objects = new HashMap<>();
        // A LogBatch is encoded as the object {"logRequest": events}. A Duration is written
        // through toString, so 5 seconds becomes "PT5S". Any other type reaches the fallback,
        // which throws EncodingException.
        objects.put(LogBatch.class, batch -> Map.of("logRequest", ((LogBatch) batch).events));
        Map<Class<?>, Function<Object, String>> values = new HashMap<>();
        values.put(Duration.class, Object::toString);
        JsonEncoderConfig encoding = new JsonEncoderConfig(objects, values, value -> {
            throw new EncodingException("No encoder for " + value.getClass());
        }, true);
        // Kind 0 over a TransportBackend reaches postRequest. The backend carries a 5000 ms read
        // timeout.
        DispatchingCallback backend = new DispatchingCallback(0, new TransportBackend(new DelegatingBuilder(encoding), 5000));
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("source", "vpn");
        event.put("after", Duration.ofSeconds(5));
        event.put("code", null);
        LogBatch batch = new LogBatch(List.of(event));
        try {
            SendResponse zipped = backend.postRequest(new SendRequest(new URL(base + "/gzip"), "k1", batch));
            assertEquals(200, zipped.code);
            assertEquals(42, zipped.nextRequestMillis);
            // The event's null code entry is missing from the JSON, so this encoder config leaves
            // out null-valued fields. The api key k1 travels in the X-Goog-Api-Key header.
            assertEquals("{\"logRequest\":[{\"source\":\"vpn\",\"after\":\"PT5S\"}]} key=k1", got.get(0));
            SendResponse plain = backend.postRequest(new SendRequest(new URL(base + "/plain"), null, batch));
            assertEquals(42, plain.nextRequestMillis);
            // With a null apiKey no header is sent, so the server records key=null.
            assertTrue(((String) got.get(1)).endsWith(" key=null"));
            SendResponse moved = backend.postRequest(new SendRequest(new URL(base + "/moved"), null, batch));
            assertEquals(307, moved.code);
            assertEquals(new URL("http://127.0.0.1/elsewhere"), moved.redirectUrl);
            SendResponse failed = backend.postRequest(new SendRequest(new URL(base + "/down"), null, batch));
            assertEquals(503, failed.code);
            assertNull(failed.redirectUrl);
            assertEquals(0, failed.nextRequestMillis);
            // An event the encoder cannot encode makes postRequest answer 400 instead of throwing.
            assertEquals(400, backend.postRequest(new SendRequest(new URL(base + "/plain"), null,
                    new LogBatch(List.of(new Object())))).code);
        } finally {
            server.stop(0);
        }
        // The port is taken and released at once, so nothing listens there. The refused connection
        // comes back as code 500, not as an exception.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals(500, backend.postRequest(new SendRequest(new URL("http://127.0.0.1:" + closed + "/"), null, batch)).code);
    }

    @Test
    public void onCommitContentHandsTheContentToTheViewUnlessPermissionFails() {
        ContentView view = new ContentView(context);
        Uri image = Uri.parse("content://images/1");
        // The content carries an image URI, a png description and a link URI, which must all reach
        // the view.
        InputContentInfo info = new InputContentInfo(image, new ClipDescription("image", new String[]{"image/png"}),
                Uri.parse("https://example.test/1"));
        DispatchingCallback commit = new DispatchingCallback(0, view);
        // The flag value 1 asks for read permission on the URI before handing it on. With no token
        // set, that request succeeds and the view gets the content.
        assertTrue(commit.onCommitContent(new ContentInfoWrapper(new ContentInfoImpl(info)), 1, null));
        assertEquals(image, view.received.getClip().getItemAt(0).getUri());
        // Source 2 is ContentInfo.SOURCE_INPUT_METHOD, as content committed from an input method
        // must be tagged.
        assertEquals(2, view.received.getSource());
        assertEquals(Uri.parse("https://example.test/1"), view.received.getLinkUri());
        // The original InputContentInfo travels unchanged in the extras under this key.
        assertSame(info, view.received.getExtras().getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"));
        // The new token throws from take(), so the read-permission request fails on the next
        // commit.
        info.setUriToken(new IInputContentUriToken() {
            @Override
            public void take() throws RemoteException {
                throw new RemoteException("revoked");
            }

            @Override
            public void release() {
            }

            @Override
            public android.os.IBinder asBinder() {
                return null;
            }
        });
        // received is cleared first, so a null afterwards proves the failed commit delivered
        // nothing to the view.
        view.received = null;
        assertFalse(commit.onCommitContent(new ContentInfoWrapper(new ContentInfoImpl(info)), 1, null));
        assertNull(view.received);
    }

    @Test
    public void recoverFromFidConflictClearsTheIdOnlyForThatFailure() throws Exception {
        File idFile = new File(context.getCacheDir(), "installation-id");
        Files.writeString(idFile.toPath(), "old-id");
        DispatchingCallback recover = new DispatchingCallback(0, new TokenRequester(new InstallationsImpl(new InstallationStore(idFile))));
        PendingTask other = Utils.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        // A failure that is not a FID conflict comes back as the very same task, and the stored id
        // is left alone.
        assertSame(other, recover.recoverFromFidConflict(other));
        assertEquals("old-id", Files.readString(idFile.toPath()));
        // A failure whose message begins with FID_ALREADY_USED deletes the stored id. A new id is
        // written, and the token is fetched again under that new id.
        PendingTask retried = (PendingTask) recover.recoverFromFidConflict(Utils.forException(new IOException("FID_ALREADY_USED: x")));
        String newId = Files.readString(idFile.toPath());
        assertNotEquals("old-id", newId);
        // The retried task completes with "token:" plus the new id, as TokenRequester.fetchToken
        // builds it.
        assertEquals("token:" + newId, Utils.await(retried));
    }

    @Test
    public void onCompleteAndOnFailureReportResults() {
        TaskCompletion done = new TaskCompletion();
        done.setResult("v");
        DispatchingCallback complete = new DispatchingCallback(0, (TaskResultCallback) got::add);
        // onComplete wraps each outcome in a kotlin Result: a success value, a Failure holding the
        // task's exception, or, for an unfinished task, a Failure with the message "Unknown
        // error".
        complete.onComplete(done.task);
        IOException cause = new IOException("offline");
        complete.onComplete(Utils.forException(cause));
        complete.onComplete(new PendingTask());
        assertEquals("v", ((Result) got.get(0)).value);
        assertSame(cause, ((Result.Failure) ((Result) got.get(1)).value).exception);
        assertEquals("Unknown error", ((Result.Failure) ((Result) got.get(2)).value).exception.getMessage());
        got.clear();
        // The same failure reaches the same callback type in three different shapes. Kind 14 gives
        // a Failure of AuthError with type "clearAuthorizationToken failed". Kind 15 gives a
        // successful AuthResult of AUTHORIZE_FAILURE. Kind 16 gives a Failure typed "revokeAccess
        // failed".
        for (int kind : new int[]{14, 15, 16}) {
            new DispatchingCallback(kind, (AuthResultCallback) got::add).onFailure(new IllegalStateException("denied"));
        }
        AuthError cleared = (AuthError) ((Result.Failure) ((Result) got.get(0)).value).exception;
        assertEquals("clearAuthorizationToken failed", cleared.type);
        assertEquals("denied", cleared.getMessage());
        AuthResult authorize = (AuthResult) ((Result) got.get(1)).value;
        assertEquals(AuthResultType.AUTHORIZE_FAILURE, authorize.type);
        assertEquals("denied", authorize.message);
        assertEquals("revokeAccess failed", ((AuthError) ((Result.Failure) ((Result) got.get(2)).value).exception).type);
    }

    @Test
    public void onSuccessReachesEachKindsListener() {
        // Each kind routes onSuccess to a different listener type. The expected list follows call
        // order, so any kind that dropped or repeated its value would show up.
        new DispatchingCallback(3, (ResultListener) got::add).onSuccess("result");
        new DispatchingCallback(5, (CredentialSuccessHandler) got::add).onSuccess("success");
        new DispatchingCallback(6, (CredentialResponseHandler) got::add).onSuccess("response");
        new DispatchingCallback(7, (CredentialStateHandler) got::add).onSuccess("state");
        new DispatchingCallback(11, (ValueListener) got::add).onSuccess("listener");
        new DispatchingCallback(13, (ValueConsumer) got::add).onSuccess("consumer");
        new DispatchingCallback(30, (ValueFunction) got::add).onSuccess("function");
        assertEquals(List.of("result", "success", "response", "state", "listener", "consumer", "function"), got);
    }

    @Test
    public void onKeyEventHandledPassesTheFlagAndFalseForNoAnswer() throws Exception {
        // The outer kind 0 wraps a second kind 0 that holds the KeyEventCallback, and the flag is
        // passed through both.
        DispatchingCallback keys = new DispatchingCallback(0, new DispatchingCallback(0, (KeyEventCallback) got::add));
        keys.onKeyEventHandled(new JSONObject("{\"handled\":true}"));
        keys.onKeyEventHandled(new JSONObject("{\"handled\":false}"));
        // A missing handled key, or a null message, counts as not handled and gives false.
        keys.onKeyEventHandled(new JSONObject("{}"));
        keys.onKeyEventHandled(null);
        assertEquals(List.of(true, false, false, false), got);
    }

    @Test
    public void analyticsCallbacksReachTheSdk() throws Throwable {
        // Kind 25 replies with a one-element list of the message. Kind 24 replies with the
        // holder's deep link and ignores the null message.
        new DispatchingCallback(25, new Pigeon.AppMetricaConfigConverterPigeon()).sendReply("config", got::add);
        Pigeon.InitialDeepLinkHolderPigeon deepLinks = new Pigeon.InitialDeepLinkHolderPigeon();
        deepLinks.deepLink = "app://open";
        new DispatchingCallback(24, deepLinks).sendReply(null, got::add);
        assertEquals(List.of(List.of("config"), List.of("app://open")), got);
        U5 barrier = new U5();
        new DispatchingCallback(0, barrier).onWaitFinished();
        assertTrue(barrier.waitFinished);
        assertTrue(new DispatchingCallback(0, new String[]{"android.app.Activity"}).a());
        UsageStatsManager usage = context.getSystemService(UsageStatsManager.class);
        assertEquals(usage.getAppStandbyBucket(), new DispatchingCallback(0, new s2()).apply(usage));
    }

    @Test
    public void adCommandsReachTheAdSdkAndAreAnswered() {
        // Each provider records the command name it received, and every call is answered with a
        // null success, encoded as [null].
        AdLoaderCommandHandlerProvider loaders = new AdLoaderCommandHandlerProvider();
        BannerAdCommandHandlerProvider banners = new BannerAdCommandHandlerProvider();
        new DispatchingCallback(0, loaders).onMethodCall(new MethodCallInfo("loadAd", null), replies());
        new DispatchingCallback(1, banners).onMethodCall(new MethodCallInfo("showBanner", null), replies());
        assertEquals(List.of("loadAd"), loaders.commands);
        assertEquals(List.of("showBanner"), banners.commands);
        assertEquals(List.of("[null]", "[null]"), got);
    }

    @Test
    public void methodResultWrapperKinds() {
        // Built from another wrapper, the new wrapper posts every answer to the main looper.
        // Nothing reaches got until the looper is idled, and then the answers arrive in call
        // order.
        MethodResultWrapper onMain = new MethodResultWrapper(replies());
        onMain.success("x");
        onMain.sendError("E", "bad", 7);
        onMain.finishOnMain();
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // finishOnMain sends a null reply, which is recorded as null, the not-implemented answer.
        assertEquals(Arrays.asList("[\"x\"]", "[\"E\",\"bad\",7]", null), got);
        RestorationState state = new RestorationState();
        byte[] data = {1, 2};
        // Kind 2 writes its data into RestorationState only on success. An error leaves
        // pendingData null, and success stores the same array that was passed in.
        MethodResultWrapper restoration = new MethodResultWrapper(state, 2, data);
        restoration.sendError("E", "bad", null);
        assertNull(state.pendingData);
        restoration.success(null);
        assertSame(data, state.pendingData);
    }

    @Test
    public void firebaseTokenRunnableKinds() throws Exception {
        TaskCompletion token = new TaskCompletion();
        // Built with a MessagingPlugin, the runnable completes with a map holding the current
        // token.
        new FirebaseTokenRunnable(new MessagingPlugin(), token).run();
        String current = FirebaseMessaging.getInstance().blockingGetToken();
        assertEquals(Map.of("token", current), token.task.getResult());
        TaskCompletion deleted = new TaskCompletion();
        // Mode 2 deletes the token, so the next blocking fetch yields a different one. Mode 0
        // completes with null, and mode 3 completes with an empty map.
        new FirebaseTokenRunnable(deleted, 2).run();
        assertTrue(deleted.task.isSuccessful());
        assertNotEquals(current, FirebaseMessaging.getInstance().blockingGetToken());
        TaskCompletion none = new TaskCompletion();
        new FirebaseTokenRunnable(none, 0).run();
        assertTrue(none.task.isSuccessful());
        assertNull(none.task.getResult());
        TaskCompletion constants = new TaskCompletion();
        new FirebaseTokenRunnable(constants, 3).run();
        assertEquals(Map.of(), constants.task.getResult());
        // With the token API disabled, the task fails with an exception caused by
        // IllegalStateException. The finally block restores the static setting for other tests.
        FirebaseMessaging.getInstance().settings.tokenApiDisabled = true;
        try {
            TaskCompletion disabled = new TaskCompletion();
            new FirebaseTokenRunnable(new MessagingPlugin(), disabled).run();
            assertTrue(disabled.task.getException().getCause() instanceof IllegalStateException);
        } finally {
            FirebaseMessaging.getInstance().settings.tokenApiDisabled = false;
        }
    }

    @Test
    public void subListsShareTheRootArrayAtShiftedIndexes() {
        RegularImmutableList root =
                new RegularImmutableList("a", "b", "c", "d", "e", "f", "g", "h", "i", "j");
        // middle holds root indexes 2 to 7, c through h. inner takes its indexes 1 to 3, which are
        // root indexes 3 to 5, d e f. Both share the root's array.
        ImmutableListBase middle = root.subList(2, 8);
        ImmutableListBase inner = middle.subList(1, 4);
        assertEquals(List.of("d", "e", "f"), inner);
        assertSame(root.getArray(), inner.getArray());
        // The offset adds up through nesting, 2 + 1 = 3. The total size is offset plus length, 3 +
        // 3 = 6, the end index in the root array.
        assertEquals(3, inner.getOffsetSize());
        assertEquals(6, inner.getTotalSize());
        // The constructor takes a parent, an offset and a length. Here the offset is 2 + 3 = 5 and
        // the total is 5 + 4 = 9, so the list holds root indexes 5 to 8, f g h i.
        ImmutableListSubList example = new ImmutableListSubList(root.subList(2, 9), 3, 4);
        assertEquals(5, example.getOffsetSize());
        assertEquals(9, example.getTotalSize());
        assertArrayEquals(new Object[]{"f", "g", "h", "i"}, example.toArray());
        // Index 3 lies outside inner's own size of 3, even though the root array has an element
        // there.
        assertThrows(IndexOutOfBoundsException.class, () -> inner.get(3));
        // middle has size 6, so an end index of 7 is out of range.
        assertThrows(IndexOutOfBoundsException.class, () -> middle.subList(5, 7));
        assertThrows(IndexOutOfBoundsException.class, () -> new EmptyImmutableList().get(0));
    }
}
