/*
 * Reply carrying one UCJsonObj as result, judged by the inherited code.
 */
package com.nornezo.sdk.models.userCenter;

public class UCCheakJsonObjResponse extends BaseUCJsonResponse {
    public UCJsonObj result;
}
