// Stand-in for Google's Firebase Cloud Messaging, which can't be had here. The device token is a
// random UUID made once per process. Topic subscriptions are accepted and complete at once; the
// host delivers pushes to the app's service itself, so no topic routing happens here.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return new Task<>(token, null);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return new Task<>(null, null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return new Task<>(null, null);
    }
}
