/*
 * Takes the outcome of an authorization call as a kotlin.Result.
 */
package unnamed;

public interface AuthResultCallback {
    void invoke(Object result);
}
