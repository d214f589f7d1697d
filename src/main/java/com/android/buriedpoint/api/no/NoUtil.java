/*
 * Hands out a shared detail number: cumulative calls reuse one UUID and count the reuses, while a
 * non-cumulative call replaces it and resets the count to zero.
 */
package com.android.buriedpoint.api.no;

import android.text.TextUtils;

import com.android.buriedpoint.api.util.SessionManager;

public class NoUtil {
    public static  int count = 0;
    private static String detailNo;

    public static String getDetailNo(boolean cumulative){
        if(cumulative){
            if(TextUtils.isEmpty(detailNo)){
                detailNo = SessionManager.generateUuid();
                count = 1;
            }else {
               count++;
            }
        }else {
            detailNo = SessionManager.generateUuid();
            count = 0;
        }
        return detailNo;
    }

}
