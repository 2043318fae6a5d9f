/*
 * Decides when to ask for a store rating, keeping three values in its own SharedPreferences: the
 * first launch time, a launch counter and an opt-out flag. onCreate records a launch.
 * showRateDialogIfNeeded reads the three values and may show the dialog. The dialog's buttons
 * write back either the opt-out flag or a reset of the time and the counter. All methods are
 * static and use the Context only to reach the preferences file and build the dialog.
 */
package com.garvarex.saul.mundomanga3.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.lib.utils.GeneralUtils;

/**
 * Asks for a store rating once the app has been launched LAUNCH_TIMES times and INSTALL_DAYS days
 * have passed since the first launch. "Later" starts both counts again; "rate" and "no thanks"
 * stop the dialog for good. Its values live in their own preferences file, apart from
 * PreferenceUtils'.
 */
public class RateThisApp {

    private static final String PREF_NAME = "rate_this_app";
    private static final String KEY_FIRST_LAUNCH_DATE = "first_launch_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";

    private static final int INSTALL_DAYS = 7;
    private static final int LAUNCH_TIMES = 10;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms in a day; the L makes the product a long.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Call once per launch, before showRateDialogIfNeeded.
     */
    public static void onCreate(Context context) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // 0 means no date is stored, so only the first launch, or the first after the file is
        // cleared, records the time.
        if (preferences.getLong(KEY_FIRST_LAUNCH_DATE, 0) == 0) {
            editor.putLong(KEY_FIRST_LAUNCH_DATE, System.currentTimeMillis());
        }
        // Counts one per call; for example, the tenth launch stores 10, which meets LAUNCH_TIMES.
        editor.putInt(KEY_LAUNCH_TIMES, preferences.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        // apply writes to disk in the background, but the in-memory values change at once, so a
        // check right after sees the new count.
        editor.apply();
    }

    public static void showRateDialogIfNeeded(Context context, int themeRes) {
        if (shouldShowRateDialog(context)) {
            showRateDialog(context, themeRes);
        }
    }

    private static boolean shouldShowRateDialog(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The opt-out flag overrides both counts.
        if (preferences.getBoolean(KEY_OPT_OUT, false)) {
            return false;
        }
        // With no stored date the default is now, so elapsed time is about zero and the days test
        // fails.
        long firstLaunchDate = preferences.getLong(KEY_FIRST_LAUNCH_DATE, System.currentTimeMillis());
        // 7 × 86,400,000 = 604,800,000 ms; the int times long gives a long, so the product cannot
        // overflow.
        boolean enoughDays = System.currentTimeMillis() - firstLaunchDate >= INSTALL_DAYS * DAY_MILLIS;
        boolean enoughLaunches = preferences.getInt(KEY_LAUNCH_TIMES, 0) >= LAUNCH_TIMES;
        // Both tests must pass; for example, ten launches within two days still wait until day
        // seven.
        return enoughDays && enoughLaunches;
    }

    /**
     * Closing the dialog without a button changes nothing, so it shows again on the next launch.
     */
    private static void showRateDialog(final Context context, int themeRes) {
        new MaterialAlertDialogBuilder(context, themeRes)
                .setTitle(R.string.rate_dlg_title)
                .setMessage(R.string.rate_dlg_msg)
                .setPositiveButton(R.string.rate_dlg_btn_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The opt-out is written before the store link opens, so the dialog stays
                        // off afterwards.
                        setOptOut(context);
                        GeneralUtils.goToLink(context, "market://details?id=" + context.getPackageName());
                    }
                })
                .setNeutralButton(R.string.rate_dlg_btn_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Later does not opt out; it only restarts the wait.
                        restartWait(context);
                    }
                })
                .setNegativeButton(R.string.rate_dlg_btn_no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setOptOut(context);
                    }
                })
                .show();
    }

    private static void setOptOut(Context context) {
        getPreferences(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    /**
     * Sets the first launch to now and the counter to 0, so another 7 days and 10 launches must
     * pass before the dialog shows again.
     */
    private static void restartWait(Context context) {
        getPreferences(context).edit()
                .putLong(KEY_FIRST_LAUNCH_DATE, System.currentTimeMillis())
                .putInt(KEY_LAUNCH_TIMES, 0)
                .apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
