/*
 * Saves the text of one user search as a UserSearchTable row. When the context is null it logs the
 * search and drops it.
 */
package com.android.buriedpoint.api.track.task;

import android.content.ContentValues;
import android.content.Context;

import com.android.buriedpoint.api.util.Logger;
import com.android.buriedpoint.api.sender.base.AbstractUploader;
import com.obdenix.android.db.TableStore;
import com.obdenix.android.db.table.UserSearchTable;

public class UserSearchTask extends AbstractUploader {

    private Context context;
    private String content;

    public UserSearchTask (Context context, String content) {
        this.context = context;
        this.content = content;
    }

    @Override
    public void run() {
        if (context == null) {
            Logger.error("onUserSearch", "context数据为空");
        } else {
            ContentValues values = new ContentValues();
            // The search text is stored verbatim, so an empty or null string still produces a row.
            values.put("content", content);
            TableStore.getInstance(context).insert(UserSearchTable.class, values);
        }
    }
}
