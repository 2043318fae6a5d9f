/*
 * Drives MainActivity through Robolectric to check the dialogs its start shows and what each
 * drawer item does. start seeds general/content with one field varied, builds the activity and
 * idles the looper so the content answer and any dialogs arrive. The tests then find dialogs by
 * their visible text. drawer fires a menu item and returns the activity it started, or null. The
 * dialogs shown depend on the seeded version, package name and removal flags, the stored pro flag
 * and the rate-this-app record.
 */
package com.garvarex.saul.mundomanga3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.garvarex.saul.mundomanga3.lib.utils.PreferenceUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Clears Firestore, auth and the statics, so each start reads only what the test seeds.
        TestData.reset();
    }

    // Helpers also used by the become-pro and settings tests.
    public static boolean hasText(View view, String text) {
        // Only a visible TextView whose text equals this exactly counts, so text that is set but
        // hidden is not found.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return true;
        // Searches the children depth-first; the first match anywhere below ends the search.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** The showing dialog that holds this text, or null. */
    public static AlertDialog dialog(String text) {
        // ShadowDialog lists every dialog shown since its last reset, dismissed ones included,
        // hence the isShowing check; the cast expects the matching dialog to be an AlertDialog.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && hasText(d.getWindow().getDecorView(), text)) return (AlertDialog) d;
        return null;
    }

    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestData.idle(); // the dialog hands the click on through a Handler
    }

    /** The mail inside a started chooser. */
    public static Intent mail(Intent chooser) {
        // Fails unless the intent is a chooser; the wrapped mail is read from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String s(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** general/content as in the sample, with the given field changed. */
    private static ActivityController<MainActivity> start(String field, Object value, String msgField, String msg) {
        // Keys and values alternate, and field and msgField come last, so a repeated key wins in
        // TestData.map; for example start("latestVersion", 21.5, "x", "") replaces 21.0 with 21.5.
        TestData.set("general/content", "showContent_v_21", true, "packageName", "com.garvarex.saul.mundomanga3",
                "latestVersion", 21.0, "msgNewFeatures", "Novedades", field, value, msgField, msg);
        // Forgets dialogs from earlier starts, so dialog() sees only those of this start.
        ShadowDialog.reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Delivers the content answer, which may bring up the update or removal dialogs.
        TestData.idle();
        return controller;
    }

    private static ActivityController<MainActivity> start() {
        return start("latestVersion", 21.0, "msgNewFeatures", "Novedades");
    }

    private static Intent drawer(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The menu action goes through the looper, so idling first lets any started activity be
        // recorded.
        TestData.idle();
        // Null when the item started nothing, for example when it toasted or showed a dialog
        // instead.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainScreenJob() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        AlertDialog disclaimer = dialog(s(R.string.dlg_disclaimer_title));
        assertNotNull(disclaimer);
        assertNull(dialog(s(R.string.dlg_new_update_title))); // 21.0 is no update
        assertNull(dialog(s(R.string.rate_dlg_title)));

        // For each of these items, the nav controller's current destination must have the same id
        // as the item.
        for (int item : new int[]{R.id.nav_favorites, R.id.nav_latest, R.id.nav_genres, R.id.nav_home}) {
            drawer(activity, item);
            assertEquals(item, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        }
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("SearchActivity"));
        assertTrue(drawer(activity, R.id.nav_become_pro).getComponent().getClassName().endsWith("BecomeProActivity"));
        assertTrue(drawer(activity, R.id.nav_settings).getComponent().getClassName().endsWith("SettingsActivity"));
        assertEquals(Intent.ACTION_VIEW, drawer(activity, R.id.nav_discord).getAction());
        assertEquals(s(R.string.email_contact), mail(drawer(activity, R.id.nav_email)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // A free user asking for a manga gets the become-pro dialog, no mail.
        assertNull(drawer(activity, R.id.nav_ask_for_manga));
        assertNotNull(dialog(s(R.string.dlg_become_pro_msg)));

        // After OK the next start has no disclaimer. A pro user (stored flag, read at start) asking
        // for a manga gets the mail naming the account.
        click(disclaimer, AlertDialog.BUTTON_POSITIVE);
        // Destroyed so that the next start reads the stored flags again; the pro flag is written
        // before that start.
        controller.destroy();
        new PreferenceUtils(activity).setBoolean(PreferenceUtils.ENABLE_PRO_USER, true);
        // Creates the account whose email the ask-for-manga mail must contain.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secret1");
        controller = start();
        assertNull(dialog(s(R.string.dlg_disclaimer_title)));
        assertTrue(mail(drawer(controller.get(), R.id.nav_ask_for_manga)).getStringExtra(Intent.EXTRA_TEXT).contains("ana@example.com"));
        controller.destroy();
    }

    @Test
    public void updateAndRemovalDialogsHideContent() {
        // A latestVersion of 21.5, above the base 21.0, brings up the update dialog; "x" with ""
        // only fills the message slot.
        ActivityController<MainActivity> controller = start("latestVersion", 21.5, "x", "");
        MainActivity activity = controller.get();
        // The positive button opens the store page for this app's package.
        click(dialog(s(R.string.dlg_new_update_title)), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.garvarex.saul.mundomanga3", shadowOf(activity).getNextStartedActivity().getDataString());
        // Content is hidden now: the gated items toast, search does nothing.
        for (int item : new int[]{R.id.nav_become_pro, R.id.nav_settings, R.id.nav_discord, R.id.nav_ask_for_manga}) {
            ShadowToast.reset();
            // With content hidden, each of these items starts nothing and toasts the try-again
            // message instead.
            assertNull(drawer(activity, item));
            assertEquals(s(R.string.error_try_again_later), ShadowToast.getTextOfLatestToast());
        }
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.destroy();

        // A package name other than this app's brings up the app-removed dialog, whose button
        // points the store at the new package.
        controller = start("packageName", "com.example.newapp", "x", "");
        click(dialog(s(R.string.dlg_app_removed_title)), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.newapp", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        controller.destroy();

        // Each removal flag shows its message field as the dialog text, so the dialog is found by
        // that text.
        controller = start("mangasRemovedForever", true, "msgMangasRemovedForever", "Retirados.");
        assertNotNull(dialog("Retirados."));
        controller.destroy();

        controller = start("appRemovedForEver", true, "msgAppRemovedForEver", "Adiós.");
        assertNotNull(dialog("Adiós."));
        controller.destroy();
    }

    @Test
    public void rateDialogWhenDueAndNotAfterNoThanks() {
        // RateThisApp's own record (its clock is the wall clock): first launch 8 days ago, 9
        // launches so far; this start is the 10th.
        RuntimeEnvironment.getApplication().getSharedPreferences("rate_this_app", 0).edit()
                .putLong("first_launch_date", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L)
                .putInt("launch_times", 9).commit();
        ActivityController<MainActivity> controller = start();
        // After the negative button, the next start shows no rate dialog, even though launches and
        // elapsed days keep growing.
        click(dialog(s(R.string.rate_dlg_title)), AlertDialog.BUTTON_NEGATIVE);
        controller.destroy();
        controller = start();
        assertNull(dialog(s(R.string.rate_dlg_title)));
        controller.destroy();
    }
}
