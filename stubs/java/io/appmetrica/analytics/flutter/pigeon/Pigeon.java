/*
 * Stand-in for part of the AppMetrica analytics SDK, which no registry serves: its Flutter plug-in's message handlers, each of which answers a message from Dart through its
 * MessageReply.
 */
package io.appmetrica.analytics.flutter.pigeon;

import java.util.Collections;

import unnamed.MessageReply;

public final class Pigeon {

    /** Turns the config that Dart sends into the SDK's own; replies with it as text. */
    public static final class AppMetricaConfigConverterPigeon {
        public static void a(AppMetricaConfigConverterPigeon pigeon, Object message, MessageReply reply) {
            reply.reply(Collections.singletonList(String.valueOf(message)));
        }
    }

    /** Holds the deep link that opened the app; replies with it. */
    public static final class InitialDeepLinkHolderPigeon {
        public String deepLink;

        public static void a(InitialDeepLinkHolderPigeon pigeon, Object message, MessageReply reply) {
            reply.reply(Collections.singletonList(pigeon.deepLink));
        }
    }
}
