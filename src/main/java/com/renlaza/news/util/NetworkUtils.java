/*
 * Tells whether the active network is Wi-Fi. With no active network, getActiveNetworkInfo returns
 * null and the result is false.
 */
package com.renlaza.news.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renlaza.news.App;

public class NetworkUtils {

    public static boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
