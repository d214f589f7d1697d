/*
 * Writes one UserLoginTable row holding the username and the type. For type 2 it then clears the
 * stored user through AppConfig.
 */
package com.android.buriedpoint.api.track.task;

import android.content.ContentValues;
import android.content.Context;

import com.android.buriedpoint.api.sender.base.AbstractUploader;
import com.obdenix.android.db.TableStore;
import com.obdenix.android.db.table.UserLoginTable;

import shared.local.data.AppConfig;

/**
 * 用户登录埋点
 */
public class UserLoginTask extends AbstractUploader {

    private Context context;
    private String username;
    private int type;

    public UserLoginTask (Context context, String username, int type) {
        this.context = context;
        this.username = username;
        this.type = type;
    }

    @Override
    public void run() {
        // The row is inserted for every type, including 2, before clearUser runs. The context is
        // passed to TableStore without a null check.
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("type", type);
        TableStore.getInstance(context).insert(UserLoginTable.class, values);

        if (type == 2) {
            // 退出登录
            AppConfig.clearUser();
        }
    }
}
