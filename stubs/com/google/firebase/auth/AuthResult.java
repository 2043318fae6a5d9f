/*
 * Stand-in for Firebase Auth's sign-in result (the service is not served here): the user that the
 * FirebaseAuth stand-in created or signed in.
 */
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
