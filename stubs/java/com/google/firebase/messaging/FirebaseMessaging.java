/*
 * Stand-in for Firebase Cloud Messaging, a messaging service that no registry serves: one instance
 * that holds this device's token, made on first use; b() deletes it. d.i() tells whether fetching
 * the token this way is disabled.
 */
package com.google.firebase.messaging;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.PendingTask;
import unnamed.TaskCompletion;

public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public final Settings d = new Settings();
    public final Executor g = Executors.newSingleThreadExecutor();
    private String token;

    public static FirebaseMessaging d() {
        return instance;
    }

    public synchronized String blockingGetToken() throws IOException {
        if (token == null) token = UUID.randomUUID().toString();
        return token;
    }

    public PendingTask b() {
        synchronized (this) {
            token = null;
        }
        TaskCompletion completion = new TaskCompletion();
        completion.setResult(null);
        return completion.task;
    }

    public static final class Settings {
        public volatile boolean tokenApiDisabled;

        public boolean i() {
            return tokenApiDisabled;
        }
    }
}
