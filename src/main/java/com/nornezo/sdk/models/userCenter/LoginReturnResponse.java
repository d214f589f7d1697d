/*
 * Login reply: the inherited success code plus a LoginReturn result.
 */
package com.nornezo.sdk.models.userCenter;

public class LoginReturnResponse extends BaseUCJsonResponse {
    public LoginReturn result;
}
