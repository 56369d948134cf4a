/*
 * Stand-in for part of the AppMetrica analytics SDK, which no registry serves: a component that waits on the activation barrier; a(u5) marks its wait finished.
 */
package io.appmetrica.analytics.impl;

public final class U5 {
    public boolean waitFinished;

    public static void a(U5 u5) {
        u5.waitFinished = true;
    }
}
