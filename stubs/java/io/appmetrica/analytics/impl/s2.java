/*
 * Stand-in for part of the AppMetrica analytics SDK, which no registry serves: the owner of the app standby reading.
 */
package io.appmetrica.analytics.impl;

public final class s2 {
}
