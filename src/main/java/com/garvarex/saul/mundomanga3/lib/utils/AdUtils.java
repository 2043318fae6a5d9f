/*
 * Builds native ad request preferences asking for one ad, with automatic bitmap download and a
 * fixed primary image size setting.
 */
package com.garvarex.saul.mundomanga3.lib.utils;

import com.startapp.sdk.ads.nativead.NativeAdPreferences;

public class AdUtils {

    public static NativeAdPreferences initAd(){
        return new NativeAdPreferences()
                .setAdsNumber(1)
                .setAutoBitmapDownload(true)
                .setPrimaryImageSize(3);
    }
}
