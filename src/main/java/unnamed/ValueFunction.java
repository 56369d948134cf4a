/*
 * Takes the value of any other successful task.
 */
package unnamed;

public interface ValueFunction {
    Object invoke(Object value);
}
