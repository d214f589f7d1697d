/*
 * Captures the fifteen fields of one content-play event when it is built, and inserts them as a
 * single row through TableStore when run. The values and the column names are matched by position
 * only: the i-th value goes into the i-th name, so both arrays must keep the same order and
 * length.
 */
package com.android.buriedpoint.api.track.task;

import android.content.ContentValues;
import android.content.Context;

import com.android.buriedpoint.api.util.Logger;
import com.android.buriedpoint.api.sender.base.AbstractUploader;
import com.obdenix.android.db.TableStore;
import com.obdenix.android.db.table.ContentPlayTable;

/**
 * Stores one play row. The fifteen values fill the fifteen columns of ContentPlayTable in their
 * sortId order.
 */
public class ContentPlayTask extends AbstractUploader {

    private Context context;
    private String[] columns;

    public ContentPlayTask (Context context, String typeCode, String typeName, String chooseCode, String chooseName,
                            String parentFolderCode, String folderCode, String parentContentCode,
                            String parentContentName, String contentCode, String contentName,
                            String contentTypeName, String tagId, String selfMedPerson,
                            String classifyOne, String classifyTwo) {
        this.context = context;
        // The order here must follow the names array in run(); moving one entry without the other
        // shifts every value after it into the wrong column.
        this.columns = new String[]{typeCode, typeName, chooseCode, chooseName, parentFolderCode, folderCode,
                parentContentCode, parentContentName, contentCode, contentName, contentTypeName, tagId,
                selfMedPerson, classifyOne, classifyTwo};
    }

    @Override
    public void run() {
        // Without a context no row is written; the event is only logged.
        if (context == null) {
            Logger.error("onContentPlay", "接口 调用数据为空(context、)");
        } else {
            String[] names = {ContentPlayTable.type_code, ContentPlayTable.type_name, ContentPlayTable.choose_code,
                    ContentPlayTable.choose_name, ContentPlayTable.parent_folder_code, ContentPlayTable.folder_code,
                    ContentPlayTable.parent_content_code, ContentPlayTable.parent_content_name,
                    ContentPlayTable.content_code, ContentPlayTable.content_name, ContentPlayTable.content_type_name,
                    ContentPlayTable.tag_id, ContentPlayTable.self_med_person, ContentPlayTable.classify_one,
                    ContentPlayTable.classify_two};
            ContentValues values = new ContentValues();
            // A null argument is put into ContentValues as a null value, so its column is stored
            // as NULL rather than skipped.
            for (int i = 0; i < names.length; i++) {
                values.put(names[i], columns[i]);
            }
            TableStore.getInstance(context).insert(ContentPlayTable.class, values);
        }
    }
}
