/*
 * Handles a credential provider's state after a call.
 */
package unnamed;

public interface CredentialStateHandler {
    void invoke(Object value);
}
