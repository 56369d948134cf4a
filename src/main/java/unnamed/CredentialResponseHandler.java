/*
 * Handles a credential provider's response.
 */
package unnamed;

public interface CredentialResponseHandler {
    void invoke(Object value);
}
