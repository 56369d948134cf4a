/*
 * Takes a task's successful result.
 */
package unnamed;

public interface ResultListener {
    void invoke(Object result);
}
