/*
 * Stand-in for one StartApp native ad (an ad service, not served here): a plain title, a line of
 * text and a small solid-colour image. Registering a view for interaction only logs it.
 */
package com.startapp.sdk.ads.nativead;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

public class NativeAdDetails {

    private final String title;
    private final String description;
    private final Bitmap imageBitmap;

    NativeAdDetails(String title, String description, Bitmap imageBitmap) {
        this.title = title;
        this.description = description;
        this.imageBitmap = imageBitmap;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void registerViewForInteraction(View view) {
        Log.d("NativeAdDetails", "registerViewForInteraction: " + view);
    }
}
