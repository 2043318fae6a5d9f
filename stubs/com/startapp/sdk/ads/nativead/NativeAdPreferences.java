/*
 * Stand-in for the StartApp native ad request options (an ad service, not served here): the
 * setters chain as in the SDK; the stand-in always answers with one ad, so the values are not kept.
 */
package com.startapp.sdk.ads.nativead;

public class NativeAdPreferences {

    public NativeAdPreferences setAdsNumber(int adsNumber) {
        return this;
    }

    public NativeAdPreferences setAutoBitmapDownload(boolean autoBitmapDownload) {
        return this;
    }

    public NativeAdPreferences setPrimaryImageSize(int primaryImageSize) {
        return this;
    }
}
