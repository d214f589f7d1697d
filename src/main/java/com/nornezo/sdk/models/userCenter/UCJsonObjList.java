/*
 * One page of entries: a paging header and a list that starts empty rather than null.
 */
package com.nornezo.sdk.models.userCenter;

import java.util.ArrayList;

public class UCJsonObjList {
    public UCJsonObjListHeader header;
    public ArrayList<UCJsonObj> list = new ArrayList<UCJsonObj>();
}
