/*
 * Wraps FirebaseAuth email-and-password operations and forwards each result to one of two callback
 * interfaces. onCreate must run before any other method: it is the only place that obtains the
 * FirebaseAuth instance, and it registers a state listener that reports the current user on every
 * change. onDestroy removes that listener again. Sign-in, sign-up, verification and reset complete
 * asynchronously and answer through SignInUpListener. Only the two-argument constructor sets that
 * listener, so an instance built with just a StateListener should be limited to getCurrentUser,
 * reload and signOut.
 */
package com.garvarex.saul.mundomanga3.lib.auth

import android.util.Log

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

class AuthUser: AuthUserI {
    private lateinit var stateListener: StateListener
    private lateinit var signInUpListener: SignInUpListener
    /**
     * Kept so that onDestroy removes the very instance onCreate registered; a newly built lambda
     * would not match it.
     */
    private lateinit var mAuthListener: FirebaseAuth.AuthStateListener
    private lateinit var auth: FirebaseAuth

    interface StateListener {
        fun onStateChanged(user: FirebaseUser?)
        fun onSignOut()
    }

    interface SignInUpListener {
        // Sign In
        fun onSignInSuccess(user: FirebaseUser?)
        fun onSignInFailed()

        // Sign Up
        fun onSignUpSuccess(user: FirebaseUser?)
        fun onSignUpFailed()

        // Email Verification
        fun onEmailVerificationSent(email: String?)
        fun onErrorSendingVerification()

        // Password Reset
        fun onResetEmailSent(email: String)
        fun onResetEmailFailed()
    }

    companion object {
        const val TAG = "auth_user"
    }

    constructor(stateListener: StateListener) {
        this.stateListener = stateListener
    }

    constructor(stateListener: StateListener, signInUpListener: SignInUpListener) {
        this.stateListener = stateListener
        this.signInUpListener = signInUpListener
    }

    override fun getCurrentUser(): FirebaseUser? = auth.currentUser

    override fun signInUser(email: String, password: String) {
        auth.signInWithEmailAndPassword(email, password)
            .addOnCompleteListener {
                Log.d(TAG, "signInWithEmail:onComplete:" + it.isSuccessful)
                if (!it.isSuccessful) {
                    Log.w(TAG, "signInWithEmail:failed" + it.exception)
                    signInUpListener.onSignInFailed()
                } else {
                    signInUpListener.onSignInSuccess(it.result?.user)
                }
            }
    }

    override fun createNewUser(email: String, password: String) {
        auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener {
            Log.d(TAG, "createUserWithEmail:onComplete:" + it.isSuccessful)
            if (!it.isSuccessful) {
                Log.d(TAG, "createUserWithEmail:onComplete:" + it.exception)
                signInUpListener.onSignUpFailed()
            } else {
                // Success reports auth.currentUser rather than the task result, which after
                // account creation is the new user, because Firebase signs it in.
                signInUpListener.onSignUpSuccess(auth.currentUser)
            }
        }
    }

    override fun sendEmailVerification() {
        Log.d(TAG, "started Verification")
        val user = auth.currentUser
        // With no signed-in user nothing is sent and neither verification callback fires.
        if (user != null) {
            user.sendEmailVerification().addOnCompleteListener {
                if (it.isSuccessful) {
                    Log.d(TAG, "Verification email sent to ${user.email}")
                    signInUpListener.onEmailVerificationSent(user.email)
                } else {
                    Log.e(TAG, "sendEmailVerification", it.exception)
                    signInUpListener.onErrorSendingVerification()
                }
            }
        }
    }

    override fun reload() {
        // With no signed-in user nothing happens. Otherwise the StateListener gets
        // auth.currentUser once the reload completes, whether or not it succeeded.
        auth.currentUser?.reload()?.addOnCompleteListener {
            stateListener.onStateChanged(auth.currentUser)
        }
    }

    override fun resetPassword(email: String) {
        auth.sendPasswordResetEmail(email).addOnCompleteListener {
            if (it.isSuccessful) {
                signInUpListener.onResetEmailSent(email)
            } else {
                signInUpListener.onResetEmailFailed()
            }
        }
    }

    /**
     * No callback is called here; the state listener registered in onCreate reports the resulting
     * null user.
     */
    override fun signOut() {
        auth.signOut()
    }

    override fun onCreate() {
        auth = FirebaseAuth.getInstance()
        auth.addAuthStateListener(createStateListener())
    }

    override fun onDestroy() {
        if (mAuthListener != null) {
            auth.removeAuthStateListener(mAuthListener)
        }
    }

    private fun createStateListener(): FirebaseAuth.AuthStateListener {
        mAuthListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            stateListener.onStateChanged(firebaseAuth.currentUser)
        }
        return mAuthListener
    }
}
