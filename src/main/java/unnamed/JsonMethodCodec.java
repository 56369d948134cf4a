/*
 * The channels' codec, UTF-8 JSON: a call is {"method": ..., "args": ...}, a success envelope
 * [result] and an error envelope [code, message, details].
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMethodCodec {

    /**
     * The arguments are stored under "args" as given, next to the method name under "method".
     */
    public ByteBuffer encodeMethodCall(MethodCallInfo call) {
        Map<String, Object> json = new HashMap<>();
        json.put("method", call.method);
        json.put("args", call.arguments);
        return encode(new JSONObject(json));
    }

    /**
     * The buffer is read as UTF-8 from its current position; bad JSON or a missing "method"
     * becomes IllegalArgumentException, while a missing "args" gives null arguments.
     */
    public MethodCallInfo decodeMethodCall(ByteBuffer message) {
        try {
            JSONObject json = new JSONObject(StandardCharsets.UTF_8.decode(message).toString());
            return new MethodCallInfo(json.getString("method"), json.opt("args"));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid method call", e);
        }
    }

    /**
     * The result is wrapped in a one-element array, so a result of 5 is sent as [5].
     */
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode(new JSONArray(Collections.singletonList(result)));
    }

    /**
     * Always three elements in code, message, details order, for example ["E1","bad","x"].
     */
    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return encode(new JSONArray(Arrays.asList(code, message, details)));
    }

    /**
     * toString gives compact JSON text, whose UTF-8 bytes are wrapped without a copy, starting at
     * position 0.
     */
    private static ByteBuffer encode(Object json) {
        return ByteBuffer.wrap(json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
