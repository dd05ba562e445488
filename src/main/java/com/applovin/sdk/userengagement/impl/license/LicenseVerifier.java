/*
 * Asks a licensing service for this app's license and hands the outcome once to a callback. run
 * starts a timeout on the shared pool, then binds to a service whose action and package are given
 * as Base64 text. On connection it calls checkLicense with a fresh random nonce, and the reply
 * becomes a LicenseResponse. A bind failure, a RemoteException, a disconnection or the timeout
 * each report null instead. The callback is cleared under lock after the first report, so later
 * outcomes are dropped.
 */
package com.applovin.sdk.userengagement.impl.license;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.applovin.sdk.userengagement.impl.Setting;
import com.applovin.sdk.userengagement.impl.TaskManager;
import com.applovin.sdk.userengagement.impl.UserEngagementTask;
import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;

import java.security.SecureRandom;

public class LicenseVerifier extends UserEngagementTask
    implements ServiceConnection
{

    private final String actionB64;
    /**
     * Non-null only until the first outcome; both notifyCompletion and TimeoutTask check it under
     * lock.
     */
    private LicenseCheckCallback callback;
    private final Object lock = new Object();
    private final String packageB64;
    private final String packageName;

    public LicenseVerifier(String s, String s1, AppLovinUserEngagementSdkImpl appLovinuserengagementsdkimpl, LicenseCheckCallback licensecheckcallback)
    {
        super("TCL", appLovinuserengagementsdkimpl);
        // Marked running so TaskManager dispatches it even before its pending tasks are flushed.
        running = true;
        actionB64 = s;
        packageB64 = s1;
        packageName = getContext().getPackageName();
        callback = licensecheckcallback;
    }

    private void notifyCompletion(LicenseResponse licenseresponse)
    {
        synchronized (lock)
        {
            if (callback != null)
            {
                callback.onCheckLicenseCompletion(licenseresponse);
                callback = null;
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        logDebug((new StringBuilder()).append("Service connected: ").append(componentname).toString());
        ILicensingService service = ILicensingService.Stub.asInterface(ibinder);
        try
        {
            final int nonce = (new SecureRandom()).nextInt();
            service.checkLicense(nonce, packageName, new ILicenseResultListener.Stub() {

                @Override
                public void verifyLicense(int i, String s, String s1)
                {
                    logDebug((new StringBuilder()).append("Verified with code ").append(i).append(" data: ").append(s).append(" and signature: ").append(s1).toString());
                    LicenseResponse response = new LicenseResponse(i, nonce, s, s1);
                    notifyCompletion(response);
                    try
                    {
                        // Unbinding after the reply ends the connection. Context raises
                        // IllegalArgumentException when the service is no longer bound, and that
                        // case is only logged.
                        getContext().unbindService(LicenseVerifier.this);
                    }
                    catch (IllegalArgumentException e)
                    {
                        logException("Failed to unbind", e);
                    }
                }
            });
        }
        catch (RemoteException e)
        {
            logException("Failed to check license", e);
            // A failed call still completes the check with null, so the caller is not left waiting
            // for the timeout.
            notifyCompletion(null);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        logError((new StringBuilder()).append("Play Store crashed - ").append(componentname).toString());
        notifyCompletion(null);
    }

    @Override
    public void run()
    {
        logDebug("Running...");
        // The timeout is scheduled before binding, so even a bind that never connects ends with a
        // null result after lastCollectionTimeoutMs.
        sdk.getTaskManager().schedule(new TimeoutTask(sdk), sdk.get(Setting.lastCollectionTimeoutMs).longValue(), TaskManager.ExecutionThread.MAIN);
        String s = new String(Base64.decode(actionB64, 0));
        Intent intent = (new Intent(s)).setPackage(new String(Base64.decode(packageB64, 0)));
        // Flag 1 is Context.BIND_AUTO_CREATE. A false return means no connection will follow, so
        // the failure is reported right away.
        if (!getContext().bindService(intent, this, 1))
        {
            logError("Failed to bind to service");
            notifyCompletion(null);
        }
    }



    private class TimeoutTask extends UserEngagementTask
    {

        @Override
        public void run()
        {
            // Takes the outer lock so the check and the null report happen as one step against a
            // reply arriving at the same moment; notifyCompletion re-enters the same lock.
            synchronized (LicenseVerifier.this.lock)
            {
                if (LicenseVerifier.this.callback != null)
                {
                    logError("Timing out...");
                    LicenseVerifier.this.notifyCompletion(null);
                }
            }
        }

        public TimeoutTask(AppLovinUserEngagementSdkImpl appLovinuserengagementsdkimpl)
        {
            super("TaskTimeoutCL", appLovinuserengagementsdkimpl);
            running = true;
        }
    }


    public static class LicenseResponse
    {

        private final String data;
        private final int nonce;
        private final int responseCode;
        private final String signature;

        public int getResponseCode()
        {
            return responseCode;
        }

        public String getData()
        {
            return data;
        }

        public String getSignature()
        {
            return signature;
        }

        /**
         * The arguments are the response code, nonce, data and signature, in that order, as built
         * in verifyLicense.
         */
        private LicenseResponse(int i, int j, String s, String s1)
        {
            nonce = j;
            responseCode = i;
            data = s;
            signature = s1;
        }
    }


    public interface LicenseCheckCallback
    {

        void onCheckLicenseCompletion(LicenseResponse licenseresponse);
    }

}
