// The board sign-in service's interface (com.norletor.smartid, an AIDL interface of the board's
// command service), which can't be had here; the Stub binds in-process only.
package com.norletor.smartid;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISmartIdBoardClientService extends IInterface {
    void getAccessToken(IAsyncListener listener) throws RemoteException;

    void refreshAccessToken(String attemptedAccessToken, IAsyncListener listener) throws RemoteException;

    void getAccountId(IAsyncListener listener) throws RemoteException;

    void getKId(IAsyncListener listener) throws RemoteException;

    void getPrivateKey(IAsyncListener listener) throws RemoteException;

    void deleteAccount(IAsyncListener listener) throws RemoteException;

    void resetAccount() throws RemoteException;

    void invalidateAndDeleteAccount() throws RemoteException;

    Bundle getDebugDisplayProperties() throws RemoteException;

    abstract class Stub extends Binder implements ISmartIdBoardClientService {
        private static final String DESCRIPTOR = "com.norletor.smartid.ISmartIdBoardClientService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder without a local interface gives null here, unlike AIDL-generated code, which
         * wraps such a binder in a proxy that calls across processes.
         */
        public static ISmartIdBoardClientService asInterface(IBinder binder) {
            return binder == null ? null : (ISmartIdBoardClientService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
