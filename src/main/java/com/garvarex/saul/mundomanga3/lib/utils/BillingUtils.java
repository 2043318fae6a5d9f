/*
 * Exposes the application-wide pro-user flag held statically in BaseApplication.
 */
package com.garvarex.saul.mundomanga3.lib.utils;

import com.garvarex.saul.mundomanga3.BaseApplication;

public class BillingUtils {

    public static boolean isProUser(){
        return BaseApplication.isProUser;
    }
}
