/*
 * Reply whose result is a single string, next to the inherited code.
 */
package com.nornezo.sdk.models.userCenter;

public class UCAddJsonObjResponse extends BaseUCJsonResponse {
    public String result;
}
