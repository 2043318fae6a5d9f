/*
 * Stand-in for Firebase Auth (a sign-in service, not served here): accounts live in memory for the
 * whole process. Creating an account fails on a taken email or a password under 6 characters and
 * signs the new account in; signing in fails on an unknown email or a wrong password; the reset
 * mail fails for an unknown email. Nobody is ever verified by this class. Auth-state listeners are
 * called when added and on each sign-in or sign-out, later on the main looper, as the real client
 * delivers them; returned Tasks come from Tasks.forResult / Tasks.forException.
 *
 * Test hooks (for test code only, never called by the app):
 * - FirebaseAuth.resetForTests(): forgets every account, the signed-in user and the listeners,
 *   so Robolectric tests sharing one JVM start from nothing.
 * - FirebaseUser.setEmailVerifiedForTests(boolean): marks an account verified (or not), as if its
 *   owner had followed the verification link.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth instance = new FirebaseAuth();

    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private final Map<String, String> passwordsByEmail = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** Test hook: forgets all accounts, the signed-in user and the listeners. */
    public static void resetForTests() {
        instance.usersByEmail.clear();
        instance.passwordsByEmail.clear();
        instance.listeners.clear();
        instance.currentUser = null;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (usersByEmail.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        if (password.length() < 6) {
            return Tasks.forException(new Exception("The password must be 6 characters long or more."));
        }
        FirebaseUser user = new FirebaseUser(email);
        usersByEmail.put(email, user);
        passwordsByEmail.put(email, password);
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult(user));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = usersByEmail.get(email);
        if (user == null) {
            return Tasks.forException(new Exception("There is no user record corresponding to this email."));
        }
        if (!passwordsByEmail.get(email).equals(password)) {
            return Tasks.forException(new Exception("The password is invalid."));
        }
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult(user));
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!usersByEmail.containsKey(email)) {
            return Tasks.forException(new Exception("There is no user record corresponding to this email."));
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        setCurrentUser(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notifyLater(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void setCurrentUser(FirebaseUser user) {
        if (user == currentUser) return;
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            notifyLater(listener);
        }
    }

    // A listener removed before its turn is not called.
    private void notifyLater(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }
}
