/*
 * An authorization result reported as a value: its type, message and data.
 */
package unnamed;

public final class AuthResult {
    public final AuthResultType type;
    public final String message;
    public final Object data;

    public AuthResult(AuthResultType type, String message, Object data) {
        this.type = type;
        this.message = message;
        this.data = data;
    }
}
