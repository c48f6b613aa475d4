// A plain stand-in for the board's lock screen service, which can't be had here: it keeps
// whether the lock screen shows (not at first) and tells each registered callback when that
// changes. Its binder is what a bind to the lock screen service would hand over.
package com.norletor.platformstandin;

import android.os.RemoteException;

import com.norletor.lockscreen.ILockScreenStatus;
import com.norletor.lockscreen.ILockScreenStatusCallback;

import java.util.ArrayList;
import java.util.List;

public class LockScreenStandIn extends ILockScreenStatus.Stub {
    private final List<ILockScreenStatusCallback> callbacks = new ArrayList<>();
    private boolean showing;

    @Override
    public synchronized void setStatusCallback(ILockScreenStatusCallback callback) throws RemoteException {
        callbacks.add(callback);
        callback.onLockScreenStatusChange(showing);
    }

    @Override
    public synchronized void removeStatusCallback(ILockScreenStatusCallback callback) {
        callbacks.remove(callback);
    }

    public synchronized void setShowing(boolean showing) throws RemoteException {
        this.showing = showing;
        for (ILockScreenStatusCallback callback : new ArrayList<>(callbacks)) {
            callback.onLockScreenStatusChange(showing);
        }
    }
}
