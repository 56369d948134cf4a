/*
 * The log events of one upload.
 */
package unnamed;

import java.util.List;

public final class LogBatch {
    public final List<Object> events;

    public LogBatch(List<Object> events) {
        this.events = events;
    }
}
