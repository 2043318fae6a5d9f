/*
 * Runs the login screen's logic. It validates typed credentials, drives AuthUser for sign-up,
 * sign-in, email verification and password reset, and turns each asynchronous callback into a
 * LiveData value the activity observes. showSignUpScreen decides whether the main button creates
 * an account or signs in. Sign-up is a chain: createNewUser, then onSignUpSuccess registers the
 * user through MyFirestoreHelper, then onSuccessRegisteringUser sends the verification email, and
 * the verification callbacks clear the progress flag. Every update uses postValue, so callbacks
 * may arrive on any thread.
 */
package com.garvarex.saul.mundomanga3.loginactivity

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.auth.FirebaseUser
import com.garvarex.saul.mundomanga3.R
import com.garvarex.saul.mundomanga3.lib.MyFirestoreHelper
import com.garvarex.saul.mundomanga3.lib.auth.AuthUser
import com.garvarex.saul.mundomanga3.lib.auth.AuthUserI
import com.garvarex.saul.mundomanga3.lib.entities.UserEntity

class LoginViewModel: ViewModel(),
    AuthUser.StateListener,
    AuthUser.SignInUpListener, MyFirestoreHelper.UserRegisterListener {


    /**
     * This ViewModel is both listeners for AuthUser. onCreate in init and onDestroy in onCleared
     * tie AuthUser's lifetime to the ViewModel's.
     */
    private var authUser: AuthUserI = AuthUser(this, this)

    /**
     * true means create-account mode. No initial screenTexts value is posted, so the texts start
     * as the layout sets them.
     */
    private var showSignUpScreen: Boolean = true

    private val _emailError = MutableLiveData<Int>()
    private val _passwordError = MutableLiveData<Int>()
    private val _screenTexts = MutableLiveData<Pair<Int, Int>>()
    private val _updateUI = MutableLiveData<Boolean>()
    private val _toastMsg = MutableLiveData<Int>()
    private val _signInSuccess = MutableLiveData<String>()
    private val _verificationSent = MutableLiveData<String>()
    private val _resetPasswordSent = MutableLiveData<String>()
    private val _showProgress = MutableLiveData<Boolean>()

    val emailError: LiveData<Int> get() = _emailError
    val passwordError: LiveData<Int> get() = _passwordError
    val screenTexts: LiveData<Pair<Int, Int>> get() = _screenTexts
    val updateUI: LiveData<Boolean> get() = _updateUI
    val toastMsg: LiveData<Int> get() = _toastMsg
    val signInSuccess: LiveData<String> get() = _signInSuccess
    val verificationSent: LiveData<String> get() = _verificationSent
    val resetPasswordSent: LiveData<String> get() = _resetPasswordSent
    val showProgress: LiveData<Boolean> get() = _showProgress


    init {
        authUser.onCreate()
    }

    fun btnLoginPressed(email: String, password: String) {
        if (!areCredentialsOK(email, password)) return
        // Progress is shown only after validation passes, so a rejected form never shows the
        // spinner.
        _showProgress.postValue(true)
        if (showSignUpScreen)
            authUser.createNewUser(email, password)
        else
            authUser.signInUser(email, password)

    }

    fun tvSignInUpPressed() {
        showSignUpScreen = !showSignUpScreen
        if (showSignUpScreen) {
            // The Pair is (button text, link text): in sign-up mode the button reads
            // create_account and the link offers sign_in_free.
            _screenTexts.postValue(Pair(R.string.create_account, R.string.sign_in_free))
            _updateUI.postValue(false)
        } else {
            _screenTexts.postValue(Pair(R.string.action_sign_in, R.string.sign_up_free))
            _updateUI.postValue(true)
        }
    }

    fun tvResetPasswordPressed(email: String) {
        // The placeholder is long enough to pass the password rule, so only the email check can
        // fail.
        if (!areCredentialsOK(email, "lalalalalalal")) return
        _showProgress.postValue(true)
        authUser.resetPassword(email)
    }

    private fun areCredentialsOK(email: String, password: String): Boolean {
        if (!email.contains('@') || email.length < 6) {
            _emailError.postValue(R.string.error_invalid_email)
            return false
        }

        if (password.length < 6) {
            _passwordError.postValue(R.string.error_invalid_password)
            return false
        }

        return true
    }

    override fun onCleared() {
        super.onCleared()
        // Releases AuthUser when the ViewModel is discarded.
        authUser.onDestroy()
        Log.d("Viewmodel", "l000")
    }


    override fun onStateChanged(currentUser: FirebaseUser?) {
        //nothing here
    }

    override fun onSignOut() {
        //nothing here
    }

    //single signOnListener
    override fun onSignUpFailed() {
        _showProgress.postValue(false)
        _toastMsg.postValue(R.string.error_in_signup)
    }

    //single signOnListener
    override fun onSignInFailed() {
        _showProgress.postValue(false)
        _toastMsg.postValue(R.string.error_incorrect_email_password)
    }

    //singe signOnListener
    //after registering a new account to fireAuth, register it to Firestore
    override fun onSignUpSuccess(currentUser: FirebaseUser?) {
        // The Firestore record is built from the new user's email and uid. The outcome returns
        // through onSuccessRegisteringUser or onFailureRegisteringUser on this ViewModel.
        if (currentUser != null) {
            val userEntity = UserEntity(currentUser.email, currentUser.uid)
            MyFirestoreHelper().registerNewUser(userEntity, this)
        }

    }

    //register user to firestore
    //when success, send verification
    override fun onSuccessRegisteringUser() {
        // Progress stays shown here because the chain continues with sending the verification
        // email.
        _toastMsg.postValue(R.string.success_creating_acount)
        authUser.sendEmailVerification()
    }

    override fun onFailureRegisteringUser() {
        _showProgress.postValue(false)
        _toastMsg.postValue(R.string.error_in_signup)
    }

    //singe signOnListener
    override fun onSignInSuccess(currentUser: FirebaseUser?) {
        _showProgress.postValue(false)
        if (currentUser != null)
            // The email becomes the format argument of the welcome dialog text.
            _signInSuccess.postValue(currentUser.email)

    }

    //singe signOnListener
    override fun onEmailVerificationSent(email: String?) {
        _showProgress.postValue(false)
        if (email != null)
            _verificationSent.postValue(email)

    }

    //singe signOnListener
    override fun onErrorSendingVerification() {
        _showProgress.postValue(false)
        _toastMsg.postValue(R.string.error_sending_verification)
    }

    override fun onResetEmailSent(email: String) {
        _showProgress.postValue(false)
        // The email is passed on to fill the reset dialog's message.
        _resetPasswordSent.postValue(email)
    }

    override fun onResetEmailFailed() {
        _showProgress.postValue(false)
        _toastMsg.postValue(R.string.error_try_again_later)
    }
}
