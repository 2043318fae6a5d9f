/*
 * Sets up process-wide state at startup: it builds the Room database, turns off the ad SDK's
 * return ads and splash, and decides whether content may be shown. The static flags are read by
 * activities. showContent is set at once when the stored preference is already true; otherwise it
 * is set only when the Firestore callback arrives, which also sets showContentVarReceived.
 */
package com.garvarex.saul.mundomanga3;

import android.app.Application;
import android.util.Log;

import androidx.room.Room;

import com.garvarex.saul.mundomanga3.database.AppDatabase;
import com.garvarex.saul.mundomanga3.database.Migrations;
import com.garvarex.saul.mundomanga3.lib.MyFirestoreHelper;
import com.garvarex.saul.mundomanga3.lib.utils.PreferenceUtils;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

public class BaseApplication extends Application {
    public static boolean showContent;
    public static boolean showContentVarReceived;
    public static boolean isProUser;
    public AppDatabase appDatabase;

    @Override
    public void onCreate() {
        Log.d("MyFirebaseMsgService", "onBaseApplication");
        super.onCreate();
        initDB();
        StartAppSDK.enableReturnAds(false);
        StartAppAd.disableSplash();
        checkIfContentMustBeShown();
    }

    private void initDB() {
        // The two migrations carry the schema from 1 to 2 and from 2 to 3. allowMainThreadQueries
        // lets DAO calls run on the UI thread.
        appDatabase = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "db-manga")
                .addMigrations(Migrations.MIGRATION_1_2,
                        Migrations.MIGRATION_2_3)
                .allowMainThreadQueries()
                .build();
    }

    private void checkIfContentMustBeShown() {
        PreferenceUtils preferenceUtils = new PreferenceUtils(this);
        // A stored true is final. The remote check runs only while the flag is false or absent,
        // and its answer is persisted, so a true result skips the check on the next launch.
        if (!preferenceUtils.getBoolean("content_must_be_shown", false)) {
            new MyFirestoreHelper().isContentAvaialble(new MyFirestoreHelper.ContentListener() {
                @Override
                public void onContent(boolean show) {
                    preferenceUtils.setBoolean("content_must_be_shown", show);
                    showContent = show;
                    showContentVarReceived = true;
                }
            });
        } else
            showContent = true;
    }

}
