/*
 * A failed authorization call: type names the call, the message tells why.
 */
package unnamed;

public final class AuthError extends Exception {
    public final String type;

    public AuthError(String type, String message) {
        super(message);
        this.type = type;
    }
}
