/*
 * Routes every listener and channel callback to behaviour picked by the integer kind, applied to
 * the untyped target given at construction. Each method casts target to the type its kind expects,
 * so pairing a kind with the wrong target fails with ClassCastException only when the callback
 * fires. Most branches just forward to another handler. The larger methods do real work: posting a
 * gzip-compressed JSON log batch over HTTP, committing IME content to a view, retrying a token
 * fetch after a FID conflict, and serving the VPN plugin's method channel and a device-type query.
 * Kind and target are final and never change.
 */
package unnamed;

import android.app.Activity;
import android.app.UiModeManager;
import android.app.usage.UsageStatsManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import cc.braravia.app.MainActivity;
import cc.braravia.flutter_singbox.SingboxVpnService;

import com.google.android.gms.tasks.Task;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.flutter.banner.BannerAdCommandHandlerProvider;
import com.yandex.mobile.ads.flutter.banner.BannerAdViewFactory;
import com.yandex.mobile.ads.flutter.common.AdLoaderCommandHandlerProvider;
import com.yandex.mobile.ads.flutter.common.AdLoaderCreator;

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable;
import io.appmetrica.analytics.coreapi.internal.servicecomponents.ActivationBarrierCallback;
import io.appmetrica.analytics.flutter.pigeon.Pigeon;
import io.appmetrica.analytics.impl.K2;
import io.appmetrica.analytics.impl.U5;
import io.appmetrica.analytics.impl.Ue;
import io.appmetrica.analytics.impl.Ve;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kotlin.Result;

import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchingCallback implements MethodCallListener, FailureListener, SuccessListener, TaskContinuation, CompletionListener, FunctionWithThrowable, ChannelMessageHandler, InitializationListener, ChannelReplyHandler, ActivationBarrierCallback, Ve, GuardedAction {
    // Selects which callback behaviour applies to the target object.
    public final int kind;
    /**
     * Receiver of the callback; its runtime type must match what the selected kind casts it to,
     * for example UploadScheduler in resetLogEventState or SingboxPlugin for kind 10 in
     * onMethodCall.
     */
    public final Object target;

    public DispatchingCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onWaitFinished() {
        U5.a((U5) this.target);
    }

    /**
     * Kind 25 hands the message to the config converter; every other kind goes to the initial deep
     * link holder, so an unexpected kind takes that path without any error.
     */
    @Override
    public final void sendReply(final Object message, final MessageReply reply) {
        switch (kind) {
            case 25:
                Pigeon.AppMetricaConfigConverterPigeon.a((Pigeon.AppMetricaConfigConverterPigeon) target, message, reply);
                return;
            default:
                Pigeon.InitialDeepLinkHolderPigeon.a((Pigeon.InitialDeepLinkHolderPigeon) target, message, reply);
                return;
        }
    }

    @Override
    public boolean a() {
        return io.appmetrica.analytics.impl.Ue.b((String[]) this.target);
    }

    @Override
    public Object apply(Object usageStatsManager) {
        return K2.b((io.appmetrica.analytics.impl.s2) this.target, (UsageStatsManager) usageStatsManager);
    }

    /**
     * Runs both statements in one transaction, so the dropped-event rows are cleared and the
     * upload time is advanced together; if either statement throws, endTransaction runs without
     * setTransactionSuccessful and both are rolled back. Returns null because the interface
     * requires a return value.
     */
    @Override
    public final Object resetLogEventState() {
        UploadScheduler scheduler = (UploadScheduler) this.target;
        EventStore eventStore = scheduler.eventStore;
        SQLiteDatabase database = eventStore.getDatabase();
        database.beginTransaction();
        try {
            database.compileStatement("DELETE FROM log_event_dropped").execute();
            // The clock reading is a long concatenated straight into the SQL text, so no quoting
            // is involved.
            database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventStore.clock.getTime()).execute();
            database.setTransactionSuccessful();
            return null;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Target is another DispatchingCallback whose own target is the KeyEventCallback, so the
     * handled flag is passed two levels down. A null reply or JSON without a readable handled
     * field is reported as false, and the JSON error is logged.
     */
    @Override
    public final void onKeyEventHandled(Object reply) {
        DispatchingCallback dispatchingCallback = (DispatchingCallback) this.target;
        boolean handled = false;
        if (reply != null) {
            try {
                handled = ((JSONObject) reply).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventCallback) dispatchingCallback.target).onHandled(handled);
    }

    /**
     * Sends one log batch as a gzip-compressed JSON POST and maps the outcome to a SendResponse:
     * 500 when the host can't be reached, 400 when encoding or writing the body fails, the status
     * plus the Location URL on a 301, 302 or 307, the status alone on any other non-200 code, and
     * on 200 the nextRequestMillis parsed from the response body.
     */
    public SendResponse postRequest(SendRequest sendRequest) throws IOException {
        TransportBackend backend = (TransportBackend) this.target;
        URL url = sendRequest.url;
        // INFO-level logging is done only when the tag is loggable at that level.
        String tag = Utils.getTag("CctTransportBackend");
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend.
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(backend.readTimeoutMillis);
        httpURLConnection.setDoOutput(true);
        // Redirects are not followed here; the redirect status and target URL are returned to the
        // caller instead.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        // The API key header is sent only when the request carries a key.
        String apiKey = sendRequest.apiKey;
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // Closing the gzip stream at the end of this block writes the compressed trailer before
        // the response is read; the body is complete only after that close.
        try (OutputStream outputStream = httpURLConnection.getOutputStream();
             GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(outputStream)) {
            DelegatingBuilder encoder = backend.encoder;
            LogBatch logBatch = sendRequest.batch;
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gZIPOutputStream));
            JsonEncoderConfig encoderConfig = (JsonEncoderConfig) encoder.delegate;
            JsonEncoderContext encoderContext = new JsonEncoderContext(bufferedWriter, encoderConfig.objectEncoders, encoderConfig.valueEncoders, encoderConfig.fallbackEncoder, encoderConfig.ignoreNullValues);
            // Serializes the batch with the configured object and value encoders, the fallback
            // encoder and the ignoreNullValues setting.
            encoderContext.add(logBatch);
            encoderContext.close();
            encoderContext.jsonWriter.flush();
        } catch (ConnectException | UnknownHostException e) {
            Utils.logError("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new SendResponse(500, null, 0L);
        } catch (EncodingException | IOException e) {
            Utils.logError("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new SendResponse(400, null, 0L);
        }
        // Reading the response code waits for the server's reply; the read timeout set above
        // applies to it.
        int responseCode = httpURLConnection.getResponseCode();
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Status Code: %d", responseCode));
        }
        Utils.logDebug("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
        Utils.logDebug("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"));
        // Example: a 307 answer yields SendResponse(307, URL built from the Location header, 0).
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            String headerField = httpURLConnection.getHeaderField("Location");
            return new SendResponse(responseCode, new URL(headerField), 0L);
        } else {
            if (responseCode != 200) {
                return new SendResponse(responseCode, null, 0L);
            }
            // The body is decompressed only when the response declares gzip in Content-Encoding;
            // otherwise the raw stream is parsed. Both streams are closed once parsing ends.
            try (InputStream inputStream = httpURLConnection.getInputStream();
                 InputStream responseStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding"))
                         ? new GZIPInputStream(inputStream)
                         : inputStream) {
                // Only this path reports a non-zero nextRequestMillis; every other outcome uses 0.
                long nextRequestMillis = LogResponseParser.parse(new BufferedReader(new InputStreamReader(responseStream))).nextRequestMillis;
                return new SendResponse(responseCode, null, nextRequestMillis);
            }
        }
    }

    /**
     * Bridges an IME content commit to the view's receive-content path. Returns true only when
     * performReceiveContent returns null, that is, when it hands nothing back.
     */
    public boolean onCommitContent(ContentInfoWrapper wrapper, int flags, Bundle bundle) {
        ContentView view = (ContentView) this.target;
        Bundle bundle2 = bundle;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // On API 25 and later, flag bit 1 asks for read permission first, and a failure there
            // refuses the commit with false. The unwrapped content info is then stored in a copy
            // of the extras, so the caller's Bundle is never modified and a null Bundle is
            // replaced by a new one.
            if ((flags & 1) != 0) {
                try {
                    wrapper.impl.requestPermission();
                } catch (Exception e) {
                    Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                    return false;
                }
                Parcelable parcelable = (Parcelable) wrapper.impl.unwrap();
                if (bundle == null) {
                    bundle2 = new Bundle();
                } else {
                    bundle2 = new Bundle(bundle);
                }
                bundle2.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
            }
        }
        ContentInfoImpl contentInfo = wrapper.impl;
        // The clip holds a single item, the content URI, under the content's description.
        ClipData clipData = new ClipData(contentInfo.getDescription(), new ClipData.Item(contentInfo.getContentUri()));
        ContentPayloadBuilder builder;
        // API 31 and later use DelegatingBuilder; older levels fill ContentPayloadBuilderCompat
        // directly. Both paths set the source to 2 and then get the same link URI and extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder = new DelegatingBuilder(clipData, 2);
        } else {
            ContentPayloadBuilderCompat compatBuilder = new ContentPayloadBuilderCompat();
            builder = compatBuilder;
            compatBuilder.clip = clipData;
            compatBuilder.source = 2;
        }
        builder.setLinkUri(contentInfo.getLinkUri());
        builder.setExtras(bundle2);
        return ViewCompatHelper.performReceiveContent(view, builder.build()) == null;
    }

    /**
     * Only when the task has failed and the failure message contains FID_ALREADY_USED: does this
     * delete the installation store file and return a fresh fetchToken task. Every other outcome,
     * including a failure whose message is null or empty, returns the original task unchanged.
     */
    @Override
    public final Object recoverFromFidConflict(Task task) {
        TokenRequester tokenRequester = (TokenRequester) this.target;
        if (!task.isSuccessful()) {
            Throwable exception = task.getException();
            if (exception != null && !TextUtils.isEmpty(exception.getMessage()) && exception.getMessage().contains("FID_ALREADY_USED:")) {
                Log.w("FirebaseMessaging", "FID_ALREADY_USED Detected. Retrying with FID cache clearing!");
                ((InstallationsImpl) tokenRequester.installations).installationStore.getFile().delete();
                return tokenRequester.fetchToken();
            }
        }
        return task;
    }

    /**
     * Turns the task outcome into a Kotlin Result: its result on success, otherwise a failure
     * wrapping its exception. When that is null a generic Unknown error exception is used, so the
     * callback never receives a failure without a cause.
     */
    @Override
    public void onComplete(Task task) {
        TaskResultCallback callback = (TaskResultCallback) this.target;
        if (task.isSuccessful()) {
            callback.invoke(Result.box_impl(Result.constructor_impl(task.getResult())));
            return;
        }
        Exception exception = task.getException();
        if (exception == null) exception = new Exception("Unknown error");
        callback.invoke(Result.box_impl(Result.constructor_impl(new Result.Failure(exception))));
    }

    /**
     * Kinds 14 and 16 report a failed Result holding an AuthError named after the operation. Kind
     * 15 and any other kind instead report a successful Result holding an AUTHORIZE_FAILURE
     * AuthResult with the exception message, so callers get that case as a value, not as an
     * exception.
     */
    @Override
    public void onFailure(Exception e) {
        AuthResultCallback callback = (AuthResultCallback) this.target;
        switch (kind) {
            case 14:
                String message = e.getMessage();
                AuthError authError = new AuthError("clearAuthorizationToken failed", message);
                callback.invoke(Result.box_impl(Result.constructor_impl(new Result.Failure(authError))));
                break;
            case 15:
            default:
                String message2 = e.getMessage();
                AuthResultType resultType = AuthResultType.AUTHORIZE_FAILURE;
                callback.invoke(Result.box_impl(Result.constructor_impl(new AuthResult(resultType, message2, null))));
                break;
            case 16:
                String message3 = e.getMessage();
                AuthError authError3 = new AuthError("revokeAccess failed", message3);
                callback.invoke(Result.box_impl(Result.constructor_impl(new Result.Failure(authError3))));
                break;
        }
    }

    /**
     * Kinds 0 and 1 forward ad commands, kind 10 serves the VPN plugin channel, and any other kind
     * treats target as MainActivity and answers only deviceType. Method names that aren't handled
     * go to finishOnMain.
     */
    @Override
    public final void onMethodCall(MethodCallInfo call, ResultCallback result) {
        // Callers must pass a MethodResultWrapper, since the result is cast to that class before
        // any branch runs.
        final MethodResultWrapper methodResultWrapper = (MethodResultWrapper) result;
        switch (kind) {
            case 0:
                AdLoaderCreator.b((AdLoaderCommandHandlerProvider) target, call, methodResultWrapper);
                break;
            case 1:
                BannerAdViewFactory.b((BannerAdCommandHandlerProvider) target, call, methodResultWrapper);
                break;
            case 10:
                SingboxPlugin plugin = (SingboxPlugin) target;
                switch (call.method) {
                    case "initializeSingbox":
                        methodResultWrapper.success(null);
                        break;
                    // Only config is required; remark, attemptId and the notification button name
                    // may be null and are passed on unchanged. The start is submitted to the
                    // plugin executor, so this call returns at once and the task receives the
                    // wrapper to answer later.
                    case "startSingbox":
                        final String remark = (String) call.argument("remark");
                        final String attemptId = (String) call.argument("attemptId");
                        final String config = (String) call.argument("config");
                        final String disconnectButtonName = (String) call.argument("notificationDisconnectButtonName");
                        if (config == null) {
                            methodResultWrapper.sendError("BAD_ARGS", "config is required", null);
                            break;
                        } else {
                            plugin.executor.submit(new StartSingboxTask(plugin, config, attemptId, remark, disconnectButtonName, methodResultWrapper));
                        }
                        break;
                    case "stopSingbox":
                        // The SingboxTask mode selects the operation: 0 here for stop, 2 for
                        // isRunning and 1 for getCoreVersion.
                        plugin.executor.submit(new SingboxTask(methodResultWrapper, 0));
                        break;
                    case "isRunning":
                        plugin.executor.submit(new SingboxTask(methodResultWrapper, 2));
                        break;
                    // Answered at once on the calling thread. A live service with an attemptId
                    // builds a fresh snapshot; otherwise the last cached snapshot is returned, and
                    // when there is none, a default list with a zero timer, zero counters,
                    // DISCONNECTED and false.
                    case "getStatus":
                        SingboxVpnService runningService = SingboxVpnService.activeService.get();
                        List< ? > statusSnapshot;
                        if (runningService != null && runningService.attemptId != null) {
                            statusSnapshot = runningService.buildStatusSnapshot();
                        } else {
                            List< ? > cached = SingboxVpnService.statusSnapshot;
                            statusSnapshot = (cached != null) ? cached : Arrays.asList(
                                    "00:00:00", null, null, "0", "0", "DISCONNECTED", null, false
                            );
                        }
                        methodResultWrapper.success(statusSnapshot);
                        break;
                    // The DelayTask constructor is chosen by argument order: (wrapper, config)
                    // here and (url, wrapper) for getConnectedServerDelay.
                    case "getServerDelay":
                        final String configDelay = (String) call.argument("config");
                        plugin.executor.submit(new DelayTask(methodResultWrapper, configDelay));
                        break;
                    case "getConnectedServerDelay":
                        final String urlDelay = (String) call.argument("url");
                        plugin.executor.submit(new DelayTask(urlDelay, methodResultWrapper));
                        break;
                    case "getCoreVersion":
                        plugin.executor.submit(new SingboxTask(methodResultWrapper, 1));
                        break;
                    case "requestPermission":
                        // The pending result lives in a single field, so only one permission
                        // request can be outstanding; a second call while it is set fails with
                        // VPN_BUSY.
                        if (plugin.pendingPermissionResult != null) {
                            methodResultWrapper.sendError("VPN_BUSY", "A permission request is already pending", null);
                            break;
                        }

                        Activity activity = plugin.activity;
                        if (activity == null) {
                            methodResultWrapper.sendError("NO_ACTIVITY", "Plugin not attached to an Activity", null);
                            break;
                        }

                        // On API 33 and later a missing notification permission is requested, but
                        // this flow does not wait for the answer and goes straight on to the VPN
                        // consent check.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU &&
                                PermissionCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS)
                                        != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                            PermissionCompat.requestPermissions(
                                    plugin.activity,
                                    new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                                    51970
                            );
                        }

                        // VpnService.prepare returns null when consent is already granted, and the
                        // call then succeeds with true at once. Otherwise the consent intent is
                        // launched and the wrapper is kept in pendingPermissionResult.
                        Intent intent = VpnService.prepare(plugin.activity);
                        if (intent == null) {
                            methodResultWrapper.success(true);
                            break;
                        }

                        MethodResultWrapper pendingResult = plugin.pendingPermissionResult = methodResultWrapper;
                        // If the consent activity can't be started, the stored result is cleared
                        // before PERMISSION_DENIED is sent, so later requests don't fail with
                        // VPN_BUSY.
                        try {
                            plugin.activity.startActivityForResult(intent, 51969);
                        } catch (RuntimeException ex) {
                            plugin.pendingPermissionResult = null;
                            pendingResult.sendError("PERMISSION_DENIED", "Unable to request VPN permission", null);
                        }
                        break;
                    default:
                        methodResultWrapper.finishOnMain();
                        break;
                }
                break;
            default:
                MainActivity mainActivity = (MainActivity) target;
                // Reports tv when the UI mode type is TV or the device has the leanback or
                // television feature; otherwise tablet when the smallest screen width is at least
                // 600dp, else smartphone. Example: a device with a 411dp smallest width and none
                // of those features yields smartphone.
                if (call.method.equals("deviceType")) {
                    UiModeManager uiModeManager = mainActivity.getSystemService(UiModeManager.class);
                    String deviceType = uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION || mainActivity.getPackageManager().hasSystemFeature("android.software.leanback") || mainActivity.getPackageManager().hasSystemFeature("android.hardware.type.television") ? "tv" : mainActivity.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "smartphone";
                    methodResultWrapper.success(deviceType);
                    break;
                } else {
                    methodResultWrapper.finishOnMain();
                    return;
                }
        }
    }

    /**
     * Passes the success value to the listener chosen by kind. Kinds 3, 4, 11, 13 and 15 call
     * invoke directly, kinds 5 to 7 go to the credential provider's success, response and state
     * handlers, and any other kind treats target as a ValueFunction.
     */
    @Override
    public final void onSuccess(Object obj) {
        switch (this.kind) {
            case 3:
                ((ResultListener) this.target).invoke(obj);
                break;
            case 4:
                ((ResultListener) this.target).invoke(obj);
                break;
            case 5:
                CredentialProviderPlayServicesImpl.$r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc((CredentialSuccessHandler) this.target, obj);
                break;
            case 6:
                CredentialProviderPlayServicesImpl.$r8$lambda$wBiSTxUbOhG0ep8ucfM6ivfiSz8((CredentialResponseHandler) this.target, obj);
                break;
            case 7:
                CredentialProviderPlayServicesImpl.$r8$lambda$NQbSk4pvJcM237tlhW3qXRMIF0Y((CredentialStateHandler) this.target, obj);
                break;
            case 11:
                ((ValueListener) this.target).invoke(obj);
                break;
            case 13:
                ((ValueConsumer) this.target).invoke(obj);
                break;
            case 15:
                ((ValueConsumer) this.target).invoke(obj);
                break;
            default:
                ((ValueFunction) this.target).invoke(obj);
                break;
        }
    }
}
