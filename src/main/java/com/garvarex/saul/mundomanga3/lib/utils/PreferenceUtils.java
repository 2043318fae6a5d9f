/*
 * Wraps one app-private SharedPreferences file named "preferences" with typed getters and setters,
 * keyed by the string constants declared here. Each setter opens its own editor and saves with
 * apply, so a later read sees the value at once while the disk write happens in the background.
 * Each getter returns the caller's default when the key is absent.
 */
package com.garvarex.saul.mundomanga3.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    /**
     * Keys for stored settings and flags; a key must always be read with the same type it was
     * written with, since SharedPreferences throws ClassCastException on a type mismatch.
     */
    public static final String SHOW_HIGH_QUALITY_IMAGES = "show_high_quality_images";
    public static final String SHOW_QUALITY_DLG = "show_quality_dlg";
    public static final String READ_MODE = "read_mode";
    public static final String SHOW_SEARCH_TIP_DLG = "show_search_tip_dlg";
    public static final String ENABLE_PRO_USER = "enable_pro_user";
    public static final String LAST_TIME_AN_AD_WAS_SHOWN = "last_time_an_ad_was_shown";
    public static final String CONTENT_MUST_BE_SHOWN = "content_must_be_shown";
    public static final String SHOW_DISCLAIMER_DLG = "show_disclaimer_dlg";
    public static final String SHOW_FAVORITE_MANGAS_ADVANTAGE_DLG = "show_favorite_mangas_advantage_dlg";
    public static final String LAST_TIME_TOP_MANGAS_WERE_LOADED = "last_time_top_mangas_were_loaded";
    private SharedPreferences preferences;

    public PreferenceUtils(Context context){
        // Every instance opened with this name reads and writes the same file, so separate
        // PreferenceUtils objects share their values.
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }


    public void setInt(String property, int value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(property, value);
        // apply updates the in-memory values immediately and queues the disk write instead of
        // blocking the way commit does.
        editor.apply();
    }

    public void setBoolean(String property, boolean value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(property, value);
        editor.apply();
    }

    public void setLong(String property, long value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(property, value);
        editor.apply();
    }

    public int getInt(String property, int defaultValue){
        return preferences.getInt(property, defaultValue);
    }
    public long getLong(String property, long defaultValue) { return preferences.getLong(property, defaultValue); }
    public boolean getBoolean(String property, boolean defaultValue){
        return preferences.getBoolean(property, defaultValue);
    }
}
