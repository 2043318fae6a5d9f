/*
 * Stand-in for the StartApp ad SDK's display listener (an ad service, not served here): told what
 * became of an interstitial that was asked to show.
 */
package com.startapp.sdk.adsbase.adlisteners;

import com.startapp.sdk.adsbase.Ad;

public interface AdDisplayListener {

    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);

    void adNotDisplayed(Ad ad);
}
