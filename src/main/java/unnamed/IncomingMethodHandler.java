/*
 * Receives a channel's messages from Dart: decodes each call with the channel's codec and hands it to
 * the listener with a kind-1 MethodResultWrapper that encodes the answer into the reply.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class IncomingMethodHandler {
    public final MethodChannelImpl channel;
    public final MethodCallListener listener;

    public IncomingMethodHandler(MethodChannelImpl channel, MethodCallListener listener) {
        this.channel = channel;
        this.listener = listener;
    }

    public void onMessage(ByteBuffer message, ReplyHandler reply) {
        listener.onMethodCall(channel.codec.decodeMethodCall(message), new MethodResultWrapper(this, 1, reply));
    }
}
