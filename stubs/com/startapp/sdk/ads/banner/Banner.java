/*
 * Stand-in for the StartApp banner (an ad service, not served here): a plain, empty FrameLayout,
 * inflatable from layouts; the app only shows and hides it.
 */
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
