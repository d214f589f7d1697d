/*
 * Stores one order event in UserOrderTable. BuriedPointApi.onUserOrderImpl passes orderType and
 * sourceId through unchanged as ints and the unsubscribe time as a long. run copies all ten values
 * into one row and inserts it through TableStore on the pool thread. When the context is null it
 * logs under onUserOrder and skips the row.
 */
package com.android.buriedpoint.api.track.task;

import android.content.ContentValues;
import android.content.Context;

import com.android.buriedpoint.api.util.Logger;
import com.android.buriedpoint.api.sender.base.AbstractUploader;
import com.obdenix.android.db.TableStore;
import com.obdenix.android.db.table.UserOrderTable;

public class UserOrderTask extends AbstractUploader {

    private Context context;
    private String orderId;
    private int orderType;
    private int source;
    private String typeId;
    private String typeName;
    private String productId;
    private String productName;
    private String contentCode;
    private String contentName;
    private long unsubscribeTime;

    /**
     * The caller's sourceId arrives here as source, and its unsubscribetime arrives as
     * unsubscribeTime.
     */
    public UserOrderTask (Context context, String orderId, int orderType, int source, String typeId, String typeName,
                          String productId, String productName, String contentCode, String contentName, long unsubscribeTime) {
        this.context = context;
        this.orderId = orderId;
        this.orderType = orderType;
        this.source = source;
        this.typeId = typeId;
        this.typeName = typeName;
        this.productId = productId;
        this.productName = productName;
        this.contentCode = contentCode;
        this.contentName = contentName;
        this.unsubscribeTime = unsubscribeTime;
    }

    @Override
    public void run() {
        String msg = "";

        // Only the context is checked; null ids or names are stored as null columns.
        if (context == null) {
            msg += "context、";
        }
        if (!msg.equals("")) {
            Logger.error("onUserOrder", "接口 调用数据为空(" + msg + ")");
        } else {
            ContentValues values = new ContentValues();
            values.put("order_id", orderId);
            values.put("order_type", orderType);
            // Column keys are written exactly as spelled here, including srouce and
            // unsubscribetime, so renaming a key changes which column receives the value.
            values.put("srouce", source);
            values.put("type_id", typeId);
            values.put("type_name", typeName);
            values.put("product_id", productId);
            values.put("product_name", productName);
            values.put("content_code", contentCode);
            values.put("content_name", contentName);
            // The time is not checked, so 0 or a negative long is stored unchanged.
            values.put("unsubscribetime", unsubscribeTime);
            TableStore.getInstance(context).insert(UserOrderTable.class, values);
        }
    }
}
