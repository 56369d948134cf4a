/*
 * The map that plug-in answers are sent in.
 */
package unnamed;

import java.util.HashMap;

public final class CompactMap extends HashMap<Object, Object> {

    public CompactMap(int capacity) {
        super(capacity);
    }
}
