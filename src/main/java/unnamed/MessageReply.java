/*
 * Takes the answer to a basic message from Dart.
 */
package unnamed;

public interface MessageReply {
    void reply(Object reply);
}
