package com.garvarex.saul.mundomanga3.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetUtils {

    private Context context;

    public InternetUtils(Context context) {
        this.context = context;
    }

    /**
     * True when there is an active network and it is connected. It says nothing about whether a
     * server can be reached through it.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
