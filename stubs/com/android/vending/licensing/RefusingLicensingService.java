// Stand-in for the store's licence server: it always refuses, answering every check with
// NOT_LICENSED (1) and no signed data.
package com.android.vending.licensing;

import android.os.RemoteException;

public class RefusingLicensingService extends ILicensingService.Stub {
    public static final int NOT_LICENSED = 1;

    @Override
    public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException {
        listener.verifyLicense(NOT_LICENSED, null, null);
    }
}
