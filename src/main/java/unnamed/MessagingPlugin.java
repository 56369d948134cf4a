/*
 * The messaging plug-in that asks FirebaseTokenRunnable for the token.
 */
package unnamed;

public final class MessagingPlugin {
}
