/*
 * On success, getSubInfoList deletes from subInfo itself every record whose status is not 2 and
 * returns that list.
 */
package com.nornezo.sdk.models.product;

import java.util.ArrayList;

public class SubscriptionResponse extends BaseOrderResponde {
    public ArrayList<SubInfo> subInfo = new ArrayList<>();

    public ArrayList<SubInfo> getSubInfoList() {
        if (isSuccess() && subInfo != null) {
            for (int i = 0; i < subInfo.size(); i++) {
                if (subInfo.get(i).status != 2) {
                    subInfo.remove(i);
                    // Stepping back rechecks the record that slid into slot i after the removal.
                    i--;
                }
            }
            return subInfo;
        }
        return new ArrayList<>();
    }

}
