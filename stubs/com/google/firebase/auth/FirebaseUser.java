// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth is not served here): the
// holder of the custom token that signed in.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String token;

    FirebaseUser(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "FirebaseUser{token length=" + token.length() + "}";
    }
}
