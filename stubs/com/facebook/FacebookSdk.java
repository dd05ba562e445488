// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the SDK's entry point, with
// the application taken from the running process.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationName;

    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new FacebookException(e.toString());
        }
    }

    public static void setApplicationName(String name) {
        applicationName = name;
    }

    public static String getApplicationName() {
        return applicationName;
    }
}
