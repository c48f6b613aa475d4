/*
 * Response wrapping a user's info, exposed through a getter only.
 */
package com.norletor.wmb.messagingbus.model.responses;

import com.norletor.wmb.messagingbus.model.UserInfo;

public class LoginResponse {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
