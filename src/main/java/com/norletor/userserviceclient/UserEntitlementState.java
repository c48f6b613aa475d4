package com.norletor.userserviceclient;

import com.norletor.userservice.UserEntitlement;

/**
 * The user's entitlement as last reported by the user service. Entitled only while the
 * entitlement is held and its expiry date has not passed.
 */
public class UserEntitlementState {
    private final UserEntitlement entitlement;

    private UserEntitlementState(UserEntitlement entitlement) {
        this.entitlement = entitlement;
    }

    public static UserEntitlementState createWith(UserEntitlement entitlement) {
        return new UserEntitlementState(entitlement);
    }

    public UserEntitlement getEntitlement() {
        return entitlement;
    }

    public boolean isEntitled() {
        return entitlement != null && entitlement.isEntitled() && !Utils.isDateExpired(entitlement.getExpiryDate());
    }
}
