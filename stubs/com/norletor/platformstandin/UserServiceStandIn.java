// A plain stand-in for the board's user (entitlement) service, which can't be had here. It
// always answers that the user is not entitled, so every Pro or licence check stays in force.
// Its binder is what a bind to com.norletor.smartsignin/.service.UserService would hand over.
package com.norletor.platformstandin;

import android.os.RemoteException;

import com.norletor.userservice.IUserEntitlementListener;
import com.norletor.userservice.IUserService;
import com.norletor.userservice.UserEntitlement;

public class UserServiceStandIn extends IUserService.Stub {
    @Override
    public void getEntitlementCached(IUserEntitlementListener listener, long timeoutMillis) throws RemoteException {
        listener.onUserEntitlementSuccess(new UserEntitlement(false, null));
    }
}
