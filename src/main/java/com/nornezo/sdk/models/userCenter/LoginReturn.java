/*
 * Holder for the openId and phone carried by a login reply.
 */
package com.nornezo.sdk.models.userCenter;

public class LoginReturn {

    public String openId;
    public String phone;
}
