/*
 * Stand-in for the StartApp ad SDK's set-up class (an ad service, not served here): there are no
 * return ads to switch on or off, so the option is only logged.
 */
package com.startapp.sdk.adsbase;

import android.util.Log;

public class StartAppSDK {

    public static void enableReturnAds(boolean enable) {
        Log.d("StartAppSDK", "enableReturnAds: " + enable);
    }
}
