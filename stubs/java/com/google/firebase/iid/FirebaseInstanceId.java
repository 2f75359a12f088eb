// Stand-in for Firebase's FirebaseInstanceId (firebase-iid): push registration with Google cannot
// be had, so the token is made on the device (a random UUID) once and kept for the app's run.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private static String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            // Never null, unlike the library's getToken.
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
