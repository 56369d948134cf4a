/*
 * Takes Dart's reply to a key event sent on the key-event channel.
 */
package unnamed;

public interface ChannelReplyHandler {
    void onKeyEventHandled(Object reply);
}
