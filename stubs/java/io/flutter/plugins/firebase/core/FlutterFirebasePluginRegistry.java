/*
 * Stand-in for the Firebase plug-ins' registry, part of a messaging service that no registry
 * serves: a(completion) completes with the registered plug-ins' constants, none here.
 */
package io.flutter.plugins.firebase.core;

import java.util.HashMap;

import unnamed.TaskCompletion;

public final class FlutterFirebasePluginRegistry {

    public static void a(TaskCompletion completion) {
        completion.setResult(new HashMap<String, Object>());
    }
}
