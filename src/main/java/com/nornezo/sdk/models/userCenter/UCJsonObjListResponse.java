/*
 * List reply; getUCJsonObjList returns a new empty list when the code fails or result is null, and
 * otherwise the stored list itself.
 */
package com.nornezo.sdk.models.userCenter;

import java.util.ArrayList;

public class UCJsonObjListResponse extends BaseUCJsonResponse {
    public UCJsonObjList result;

    public ArrayList<UCJsonObj> getUCJsonObjList() {
        if (!isSuccess() || result == null) {
            return new ArrayList<UCJsonObj>();
        }
        return result.list;
    }
}
