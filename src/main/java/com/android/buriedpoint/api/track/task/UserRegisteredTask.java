/*
 * Records a registration event, a phone number and a user id, as one UserRegisteredTable row.
 * BuriedPointApi.onUserRegisteredImpl queues the task on the pool and then schedules an upload.
 */
package com.android.buriedpoint.api.track.task;

import android.content.ContentValues;
import android.content.Context;

import com.android.buriedpoint.api.util.Logger;
import com.android.buriedpoint.api.sender.base.AbstractUploader;
import com.obdenix.android.db.TableStore;
import com.obdenix.android.db.table.UserRegisteredTable;

public class UserRegisteredTask extends AbstractUploader {

    private Context context;
    private String phone;
    private String userId;

    public UserRegisteredTask (Context context, String phone, String userId) {
        this.context = context;
        this.phone = phone;
        this.userId = userId;
    }

    @Override
    public void run() {
        String msg = "";

        // Only the context is validated. A null phone or user id is stored as a null column, while
        // a null context is logged under onUserRegistered and nothing is written.
        if (context == null) {
            msg += "context、";
        }
        if (!msg.equals("")) {
            Logger.error("onUserRegistered", "接口 调用数据为空(" + msg + ")");
        } else {
            ContentValues values = new ContentValues();
            values.put("phone", phone);
            values.put("user_id", userId);
            TableStore.getInstance(context).insert(UserRegisteredTable.class, values);
        }

    }
}
