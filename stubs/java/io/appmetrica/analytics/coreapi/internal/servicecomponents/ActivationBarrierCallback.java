/*
 * Stand-in for part of the AppMetrica analytics SDK, which no registry serves: called when the activation barrier's wait is over.
 */
package io.appmetrica.analytics.coreapi.internal.servicecomponents;

public interface ActivationBarrierCallback {
    void onWaitFinished();
}
