/*
 * Stand-in for the credential provider of Google Play services, a sign-in service: its three
 * callbacks hand the value to the given handler.
 */
package androidx.credentials.playservices;

import unnamed.CredentialResponseHandler;
import unnamed.CredentialStateHandler;
import unnamed.CredentialSuccessHandler;

public final class CredentialProviderPlayServicesImpl {

    public static void $r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc(CredentialSuccessHandler handler, Object value) {
        handler.invoke(value);
    }

    public static void $r8$lambda$wBiSTxUbOhG0ep8ucfM6ivfiSz8(CredentialResponseHandler handler, Object value) {
        handler.invoke(value);
    }

    public static void $r8$lambda$NQbSk4pvJcM237tlhW3qXRMIF0Y(CredentialStateHandler handler, Object value) {
        handler.invoke(value);
    }
}
