/*
 * Stand-in for the StartApp native ad loader (an ad service, not served here): loadAd answers
 * onReceiveAd later on the main looper, after which getNativeAds() holds one plain ad (a title, a
 * line of text and a small solid-colour bitmap). Before that the list is empty.
 */
package com.startapp.sdk.ads.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd extends Ad {

    private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<>();

    public StartAppNativeAd(Context context) {
    }

    public void loadAd(NativeAdPreferences preferences, AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.rgb(0x3F, 0x8E, 0xD8));
            nativeAds.clear();
            nativeAds.add(new NativeAdDetails("Anuncio de muestra",
                    "Un anuncio sencillo del sustituto de StartApp.", image));
            listener.onReceiveAd(this);
        });
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return nativeAds;
    }
}
