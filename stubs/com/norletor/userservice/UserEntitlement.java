// The board user service's entitlement record (com.norletor.userservice, a type of the board's
// sign-in app), which can't be had here: whether the user holds the paid (Pro) entitlement and
// until when (ISO date, yyyy-MM-dd).
package com.norletor.userservice;

public class UserEntitlement {
    private final boolean entitled;
    private final String expiryDate;

    public UserEntitlement(boolean entitled, String expiryDate) {
        this.entitled = entitled;
        this.expiryDate = expiryDate;
    }

    public boolean isEntitled() {
        return entitled;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}
