/*
 * Stores one content-choice event as a row of ContentChooseTable.
 * BuriedPointApi.onContentChooseImpl builds the task and runs it on its pool. The task maps the
 * constructor's pfolder and folder arguments to the parent_folder_code and folder_code columns and
 * inserts the row through TableStore. When the context is null it logs the event and drops it
 * instead.
 */
package com.android.buriedpoint.api.track.task;

import android.content.ContentValues;
import android.content.Context;

import com.android.buriedpoint.api.util.Logger;
import com.android.buriedpoint.api.sender.base.AbstractUploader;
import com.obdenix.android.db.TableStore;
import com.obdenix.android.db.table.ContentChooseTable;

public class ContentChooseTask extends AbstractUploader {

    private Context context;
    private String parentFolderCode;
    private String folderCode;
    private String typeCode;
    private String typeName;
    private String chooseCode;
    private String chooseName;

    public ContentChooseTask (Context context, String pfolder, String folder,
                              String typeCode, String typeName, String chooseCode, String chooseName) {
        this.context = context;
        this.parentFolderCode = pfolder;
        this.folderCode = folder;
        this.typeCode = typeCode;
        this.typeName = typeName;
        this.chooseCode = chooseCode;
        this.chooseName = chooseName;
    }

    @Override
    public void run() {
        String msg = "";

        // Context is the only required input; a null or empty code or name is stored as it is.
        if (context == null) {
            msg += "context、";
        }
        if (!msg.equals("")) {
            Logger.error("onContentChoose", "接口 调用数据为空(" + msg + ")");
        } else {
            ContentValues values = new ContentValues();
            values.put("parent_folder_code", parentFolderCode);
            values.put("folder_code", folderCode);
            // type_code and choose_code are written as strings, so a numeric type such as 1
            // arrives as the text the caller passed.
            values.put("type_code", typeCode);
            values.put("type_name", typeName);
            values.put("choose_code", chooseCode);
            values.put("choose_name", chooseName);
            TableStore.getInstance(context).insert(ContentChooseTable.class, values);
        }
    }
}
