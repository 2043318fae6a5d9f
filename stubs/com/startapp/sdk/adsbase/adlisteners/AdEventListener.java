/*
 * Stand-in for the StartApp ad SDK's load listener (an ad service, not served here): told when an
 * ad load answers. The stand-in ads always load.
 */
package com.startapp.sdk.adsbase.adlisteners;

import com.startapp.sdk.adsbase.Ad;

public interface AdEventListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
