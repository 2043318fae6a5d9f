/*
 * Stand-in for the StartApp interstitial ad (an ad service, not served here): loadAd answers
 * onReceiveAd later on the main looper; showAd then reports adDisplayed later on the main looper
 * (adNotDisplayed if no load has answered yet). Nothing is drawn. Saving and restoring the state
 * keeps whether the ad is loaded; there is no splash ad to disable.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd extends Ad {

    public enum AdMode {
        VIDEO
    }

    private static final String KEY_LOADED = "startapp_ad_loaded";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
        mainHandler.post(() -> {
            loaded = true;
            listener.onReceiveAd(this);
        });
    }

    public void showAd(AdDisplayListener listener) {
        mainHandler.post(() -> {
            if (loaded) listener.adDisplayed(this);
            else listener.adNotDisplayed(this);
        });
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_LOADED, loaded);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        loaded = savedInstanceState.getBoolean(KEY_LOADED, loaded);
    }
}
