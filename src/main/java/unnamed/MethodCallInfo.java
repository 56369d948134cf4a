/*
 * A method call on a channel: the method name and its arguments, a JSON object of named arguments
 * for calls from Dart.
 */
package unnamed;

import org.json.JSONObject;

public final class MethodCallInfo {
    public final String method;
    public final Object arguments;

    public MethodCallInfo(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * Returns the named argument, or null when it is absent or null.
     */
    public Object argument(String key) {
        if (!(arguments instanceof JSONObject) || ((JSONObject) arguments).isNull(key)) return null;
        return ((JSONObject) arguments).opt(key);
    }
}
