/*
 * Stand-in for the StartApp ad SDK's ad base class (an ad service, not served here): what the ad
 * listeners receive. The stand-in ads never fail, so the error message stays null.
 */
package com.startapp.sdk.adsbase;

public class Ad {

    public String getErrorMessage() {
        return null;
    }
}
