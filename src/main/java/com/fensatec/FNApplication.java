/*
 * Application entry point that runs one-time SDK setup, and before that may switch off a push
 * library's automatic initialization. onApplicationCreate() can be called from onCreate() or
 * directly with another Application, and a static flag limits its body to the first call.
 */
package com.fensatec;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.util.FNUtils;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;

import java.lang.reflect.Method;

public class FNApplication extends Application {
    private static String Tag = FNApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        Log.d(Tag, "onCreate");
        super.onCreate();
        onApplicationCreate(this);
    }

    private static boolean isApplicationOnCreateCalled = false;

    /**
     * The native library loads only on non-overseas builds, and it loads before device-identifier
     * registration. The context lifecycle hook runs last.
     */
    public static void onApplicationCreate(Application app) {
        if (isApplicationOnCreateCalled == true) return;
        isApplicationOnCreateCalled = true;

        Log.e(Tag, "FN application created");
        if (FNUtils.IsOverseas(app) == false) {
            System.loadLibrary("msaoaidsec");
        }
        //oaid&gaid&vaid
        DeviceIdentifier.register(app);

        FNContext.getInstance().onLifecycleApplicationCreate(app);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        String cgiPrefix = FNUtils.getApplicationMetaData(base, "FN_CGI_PREFIX");
        Log.e(Tag, "attachBaseContext");
        // When the CGI prefix meta-data contains the marker domain, the method returns early and
        // leaves the push configuration below untouched.
        if (!TextUtils.isEmpty(cgiPrefix) && cgiPrefix.contains(".gamestudio.example")) {
            Log.e(Tag, "attachBaseContext IsOverseas");
            return;
        }

        // Disable XG push auto-init via reflection when the SDK is present
        try {
            // The class is looked up by name, so the app still runs without that SDK. Invoking
            // with a null target calls the static setAutoInit(false), and any failure, including a
            // missing class, is only logged.
            Class pushConfigClass = Class.forName("com.tencent.android.tpush.XGPushConfig");
            Method method = pushConfigClass.getMethod("setAutoInit", boolean.class);
            method.invoke(null, false);
            Log.d(Tag, "attachBaseContext XGPushConfig exist");
        } catch (Exception e) {
            Log.d(Tag, "attachBaseContext XGPushConfig not exist");
            e.printStackTrace();
        }
    }
}
