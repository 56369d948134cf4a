/*
 * Handles a credential provider's successful answer.
 */
package unnamed;

public interface CredentialSuccessHandler {
    void invoke(Object value);
}
