/*
 * Handles a message from Dart on a basic message channel and answers through the reply.
 */
package unnamed;

public interface ChannelMessageHandler {
    void sendReply(Object message, MessageReply reply);
}
