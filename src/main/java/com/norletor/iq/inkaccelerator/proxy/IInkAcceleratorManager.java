package com.norletor.iq.inkaccelerator.proxy;

import android.os.RemoteException;

/** The client of the ink accelerator service that its proxies report to. */
public interface IInkAcceleratorManager {
    void onRemoteException(RemoteException e);
}
