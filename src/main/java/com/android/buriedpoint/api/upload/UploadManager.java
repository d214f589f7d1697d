/*
 * Queues one upload task per event table on the shared TaskDispatcher, pairing each table class
 * with a short name for that table. The nine tables are the same nine that DbProvider registers in
 * its database.
 */
package com.android.buriedpoint.api.upload;

import android.content.Context;

import com.android.buriedpoint.api.upload.table.TableUploadTask;
import com.obdenix.android.db.table.AppPageLevelTable;
import com.obdenix.android.db.table.ContentChooseTable;
import com.obdenix.android.db.table.ContentPlayTable;
import com.obdenix.android.db.table.FolderClickTable;
import com.obdenix.android.db.table.ForwardTable;
import com.obdenix.android.db.table.UserLoginTable;
import com.obdenix.android.db.table.UserOrderTable;
import com.obdenix.android.db.table.UserRegisteredTable;
import com.obdenix.android.db.table.UserSearchTable;
import com.obdenix.android.task.TaskDispatcher;

public class UploadManager {

    /**
     * Fetched once when the class loads, so every registerTasks call enqueues on the same
     * dispatcher instance.
     */
    private static TaskDispatcher taskManager = TaskDispatcher.getInstance();

    /**
     * Each call builds nine new TableUploadTask objects with the given context and enqueues them
     * in this order; whether repeated calls add duplicates is up to TaskDispatcher.
     */
    public static void registerTasks(Context context) {
        taskManager.enqueue(new TableUploadTask(context, ForwardTable.class, "forward"));
        taskManager.enqueue(new TableUploadTask(context, UserRegisteredTable.class, "userRegistered"));
        taskManager.enqueue(new TableUploadTask(context, UserLoginTable.class, "userLogin"));
        taskManager.enqueue(new TableUploadTask(context, UserOrderTable.class, "userOrder"));
        taskManager.enqueue(new TableUploadTask(context, UserSearchTable.class, "userSearch"));
        taskManager.enqueue(new TableUploadTask(context, FolderClickTable.class, "folderClick"));
        taskManager.enqueue(new TableUploadTask(context, ContentChooseTable.class, "contentChoose"));
        taskManager.enqueue(new TableUploadTask(context, ContentPlayTable.class, "contentPlay"));
        taskManager.enqueue(new TableUploadTask(context, AppPageLevelTable.class, "appPageLevel"));
    }

}
