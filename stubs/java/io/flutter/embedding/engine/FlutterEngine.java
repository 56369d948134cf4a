/*
 * Stand-in for the Flutter engine, the host program that runs the Dart UI and that no registry
 * serves. It keeps each channel's handler, delivers a message from Dart to it with the handler of
 * its reply, and queues what the platform sends to Dart so that the Dart side can read it.
 */
package io.flutter.embedding.engine;

import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import unnamed.IncomingMethodHandler;
import unnamed.ReplyHandler;

public final class FlutterEngine {
    public final Map<String, IncomingMethodHandler> handlers = new ConcurrentHashMap<>();
    /** Channel and message of everything sent to Dart, oldest first. */
    public final BlockingQueue<Map.Entry<String, ByteBuffer>> sentToDart = new LinkedBlockingQueue<>();

    public void setMessageHandler(String channel, IncomingMethodHandler handler) {
        handlers.put(channel, handler);
    }

    /** Delivers a message from Dart; a channel with no handler replies null. */
    public void deliverFromDart(String channel, ByteBuffer message, ReplyHandler reply) {
        IncomingMethodHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    public void send(String channel, ByteBuffer message) {
        sentToDart.add(new AbstractMap.SimpleImmutableEntry<>(channel, message));
    }
}
