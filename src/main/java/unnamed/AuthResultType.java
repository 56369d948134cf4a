/*
 * The kinds of authorization result.
 */
package unnamed;

public enum AuthResultType {
    AUTHORIZE_FAILURE
}
