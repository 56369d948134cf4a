/*
 * Takes the encoded reply to a message from Dart; null means the method isn't implemented.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface ReplyHandler {
    void reply(ByteBuffer reply);
}
