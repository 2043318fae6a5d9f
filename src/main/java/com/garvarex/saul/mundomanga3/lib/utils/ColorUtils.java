/*
 * Resolves a color resource id to a packed color int for the given context through ContextCompat.
 */
package com.garvarex.saul.mundomanga3.lib.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ColorUtils {

    public static int transforToColor(Context context, int colorId){
        return ContextCompat.getColor(context, colorId);
    }
}
