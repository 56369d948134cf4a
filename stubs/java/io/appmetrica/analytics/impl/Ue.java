/*
 * Stand-in for part of the AppMetrica analytics SDK, which no registry serves: b(classNames) tells whether every named class is present.
 */
package io.appmetrica.analytics.impl;

public final class Ue {

    public static boolean b(String[] classNames) {
        for (String className : classNames) {
            try {
                Class.forName(className);
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return true;
    }
}
