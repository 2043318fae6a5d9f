package com.garvarex.saul.mundomanga3.settingsActivity;

import static com.garvarex.saul.mundomanga3.MainActivityTest.click;
import static com.garvarex.saul.mundomanga3.MainActivityTest.dialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garvarex.saul.mundomanga3.BaseApplication;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.TestData;
import com.garvarex.saul.mundomanga3.database.AppDatabase;
import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaFavoriteEntity;
import com.garvarex.saul.mundomanga3.lib.utils.PreferenceUtils;
import com.garvarex.saul.mundomanga3.lib.utils.TimeUtils;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private SettingsActivity activity;

    @Before
    public void setUp() {
        TestData.reset();
    }

    private ActivityController<SettingsActivity> start() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        TestData.idle();
        activity = controller.get();
        return controller;
    }

    /**
     * The idle after the click lets the posted Task and auth-state callbacks run before the caller
     * asserts on rows or dialogs.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        TestData.idle();
    }

    private String s(int res) {
        return activity.getString(res);
    }

    /** Account row and action, account type, backup row and action, as shown. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // The order fixes the indexes used below: 2 is the account type, and 3 and 4 are the
        // backup row and its action.
        for (int id : new int[]{R.id.tvUserEmail, R.id.tvUserEmailAction, R.id.tvAccountStatus, R.id.tvBackupEmail, R.id.tvBackupAction})
            rows.add(((TextView) activity.findViewById(id)).getText().toString());
        return rows;
    }

    /**
     * Signed out, the account and backup rows both show the no-account text with a create-account
     * action, and the type is free.
     */
    private List<String> signedOutRows() {
        return Arrays.asList(s(R.string.no_account_registered), s(R.string.create_account), s(R.string.user_status_free),
                s(R.string.no_account_registered), s(R.string.create_account));
    }

    private static Map<String, Object> data(String path) {
        return TestData.doc(path).get().getResult().getData();
    }

    @Test
    public void accountRowsFromSignedOutToVerifiedFreeUser() {
        ActivityController<SettingsActivity> controller = start();
        assertEquals(signedOutRows(), rows());
        // Signed out, both action rows must start LoginActivity. Only the class name's suffix is
        // compared.
        for (int id : new int[]{R.id.tvUserEmailAction, R.id.tvBackupAction}) {
            tap(id);
            assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
        }
        controller.destroy();

        // Signed in, not verified, its users record not (yet) there: backup does nothing and sign
        // out still resets the rows.
        auth.createUserWithEmailAndPassword("ana@example.com", "secret1");
        controller = start();
        String notVerified = s(R.string.email_not_verified);
        assertEquals(Arrays.asList("ana@example.com", notVerified, s(R.string.user_status_free), "ana@example.com", notVerified), rows());
        tap(R.id.tvBackupAction);
        assertNull(dialog(s(R.string.dlg_become_pro_msg)));
        tap(R.id.btnSignout);
        assertEquals(signedOutRows(), rows());
        controller.destroy();

        // Verified since, with a free record: the rows say so, the record is marked confirmed, and
        // backup gives the become-pro dialog.
        auth.signInWithEmailAndPassword("ana@example.com", "secret1");
        FirebaseUser user = auth.getCurrentUser();
        // The record is seeded with emailConfirmed false so that the check further down proves the
        // activity set it to true once it saw a verified user.
        TestData.set("users/" + user.getUid(), "email", "ana@example.com", "uid", user.getUid(), "emailConfirmed", false, "paid", false);
        user.setEmailVerifiedForTests(true);
        controller = start();
        assertEquals(Arrays.asList("ana@example.com", s(R.string.email_verified), s(R.string.user_status_free),
                "ana@example.com", s(R.string.backup_not_detected)), rows());
        assertEquals(true, data("users/" + user.getUid()).get("emailConfirmed"));
        tap(R.id.tvBackupAction);
        assertNotNull(dialog(s(R.string.dlg_become_pro_msg)));
        controller.destroy();
    }

    @Test
    public void paidUserCreatesRestoresAndOverridesBackupThenSignsOut() {
        auth.createUserWithEmailAndPassword("ana@example.com", "secret1");
        FirebaseUser user = auth.getCurrentUser();
        user.setEmailVerifiedForTests(true);
        TestData.set("users/" + user.getUid(), "email", "ana@example.com", "uid", user.getUid(), "emailConfirmed", true, "paid", true);
        AppDatabase db = ((BaseApplication) RuntimeEnvironment.getApplication()).appDatabase;
        MangaFavoriteEntity favorite = new MangaFavoriteEntity("m1");
        favorite.setFavorite(true);
        favorite.setLastChapterRead(4);
        db.getMangaFavoriteDAO().insert(favorite);
        db.getPagesSeenDAO().insert(new ArrayList<>(Arrays.asList(new MangaChapterEntity("m1", 4, 7))));
        ActivityController<SettingsActivity> controller = start();
        // Preferences read the same storage the activity writes. A default of false makes the
        // check below pass only if true was stored.
        PreferenceUtils preferences = new PreferenceUtils(activity);
        assertEquals(s(R.string.user_status_pro), rows().get(2));
        assertTrue(BaseApplication.isProUser);
        assertTrue(preferences.getBoolean(PreferenceUtils.ENABLE_PRO_USER, false));

        tap(R.id.tvBackupAction);
        click(dialog(s(R.string.create_backup_msg)), AlertDialog.BUTTON_POSITIVE);
        String backup = "users/" + user.getUid() + "/data/backup";
        // lastChapterRead and chapterNumber come back as 4.0 while pagesSeen comes back as 7L:
        // DocumentMapper widens integral getters to Long and floating ones to Double. Because the
        // maps are compared whole, each entry must carry exactly these keys.
        assertEquals(TestData.map(
                "favMangas", Arrays.asList(TestData.map("mangaId", "m1", "favorite", true, "lastChapterRead", 4.0)),
                "mangasSeen", Arrays.asList(TestData.map("mangaId", "m1", "chapterNumber", 4.0, "pagesSeen", 7L))), data(backup));
        // The expected backup text formats the stored Timestamp's seconds with
        // TimeUtils.timeToString, so the row must be built from that same stored date.
        Timestamp stamped = (Timestamp) data("users/" + user.getUid()).get("lastBackupDate");
        assertEquals(Arrays.asList(activity.getString(R.string.backup_detected, TimeUtils.timeToString(stamped.getSeconds())),
                s(R.string.backup_detected_override_restore)), rows().subList(3, 5));

        // Restore replaces the local tables with the backup.
        db.getMangaFavoriteDAO().insert(new MangaFavoriteEntity("m2"));
        db.getPagesSeenDAO().insert(new ArrayList<>(Arrays.asList(new MangaChapterEntity("m2", 1, 3))));
        // List index 0 is restore and 1 is override; each choice is followed by its own
        // confirmation message.
        chooseAndConfirm(0, R.string.restore_backup_msg);
        assertNull(db.getMangaFavoriteDAO().getMangaPreferencesWithId("m2"));
        assertEquals(4.0, db.getMangaFavoriteDAO().getFavoriteMangaWithId("m1", true).getLastChapterRead(), 0);
        List<MangaChapterEntity> seen = db.getPagesSeenDAO().getAllPagesSeen();
        // After the restore, only the backed-up m1 chapter is left: chapter 4 with 7 pages.
        assertEquals(1, seen.size());
        assertEquals(7, seen.get(0).getPagesSeen());

        // Override writes the backup anew from the local tables.
        db.getPagesSeenDAO().insert(new ArrayList<>(Arrays.asList(new MangaChapterEntity("m1", 5, 2))));
        chooseAndConfirm(1, R.string.override_backup_msg);
        assertEquals(2, ((List<?>) data(backup).get("mangasSeen")).size());

        tap(R.id.btnSignout);
        assertEquals(signedOutRows(), rows());
        assertFalse(BaseApplication.isProUser);
        // The default here is true, so this passes only if sign-out stored false under the key; a
        // removed key would give true.
        assertFalse(preferences.getBoolean(PreferenceUtils.ENABLE_PRO_USER, true));
        controller.destroy();
    }

    /**
     * Opens the backup choice dialog and clicks list item choice, passing a null view with the
     * index as both position and id. It idles so the confirmation dialog is shown, then presses
     * its positive button.
     */
    private void chooseAndConfirm(int choice, int confirmMsg) {
        tap(R.id.tvBackupAction);
        dialog(s(R.string.restore_override_election)).getListView().performItemClick(null, choice, choice);
        TestData.idle();
        click(dialog(s(confirmMsg)), AlertDialog.BUTTON_POSITIVE);
    }
}
