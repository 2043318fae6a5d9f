/*
 * Sends a Firebase Analytics event named by the fixed prefix, an underscore and a caller-given
 * suffix, carrying a Bundle the caller has filled.
 */
package com.garvarex.saul.mundomanga3.lib.utils

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

object LogEventUtils {

    private const val EVENT_ACTIVITY_FRAGMENT = "activity_fragment"
    const val PARAM_CUSTOM_SEARCH_AMAOUNT = "custom_search_amount"
    const val PARAM_FAV_MANGAS_AMOUNT = "fav_mangas_amount"
    const val PARAM_MANGAS_BY_GENRE_AMAOUNT = "mangas_by_genre_amount"
    const val PARAM_CHAPTERS_AMOUNT = "chapters_amount"
    const val PARAM_ACTIVITY_FRAGMENT_NAME = "activity_fragment_name"

    fun logEvent(context: Context?, bundle: Bundle, num: String){
        if(context != null){
            // With num "3" the event is logged as activity_fragment_3. A null context drops the
            // event without any error.
            FirebaseAnalytics.getInstance(context).logEvent(EVENT_ACTIVITY_FRAGMENT + "_$num", bundle)
        }
    }
}
