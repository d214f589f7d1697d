/*
 * Saves one folder-content click to FolderClickTable. BuriedPointApi.onFolderContentClickImpl
 * creates the task with ten arguments and queues it on the pool, and run turns the captured values
 * into a single ContentValues row. The parent folder and parent content fields may be null or
 * empty for a top-level click and are stored as given. A missing context is logged under the tag
 * onContentClick, and no row is written.
 */
package com.android.buriedpoint.api.track.task;

import android.content.ContentValues;
import android.content.Context;

import com.android.buriedpoint.api.util.Logger;
import com.android.buriedpoint.api.sender.base.AbstractUploader;
import com.obdenix.android.db.TableStore;
import com.obdenix.android.db.table.FolderClickTable;

public class FolderClickTask extends AbstractUploader {

    private Context context;
    private String parentFolderCode;
    private String folderCode;
    private String folderName;
    private String parentContentCode;
    private String parentContentName;
    private String contentCode;
    private String contentName;
    private String contentTypeName;
    private String selfMedPerson;

    /**
     * type_name and self_med_person are renamed here to contentTypeName and selfMedPerson. They
     * are written back under the content_type_name and self_med_person columns.
     */
    public FolderClickTask (Context context, String pFolderCode, String folderCode, String folderName,
                            String pContentCode, String pContentName,
                            String contentCode, String contentName, String type_name, String self_med_person) {
        this.context = context;
        this.parentFolderCode = pFolderCode;
        this.folderCode = folderCode;
        this.folderName = folderName;
        this.parentContentCode = pContentCode;
        this.parentContentName = pContentName;
        this.contentCode = contentCode;
        this.contentName = contentName;
        this.contentTypeName = type_name;
        this.selfMedPerson = self_med_person;
    }

    @Override
    public void run() {
        String msg = "";

        // Context is the only value checked, and every string field may be null.
        if (context == null) {
            msg += "context、";
        }
        if (!msg.equals("")) {
            Logger.error("onContentClick", "接口 调用数据为空(" + msg + ")");
        } else {
            ContentValues values = new ContentValues();
            values.put("parent_folder_code", parentFolderCode);
            values.put("folder_code", folderCode);
            values.put("folder_name", folderName);
            values.put("parent_content_code", parentContentCode);
            values.put("parent_content_name", parentContentName);
            values.put("content_code", contentCode);
            values.put("content_name", contentName);
            values.put("content_type_name", contentTypeName);
            values.put("self_med_person", selfMedPerson);
            TableStore.getInstance(context).insert(FolderClickTable.class, values);
        }
    }
}
