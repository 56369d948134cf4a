/*
 * Stand-in for part of the AppMetrica analytics SDK, which no registry serves: a function that may throw.
 */
package io.appmetrica.analytics.coreapi.internal.backport;

public interface FunctionWithThrowable {
    Object apply(Object input) throws Throwable;
}
