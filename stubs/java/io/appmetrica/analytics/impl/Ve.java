/*
 * Stand-in for part of the AppMetrica analytics SDK, which no registry serves: a condition.
 */
package io.appmetrica.analytics.impl;

public interface Ve {
    boolean a();
}
