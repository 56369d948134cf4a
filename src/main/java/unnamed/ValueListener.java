/*
 * Takes a value that a task produced.
 */
package unnamed;

public interface ValueListener {
    void invoke(Object value);
}
