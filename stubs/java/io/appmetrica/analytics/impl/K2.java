/*
 * Stand-in for part of the AppMetrica analytics SDK, which no registry serves: b reads the app's standby bucket from the UsageStatsManager it is given.
 */
package io.appmetrica.analytics.impl;

import android.app.usage.UsageStatsManager;

public final class K2 {

    public static Object b(s2 owner, UsageStatsManager usageStatsManager) {
        return usageStatsManager.getAppStandbyBucket();
    }
}
