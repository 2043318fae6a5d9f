/*
 * Robolectric tests of LoginActivity's sign-up, sign-in and password-reset flows, with Firebase
 * state reset through TestData before each test. A test may create an account first, then calls
 * launch, types into the email and password fields with press, and reads the outcome from field
 * errors, toasts, the confirmation dialog and the next started activity. TestData.idle follows
 * each action so posted callbacks run before the asserts. The content flags in BaseApplication and
 * a one-second timer decide when the button is enabled or when MainActivity starts.
 */
package com.garvarex.saul.mundomanga3.loginactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garvarex.saul.mundomanga3.BaseApplication;
import com.garvarex.saul.mundomanga3.MainActivity;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.TestData;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

/** Sign-up and sign-in: account creation, sign-in, password reset and the start of LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Stays null if launch never ran, hence the null check in tearDown.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void setUp() {
        TestData.reset();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    private void launch() {
        // setup() takes the activity through create, start and resume; idle then runs what those
        // callbacks queued.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        TestData.idle();
    }

    /** Lets the activity's one-second Timer fire and runs what it posted, until done holds (at most six seconds). */
    private static void waitForTimer(BooleanSupplier done) throws InterruptedException {
        // Sixty rounds of 100 ms give the six-second limit. The real sleep lets the timer thread
        // fire, and idle runs what it posted to the main thread.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            TestData.idle();
        }
    }

    private void press(String email, String password) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnSignInUp).performClick();
        TestData.idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void createAccount(String email, String password) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        // Signing out leaves the account in place but no current user, so launch stays on the
        // login screen instead of going straight to MainActivity.
        FirebaseAuth.getInstance().signOut();
        TestData.idle();
    }

    /** Asserts the latest dialog's title and message, taps OK and returns the next started activity. */
    private Intent confirmDialog(int title, String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(title), text(dialog, R.id.alertTitle));
        assertEquals(message, text(dialog, android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestData.idle();
        // OK closes the login screen; getNextStartedActivity then returns null when nothing was
        // started, which resetPassword asserts.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signUpCreatesTheAccountAndItsRecord() throws Exception {
        // With both flags false the button starts disabled; setting them true lets the timer
        // enable it within the wait.
        BaseApplication.showContent = false;
        BaseApplication.showContentVarReceived = false;
        launch();
        Button button = activity.findViewById(R.id.btnSignInUp);
        assertFalse(button.isEnabled());
        BaseApplication.showContent = true;
        BaseApplication.showContentVarReceived = true;
        waitForTimer(button::isEnabled);
        assertTrue(button.isEnabled());

        press("nuevo@correo.com", "secreto1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The record is stored under users/ followed by the new uid.
        DocumentSnapshot record = TestData.doc("users/" + uid).get().getResult();
        Map<String, Object> data = record.getData();
        assertEquals("nuevo@correo.com", data.get("email"));
        assertEquals(uid, data.get("uid"));
        assertEquals(false, data.get("emailConfirmed"));
        assertEquals(false, data.get("paid"));
        Intent next = confirmDialog(R.string.confirm_email,
                activity.getString(R.string.please_confirm_email, "nuevo@correo.com"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void contentFlagFalseGoesOnToMainActivity() throws Exception {
        // With showContent false nothing starts at launch; the timer later starts MainActivity.
        BaseApplication.showContent = false;
        launch();
        // getNextStartedActivity removes what it returns, so the wait below only peeks and leaves
        // the intent for the final assert.
        assertNull(shadowOf(activity).getNextStartedActivity());
        waitForTimer(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpErrors() {
        createAccount("usado@correo.com", "secreto1");
        launch();
        EditText email = activity.findViewById(R.id.etEmail);
        EditText password = activity.findViewById(R.id.etPassword);

        // A malformed email sets only the email error.
        press("malcorreo.com", "secreto1");
        assertEquals(activity.getString(R.string.error_invalid_email), String.valueOf(email.getError()));
        assertNull(password.getError());

        // "corta" is rejected as a password, and no user ends up signed in.
        press("bien@correo.com", "corta");
        assertEquals(activity.getString(R.string.error_invalid_password), String.valueOf(password.getError()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // An email already in use shows a toast and opens no dialog.
        press("usado@correo.com", "secreto1");
        assertEquals(activity.getString(R.string.error_in_signup), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void signInSwitchesTheScreenAndWelcomesTheUser() {
        createAccount("lector@correo.com", "secreto1");
        launch();
        TextView link = activity.findViewById(R.id.tvSignInUp);
        Button button = activity.findViewById(R.id.btnSignInUp);
        // The link switches to sign-in: the button and link texts swap and the reset-password link
        // appears. Tapping it again at the end switches back and hides that link.
        link.performClick();
        TestData.idle();
        assertEquals(activity.getString(R.string.action_sign_in), button.getText().toString());
        assertEquals(activity.getString(R.string.sign_up_free), link.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvResetPassword).getVisibility());

        // A wrong password only shows a toast.
        press("lector@correo.com", "otraclave");
        assertEquals(activity.getString(R.string.error_incorrect_email_password), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        press("lector@correo.com", "secreto1");
        Intent next = confirmDialog(R.string.user_login_successful,
                activity.getString(R.string.user_login_successful_wellcome, "lector@correo.com"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        link.performClick();
        TestData.idle();
        assertEquals(activity.getString(R.string.create_account), button.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tvResetPassword).getVisibility());
    }

    @Test
    public void resetPassword() {
        createAccount("lector@correo.com", "secreto1");
        launch();
        activity.findViewById(R.id.tvSignInUp).performClick();
        EditText email = activity.findViewById(R.id.etEmail);

        // Resetting for an unknown email shows the try-again toast and no dialog.
        email.setText("nadie@correo.com");
        activity.findViewById(R.id.tvResetPassword).performClick();
        TestData.idle();
        assertEquals(activity.getString(R.string.error_try_again_later), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        email.setText("lector@correo.com");
        activity.findViewById(R.id.tvResetPassword).performClick();
        TestData.idle();
        // A successful reset shows its dialog and finishes the activity without starting another
        // one.
        assertNull(confirmDialog(R.string.dlg_reset_pwd_title,
                activity.getString(R.string.dlg_reset_pwd_msg, "lector@correo.com")));
    }

    @Test
    public void signedInUserGoesStraightToMainActivity() {
        // Without signOut the new account stays signed in, so launch finishes at once and forwards
        // to MainActivity.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("lector@correo.com", "secreto1");
        launch();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
