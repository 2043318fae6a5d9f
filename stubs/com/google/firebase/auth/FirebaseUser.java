/*
 * Stand-in for Firebase Auth's signed-in user (the service is not served here): an account of the
 * in-memory FirebaseAuth stand-in with its email, a generated unique uid and a verified flag that
 * starts false. sendEmailVerification() and reload() succeed and change nothing: only the test
 * hook setEmailVerifiedForTests (test code only) marks an account verified.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {

    private final String email;
    private final String uid = UUID.randomUUID().toString().replace("-", "");
    private boolean emailVerified;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getUid() {
        return uid;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }

    public Task<Void> reload() {
        return Tasks.forResult(null);
    }

    /** Test hook: marks this account verified (or not), as following the mailed link would. */
    public void setEmailVerifiedForTests(boolean verified) {
        emailVerified = verified;
    }
}
