// Stand-in for the device-identifier library (device ids are not to be had here): register gives
// the application an advertising id of its own, a random one kept in its preferences, and getOAID
// returns it ("" before register).
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceIdentifier {
    private static String oaid = "";

    public static void register(Application application) {
        SharedPreferences prefs = application.getSharedPreferences("device_identifier", Context.MODE_PRIVATE);
        String id = prefs.getString("oaid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", id).apply();
        }
        oaid = id;
    }

    public static String getOAID(Context context) {
        return oaid;
    }
}
