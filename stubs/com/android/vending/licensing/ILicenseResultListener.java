// Stand-in for the store's licensing interface (the licence server is not rebuilt here).
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface {
    void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

    abstract class Stub extends Binder implements ILicenseResultListener {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
