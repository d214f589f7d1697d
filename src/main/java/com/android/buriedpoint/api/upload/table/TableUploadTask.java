package com.android.buriedpoint.api.upload.table;

import android.content.Context;

import com.android.buriedpoint.api.upload.task.BaseUploadTask;
import com.obdenix.android.db.base.Table;

/**
 * Uploads the pending rows of one table under the collector's cmd for it. One task per table is
 * pending at a time.
 */
public class TableUploadTask extends BaseUploadTask {

    private final Class<? extends Table> tableClass;
    private final String cmd;

    public TableUploadTask(Context context, Class<? extends Table> tableClass, String cmd) {
        super(context);
        this.tableClass = tableClass;
        this.cmd = cmd;
    }

    @Override
    protected Class<? extends Table> getTableClass() {
        return tableClass;
    }

    @Override
    protected String getApiKey() {
        return cmd;
    }

    @Override
    public String getKey() {
        return Table.findTableName(tableClass);
    }
}
