/*
 * Hosts the toolbar-and-drawer navigation shell and gates extra features on the shared
 * BaseApplication.showContent flag. onCreate wires the NavController to the action bar and the
 * drawer. It then shows the one-time disclaimer, runs the rating prompt, starts a remote Firestore
 * check for updates or removals, and loads the pro flag from preferences. The remote check can
 * turn showContent off, after which search does nothing and the gated drawer items only show a
 * toast. A drawer selection either navigates between the top-level fragments or launches another
 * activity or intent.
 */
package com.garvarex.saul.mundomanga3;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.garvarex.saul.mundomanga3.lib.MyAlertDialog;
import com.garvarex.saul.mundomanga3.lib.MyFirestoreHelper;
import com.garvarex.saul.mundomanga3.lib.RateThisApp;
import com.garvarex.saul.mundomanga3.lib.entities.firestore.FSGeneral;
import com.garvarex.saul.mundomanga3.lib.utils.BillingUtils;
import com.garvarex.saul.mundomanga3.lib.utils.GeneralUtils;
import com.garvarex.saul.mundomanga3.lib.utils.PreferenceUtils;
import com.garvarex.saul.mundomanga3.pro.BecomeProActivity;
import com.garvarex.saul.mundomanga3.searchactivity.SearchActivity;
import com.garvarex.saul.mundomanga3.settingsActivity.SettingsActivity;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    public static boolean alreadyLoadedTopMangas;
    /**
     * Built once in onCreate and reused by onSupportNavigateUp, so both agree on which
     * destinations are top level and show the drawer icon instead of an up arrow.
     */
    private AppBarConfiguration mAppBarConfiguration;
    /**
     * Cleared only when non-null general data arrives, so later calls on this instance skip the
     * remote fetch. A null result leaves it true.
     */
    private boolean checkIfTheresANewUpdate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_favorites, R.id.nav_latest, R.id.nav_genres, R.id.nav_email)
                .setDrawerLayout(drawer)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);
        // This replaces the listener that setupWithNavController installed, so every drawer click
        // goes through onNavigationItemSelected below. That method must therefore navigate and
        // close the drawer itself.
        navigationView.setNavigationItemSelectedListener(this);
        showDisclaimerDlg();
        rateApp();
        checkIfTheresANewUpdate();
        isProUser();
    }

    private void isProUser() {
        PreferenceUtils preferenceUtils = new PreferenceUtils(this);
        // Copies the stored pro flag into the shared static. It is false when the preference was
        // never written.
        BaseApplication.isProUser = preferenceUtils.getBoolean("enable_pro_user", false);
    }

    private void checkIfTheresANewUpdate() {
        if (!checkIfTheresANewUpdate)
            return;
        new MyFirestoreHelper().getGeneralData(new MyFirestoreHelper.UpdateListener() {
            @Override
            public void onGeneralData(FSGeneral fsGeneral) {
                if (fsGeneral == null)
                    return;
                // The flag is cleared before the dialogs are decided, so even a result that shows
                // no dialog counts as checked.
                checkIfTheresANewUpdate = false;
                isThereNewUpdate(fsGeneral);
            }
        });
    }

    private void isThereNewUpdate(FSGeneral general) {
        // Branches are tried in order, and at most one dialog appears. If the package matches and
        // the latest version is above 21.0 (for example 22.0), the user is offered an update. If
        // the package name differs, the app has moved and the dialog links to the new package.
        // Only after that are the removal flags checked, mangas first. Every branch that matches
        // turns showContent off; when none matches, the flag is left as it was.
        if (general.getPackageName().equals("com.garvarex.saul.mundomanga3") && general.getLatestVersion() > 21.0) {
            BaseApplication.showContent = false;
            showDialog(R.string.dlg_new_update_title, general.getMsgNewFeatures(), general.getPackageName());
        } else if (!general.getPackageName().equals("com.garvarex.saul.mundomanga3")) {
            BaseApplication.showContent = false;
            showDialog(R.string.dlg_app_removed_title, general.getMsgNewFeatures(), general.getPackageName());
        } else if (general.getMangasRemovedForever()) {
            BaseApplication.showContent = false;
            showDialog(R.string.dlg_mangas_removed_title, general.getMsgMangasRemovedForever(), null);
        } else if (general.getAppRemovedForEver()) {
            BaseApplication.showContent = false;
            showDialog(R.string.dlg_app_removed_for_ever_title, general.getMsgAppRemovedForEver(), null);
        }
    }

    private void showDialog(int title, String msg, String packageName) {
        MyAlertDialog myAlertDialog = new MyAlertDialog(MainActivity.this, title, msg);
        // Only the update and moved-app dialogs pass a package, so only they get a button that
        // opens the store listing. The negative button only dismisses.
        if (packageName != null)
            myAlertDialog.setPosBtn(R.string.dlg_new_update_btn_positive, (dialog, which) -> {
                goToPlayStore(packageName);
            });
        myAlertDialog.setNegBtn(R.string.reader_dlg_btn_cancel, null);
        myAlertDialog.show();
    }

    private void goToPlayStore(String packageName) {
        try {
            // Tries the store app's market scheme first. If no activity handles that intent, it
            // falls back to the web listing for the same id.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void rateApp() {
        RateThisApp.onCreate(MainActivity.this);
        RateThisApp.showRateDialogIfNeeded(MainActivity.this, R.style.AlertDialogMaterialTheme);
    }

    private void showDisclaimerDlg() {
        PreferenceUtils preference = new PreferenceUtils(this);
        // The preference defaults to true, so the disclaimer appears on every launch until the
        // user taps the positive button once. Only that button writes false.
        if (!preference.getBoolean("show_disclaimer_dlg", true)) return;
        MyAlertDialog dlg = new MyAlertDialog(this, R.string.dlg_disclaimer_title, R.string.dlg_disclaimer_msg);
        dlg.setPosBtn(R.string.dlg_positive_text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preference.setBoolean("show_disclaimer_dlg", false);
            }
        });
        dlg.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Search opens only while showContent is true. Otherwise the tap does nothing here and
        // goes on to the superclass.
        if (id == R.id.action_search)
            if (BaseApplication.showContent)
                startActivity(new Intent(this, SearchActivity.class));
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Looked up on each call and used only by the four fragment destinations below.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        Log.d("MainActivity", "id2: " + item.getItemId());
        switch (item.getItemId()) {
            // Items that leave the fragment graph (ask for manga, become pro, chat link, settings)
            // are gated by checkIfContentMustBeShown. Email and the fragment destinations always
            // work.
            case R.id.nav_ask_for_manga:
                if (!checkIfContentMustBeShown()) {
                    break;
                }
                userAskedForManga();
                break;
            case R.id.nav_become_pro:
                if (!checkIfContentMustBeShown()) {
                    break;
                }
                startActivity(new Intent(this, BecomeProActivity.class));
                break;
            case R.id.nav_discord:
                if (!checkIfContentMustBeShown()) {
                    break;
                }
                GeneralUtils.goToLink(this, "https://chat.example/invite");
                break;
            case R.id.nav_email:
                Intent emailIntent = GeneralUtils.createEmailMessage(getString(R.string.email_contact),
                        getString(R.string.email_subject), getString(R.string.email_body));
                GeneralUtils.sendMail(this, emailIntent);
                break;
            case R.id.nav_favorites:
                navController.navigate(R.id.nav_favorites);
                break;
            case R.id.nav_genres:
                navController.navigate(R.id.nav_genres);
                break;
            case R.id.nav_home:
                navController.navigate(R.id.nav_home);
                break;
            case R.id.nav_latest:
                navController.navigate(R.id.nav_latest);
                break;
            case R.id.nav_settings:
                if (!checkIfContentMustBeShown()) {
                    break;
                }
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Returns the shared flag and shows a try-again toast when it is false, so callers only need
     * to break on false.
     */
    private boolean checkIfContentMustBeShown() {
        if (!BaseApplication.showContent) {
            GeneralUtils.showToast(this, R.string.error_try_again_later);
            return false;
        }
        return true;
    }

    private void userAskedForManga() {
        // The pro check here goes through BillingUtils.isProUser, not the BaseApplication flag
        // loaded in onCreate. Pro users get a prefilled email whose body embeds their account
        // email. Everyone else gets an informational dialog.
        if (BillingUtils.isProUser()) {
            String email;
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            // A missing user and a user without an email both fall back to the same placeholder
            // string, so the email body is always filled in.
            if (firebaseUser == null) {
                email = getString(R.string.pro_send_email_no_account_detected);
            } else
                email = firebaseUser.getEmail() == null ? getString(R.string.pro_send_email_no_account_detected) : firebaseUser.getEmail();
            Intent emailIntent = GeneralUtils.createEmailMessage(getString(R.string.email_contact),
                    getString(R.string.ask_for_manga_email_subject), getString(R.string.ask_for_manga_email_body, email));
            GeneralUtils.sendMail(this, emailIntent);
        } else {
            MyAlertDialog myAlertDialog = new MyAlertDialog(this, R.string.dlg_become_pro_title, R.string.dlg_become_pro_msg);
            myAlertDialog.setPosBtn(R.string.ok, null);
            myAlertDialog.show();
        }
    }


}
