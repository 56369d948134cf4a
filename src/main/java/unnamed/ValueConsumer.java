/*
 * Consumes a value that a task produced.
 */
package unnamed;

public interface ValueConsumer {
    void invoke(Object value);
}
