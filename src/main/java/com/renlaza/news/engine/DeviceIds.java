/*
 * Reads the device's ANDROID_ID from secure settings, going through the application context.
 */
package com.renlaza.news.engine;

import android.provider.Settings;

import com.renlaza.news.App;

public class DeviceIds {

    public static String getDeviceId() {
        return Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
