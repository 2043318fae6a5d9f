/*
 * Login and sign-up screen that forwards clicks to LoginViewModel and shows its LiveData outputs
 * as field errors, button texts, progress, toasts and dialogs. On creation it goes straight to
 * MainActivity when Firebase already has a signed-in user. It also gates the main button on
 * BaseApplication's flags: if showContent is already set the button is enabled at once. Otherwise
 * a one-second timer waits for showContentVarReceived, then either enables the button or leaves
 * for MainActivity. Besides the ViewModel, the timer is the only state held here, and onDestroy
 * cancels it.
 */
package com.garvarex.saul.mundomanga3.loginactivity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.firebase.auth.FirebaseAuth
import com.garvarex.saul.mundomanga3.BaseApplication
import com.garvarex.saul.mundomanga3.MainActivity
import com.garvarex.saul.mundomanga3.R
import com.garvarex.saul.mundomanga3.lib.MyAlertDialog
import com.garvarex.saul.mundomanga3.lib.utils.GeneralUtils

import kotlinx.android.synthetic.main.activity_login.*

import java.util.Timer
import java.util.TimerTask

class LoginActivity : AppCompatActivity() {

    private var contentFlagTimer: Timer? = null

    private lateinit var viewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it is in place before the layout is inflated.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // ViewModelProvider returns the same LoginViewModel across configuration changes, so the
        // sign-up/sign-in mode and the auth listeners survive rotation.
        viewModel =
            ViewModelProvider(this).get(LoginViewModel::class.java)


        // finish() inside this check does not return from onCreate, so the remaining setup still
        // runs on an activity that is already finishing.
        checkIfUserDetected()
        checkIfThisIsAnOldUser()
        setOberservers()
        setListeners()
    }

    private fun checkIfUserDetected(){
        if (FirebaseAuth.getInstance().currentUser != null)
            goToMainActivity()
    }

    /**
     * This method only ever enables the button; its starting state comes from the layout.
     */
    private fun checkIfThisIsAnOldUser() {
        if (BaseApplication.showContent)
            btnSignInUp.isEnabled = true
        else
            startTimer()
    }

    /**
     * Polls once per second, starting after one second. TimerTask runs off the main thread, so it
     * posts to a Handler created here on the main looper before touching views. Nothing happens
     * until showContentVarReceived is true; the flag's arrival, or else onDestroy, cancels the timer.
     */
    private fun startTimer(){
        val handler = Handler()
        val update = Runnable {
            if (BaseApplication.showContentVarReceived) {
                contentFlagTimer?.cancel()
                if (BaseApplication.showContent)
                    btnSignInUp.isEnabled = true
                else
                    goToMainActivity()
            }

        }

        contentFlagTimer = Timer()
        contentFlagTimer!!.schedule(object : TimerTask() {
            override fun run() {
                handler.post(update)
            }
        }, 1000, 1000)
    }

    /**
     * finish() removes this screen, so Back from MainActivity does not return to login.
     */
    private fun goToMainActivity(){
        startActivity(Intent(this, MainActivity::class.java))
        finish()

    }

    /**
     * LiveData redelivers its latest value to a newly attached observer, so after a rotation the
     * last error, toast or dialog is shown again.
     */
    private fun setOberservers() {
        viewModel.emailError.observe(this, Observer {
            // it is a string resource id posted by the ViewModel's validation. Requesting focus
            // moves the cursor to the failing field so its error is visible.
            etEmail.error = getString(it)
            etEmail.requestFocus()
        })

        viewModel.passwordError.observe(this, Observer {
            etPassword.error = getString(it)
            etPassword.requestFocus()
        })

        viewModel.screenTexts.observe(this, Observer {
            // first is the button text and second the link text, matching changeScreen's parameter
            // order.
            changeScreen(it.first, it.second)
        })

        viewModel.updateUI.observe(this, Observer {
            // The ViewModel posts true only when switching to sign-in mode, so the reset link
            // appears only there.
            tvResetPassword.visibility = if (it) View.VISIBLE else View.GONE
        })

        viewModel.toastMsg.observe(this, Observer {
            GeneralUtils.showToast(this, it)
        })

        viewModel.signInSuccess.observe(this, Observer {
            showConfirmationDialog(R.string.user_login_successful,
                getString(R.string.user_login_successful_wellcome, it), true)
        })

        viewModel.verificationSent.observe(this, Observer {
            showConfirmationDialog(
                R.string.confirm_email, getString(R.string.please_confirm_email, it), true
            )
        })

        viewModel.showProgress.observe(this, Observer {
            progressBar.visibility = if (it) View.VISIBLE else View.GONE
        })

        viewModel.resetPasswordSent.observe(this, Observer{
            showConfirmationDialog(
                R.string.dlg_reset_pwd_title, getString(R.string.dlg_reset_pwd_msg, it),
                false
            )
        })
    }

    /**
     * title is a string resource id; msg arrives already formatted with the email.
     */
    private fun showConfirmationDialog(title: Int, msg: String, openApp: Boolean) {
        val myAlertDialog = MyAlertDialog(
            this, title, msg
        )
        myAlertDialog.setPosBtn(
            R.string.ok,
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                // openApp is true for sign-in and verification and false for password reset.
                // finish() runs in every case, so the reset dialog closes this screen without
                // opening MainActivity.
                if (openApp)
                    startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        )

        myAlertDialog.show()
    }

    private fun setListeners() {
        btnSignInUp.setOnClickListener {
            Log.d("LoginActivity", "on click")
            // Raw field text is passed on; all validation happens in the ViewModel.
            viewModel.btnLoginPressed(etEmail.text.toString(), etPassword.text.toString())
        }
        tvSignInUp.setOnClickListener {
            viewModel.tvSignInUpPressed()
        }

        tvResetPassword.setOnClickListener {
            // Only the email is read here; the ViewModel validates it against a dummy password.
            viewModel.tvResetPasswordPressed(etEmail.text.toString())
        }

    }

    private fun changeScreen(idTxtButton: Int, idTxtTextView: Int) {
        tvSignInUp.setText(idTxtTextView)
        btnSignInUp.setText(idTxtButton)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the background ticks that would otherwise keep posting to a destroyed
        // activity.
        if(contentFlagTimer != null)
            contentFlagTimer!!.cancel()
    }

}
