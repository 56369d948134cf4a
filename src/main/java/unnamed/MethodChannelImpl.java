/*
 * A named method channel on the engine: calls from Dart reach the listener given to
 * setMethodCallHandler, and invokeMethod sends a call to Dart, both encoded with codec.
 */
package unnamed;

import io.flutter.embedding.engine.FlutterEngine;

public final class MethodChannelImpl {
    public final FlutterEngine engine;
    public final String name;
    public final JsonMethodCodec codec = new JsonMethodCodec();

    public MethodChannelImpl(FlutterEngine engine, String name) {
        this.engine = engine;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallListener listener) {
        engine.setMessageHandler(name, new IncomingMethodHandler(this, listener));
    }

    public void invokeMethod(String method, Object arguments) {
        engine.send(name, codec.encodeMethodCall(new MethodCallInfo(method, arguments)));
    }
}
