/*
 * Stand-in for Firebase Cloud Messaging, Google's messaging service, which can't be reached here:
 * one instance that holds this device's token, made on first use; deleteToken() deletes it.
 * settings.isTokenApiDisabled() tells whether fetching the token this way is disabled.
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

    public final Settings settings = new Settings();
    public final Executor initExecutor = Executors.newSingleThreadExecutor();
    private String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized String blockingGetToken() throws IOException {
        if (token == null) token = UUID.randomUUID().toString();
        return token;
    }

    public PendingTask deleteToken() {
        synchronized (this) {
            token = null;
        }
        TaskCompletion completion = new TaskCompletion();
        completion.setResult(null);
        return completion.task;
    }

    public static final class Settings {
        public volatile boolean tokenApiDisabled;

        public boolean isTokenApiDisabled() {
            return tokenApiDisabled;
        }
    }
}
