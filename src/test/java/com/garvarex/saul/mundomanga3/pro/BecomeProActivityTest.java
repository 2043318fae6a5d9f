/*
 * Robolectric tests of BecomeProActivity that reuse the dialog, click and mail helpers from
 * MainActivityTest. setUp resets TestData and writes the general/content document, whose payLink
 * the buy dialog opens. A free user goes through buying and then confirming the purchase.
 * Confirming needs a signed-in account and a non-blank email before a mail to the contact address
 * is started. A pro user sees the pro intro with both purchase buttons hidden.
 */
package com.garvarex.saul.mundomanga3.pro;

import static com.garvarex.saul.mundomanga3.MainActivityTest.click;
import static com.garvarex.saul.mundomanga3.MainActivityTest.dialog;
import static com.garvarex.saul.mundomanga3.MainActivityTest.mail;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garvarex.saul.mundomanga3.BaseApplication;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.TestData;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BecomeProActivityTest {

    private BecomeProActivity activity;

    @Before
    public void setUp() {
        TestData.reset();
        TestData.set("general/content", "showContent_v_21", true, "packageName", "com.garvarex.saul.mundomanga3",
                "latestVersion", 21.0, "payLink", "https://pay.example/pro");
    }

    private ActivityController<BecomeProActivity> start() {
        // idle lets the activity's pending work finish before the test looks at it.
        ActivityController<BecomeProActivity> controller = Robolectric.buildActivity(BecomeProActivity.class).setup();
        TestData.idle();
        activity = controller.get();
        return controller;
    }

    private AlertDialog confirmPurchase(String email) {
        activity.findViewById(R.id.btnConfirmPurchase).performClick();
        // When the dialog is absent, as for a signed-out user, nothing is typed and null is
        // returned.
        AlertDialog dialog = dialog(activity.getString(R.string.pro_send_email));
        if (dialog != null) {
            ((TextView) dialog.findViewById(R.id.etEmail)).setText(email);
            click(dialog, AlertDialog.BUTTON_POSITIVE);
        }
        return dialog;
    }

    @Test
    public void freeUserBuysAndConfirmsByMail() {
        ActivityController<BecomeProActivity> controller = start();
        activity.findViewById(R.id.btnBuy).performClick();
        click(dialog(activity.getString(R.string.dlg_pay_msg)), AlertDialog.BUTTON_POSITIVE);
        // OK on the pay message starts an intent whose data is the payLink from setUp.
        assertEquals("https://pay.example/pro", shadowOf(activity).getNextStartedActivity().getDataString());

        // Signed out: the toast, no dialog.
        assertNull(confirmPurchase("pago@example.com"));
        assertEquals(activity.getString(R.string.pro_confirm_purchase_user_not_detected), ShadowToast.getTextOfLatestToast());

        // Signed in: a blank email is refused, a filled one builds the mail naming it and the account.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secret1");
        // Creating the account also signs it in, so confirmations now reach the email dialog. Two
        // spaces count as blank, giving the error toast and no mail.
        confirmPurchase("  ");
        assertEquals(activity.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        confirmPurchase("pago@example.com");
        Intent mail = mail(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.email_contact), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body names the payment email first and the account email second.
        assertEquals(activity.getString(R.string.pro_send_email_body, "pago@example.com", "ana@example.com"),
                mail.getStringExtra(Intent.EXTRA_TEXT));
        controller.destroy();
    }

    @Test
    public void proUserSeesProTextsWithoutPurchaseControls() {
        // Set before start so the activity builds its pro layout from the beginning.
        BaseApplication.isProUser = true;
        ActivityController<BecomeProActivity> controller = start();
        assertEquals(View.GONE, activity.findViewById(R.id.btnBuy).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnConfirmPurchase).getVisibility());
        assertEquals(activity.getString(R.string.pro_active_intro), ((TextView) activity.findViewById(R.id.tvIntro)).getText().toString());
        controller.destroy();
    }
}
