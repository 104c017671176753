package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config (no Firebase here): no values are fetched and the app sets
 * no defaults, so a key reads as the library's default, 0.
 */
public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public long getLong(String key) {
        return 0L;
    }
}
