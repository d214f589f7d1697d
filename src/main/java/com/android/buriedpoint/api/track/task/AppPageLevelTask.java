/*
 * Records one page-level navigation event as a row in AppPageLevelTable.
 * BuriedPointApi.onAppPageLevelImpl builds the task from its arguments, hands it to the shared
 * pool and then schedules an upload. run copies the captured fields into one ContentValues row and
 * inserts it through TableStore. Only the context is validated, so null strings are stored as null
 * columns.
 */
package com.android.buriedpoint.api.track.task;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

import com.android.buriedpoint.api.util.Logger;
import com.android.buriedpoint.api.sender.base.AbstractUploader;
import com.obdenix.android.db.TableStore;
import com.obdenix.android.db.table.AppPageLevelTable;

public class AppPageLevelTask extends AbstractUploader {

    private Context context;
    private String detailNo;
    private String pageName;
    private int pageIndex;
    private int pageWs;
    private String contentCode;
    private String contentName;
    private String contentUrl;

    /**
     * The constructor only captures values; no work happens until run is called on the pool
     * thread.
     */
    public AppPageLevelTask (Context context, String detailNo, String pageName, int pageIndex, int pageWs,
                             String contentCode, String contentName, String contentUrl) {
        this.context = context;
        this.detailNo = detailNo;
        this.pageName = pageName;
        this.pageIndex = pageIndex;
        this.pageWs = pageWs;
        this.contentCode = contentCode;
        this.contentName = contentName;
        this.contentUrl = contentUrl;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void run() {
        String msg = "";

        // msg collects the names of missing inputs. Only context is checked, so msg is non-empty
        // exactly when context is null, and then the event is logged and dropped.
        if (context == null) {
            msg += "context、";
        }
        if (!msg.equals("")) {
            Logger.error("onAppPageLevel", "接口 调用数据为空(" + msg + ")");
        } else {
            ContentValues values = new ContentValues();
            values.put("detail_no", detailNo);
            values.put("page_name", pageName);
            // pageIndex and pageWs are stored as the ints given, with no range check, so 0 or a
            // negative level is written unchanged.
            values.put("page_index", pageIndex);
            values.put("page_ws", pageWs);
            values.put("content_code", contentCode);
            values.put("content_name", contentName);
            values.put("content_url", contentUrl);
            TableStore.getInstance(context).insert(AppPageLevelTable.class, values);
        }

    }

}
