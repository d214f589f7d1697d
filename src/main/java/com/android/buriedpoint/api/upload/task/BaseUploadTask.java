/*
 * Uploads the pending rows of one event table, chosen by the subclass through getTableClass, to
 * the report server. When the dispatcher asks for subtasks, reportResult runs uploadPending, logs
 * its outcome code and returns no subtasks. uploadPending repeatedly reads a batch with
 * queryPending, groups rows by their api_key, sends each group with ReportSender together with the
 * subclass's getApiKey, and removes sent or keyless rows through deleteUploaded. It goes batch by
 * batch until the table has no pending rows, the network is down, a send fails or a group is
 * refused.
 */
package com.android.buriedpoint.api.upload.task;

import android.content.Context;

import com.android.buriedpoint.api.model.ApiResponse;
import com.android.buriedpoint.api.util.Logger;
import com.android.buriedpoint.api.util.StringUtils;
import com.obdenix.android.db.TableStore;
import com.obdenix.android.db.base.Filter;
import com.obdenix.android.db.base.Table;
import com.obdenix.android.report.ReportSender;
import com.obdenix.android.task.model.Task;
import com.nornezo.sdk.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

import shared.local.data.AppConfig;
import shared.local.data.SdkDefaults;

public abstract class BaseUploadTask extends Task {
    protected Context context;

    public BaseUploadTask(Context context) {
        this.context = context;
    }

    protected abstract Class<? extends Table> getTableClass();

    /**
     * Maps uploadPending's code to a log line, 1 and 2 as errors and 3 as debug; it always returns
     * null.
     */
    public BaseUploadTask[] reportResult() {
        int result = uploadPending();
        if (result == 1) {
            Logger.error("BP", "[" + Table.findTableName(this.getTableClass())
                    + "]\u4e1a\u52a1\u5904\u7406\uff1a\u7f51\u7edc\u5f02\u5e38\uff01");
        }
        if (result == 2) {
            Logger.error("BP", "[" + Table.findTableName(this.getTableClass())
                    + "]\u4e1a\u52a1\u5904\u7406\uff1a\u8bf7\u6c42\u5f02\u5e38\uff01");
        }
        if (result == 3) {
            Logger.debug("BP", "[" + Table.findTableName(this.getTableClass())
                    + "]\u4e1a\u52a1\u5904\u7406\uff1a\u5904\u7406\u6210\u529f\uff01");
        }

        return null;
    }

    protected JSONArray queryPending() {
        // The values follow the order of the placeholders: 0 for upload = ? and the retry count
        // from SdkDefaults for limit ?, so the retry count also caps the batch size.
        String[] selectionArgs = {String.valueOf(0), String.valueOf(SdkDefaults.getRetryCount())};
        JSONArray jsonArray = TableStore.getInstance(context).query(getTableClass(),
                "upload = ? ", selectionArgs,
                "id asc limit ? ");

        return jsonArray;
    }

    protected void deleteUploaded(JSONArray jsonArray) {
        TableStore.getInstance(context).delete(getTableClass(), jsonArray, new Filter() {
            @Override
            public String getSelection() {
                return "id = ? ";
            }

            @Override
            @SneakyThrows
            public String[] getSelectionArgs(JSONObject jsonObject) {
                return new String[]{String.valueOf(jsonObject.getLong("id"))};
            }
        });
    }

    // Returns 1 when there is no network, 2 when a request fails and 3 when nothing is left to upload.
    private int uploadPending() {
        // Only the return statements leave this loop. Any exception is logged, and the run ends
        // with 2 so the rows are left for the next run.
        while (true) {
            try {
                while (true) {
                    JSONArray jsonArray = queryPending();
                    // Logged before the empty check, so a finished run still logs a count of 0.
                    this.logBatch(jsonArray);

                    if (jsonArray.length() == 0) {
                        return 3;
                    }

                    // Checked after the empty test, so an empty table returns 3 even when offline.
                    if (!NetworkUtil.isNetworkAvailable(this.context)) {
                        return 1;
                    }

                    Map<String, JSONArray> janMap = new HashMap<String, JSONArray>();
                    JSONArray janError = new JSONArray();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        // A missing api_key yields null; such rows are set aside in janError and
                        // removed later without being sent.
                        String apiKey = json.optString("api_key", null);

                        if (StringUtils.isEmpty(apiKey)) {
                            janError.put(json);
                            continue;
                        }

                        JSONArray jan = janMap.get(apiKey);
                        if (null == jan) {
                            jan = new JSONArray();
                        }
                        jan.put(json);
                        janMap.put(apiKey, jan);
                    }

                    // Example: rows A, A, B, B and one without a key; if A answers 100 and B
                    // answers 200, A's rows and the keyless row are removed, B's stay, and the
                    // method returns 2.
                    boolean refused = false;
                    // HashMap order is unspecified, so groups go out in no fixed order; a null
                    // response returns 2 at once, leaving unsent groups and keyless rows for the
                    // next run.
                    for (String key : janMap.keySet()) {
                        ApiResponse response = ReportSender.sendReport(context, key, getApiKey(), janMap.get(key));
                        if (response == null) {
                            return 2;
                        }

                        // Code 100, or any code above 200, deletes this group. Any other code
                        // keeps its rows for the next run.
                        if (response.getCode() == 100) {
                            deleteUploaded(janMap.get(key));
                            continue;
                        }

                        if (response.getCode() > 200) {
                            deleteUploaded(janMap.get(key));
                            continue;
                        }
                        refused = true;
                    }
                    janMap.clear();

                    // Runs only after every group got a response, so rows are removed before a
                    // refusal ends the run; with no refusal the loop reads the next batch.
                    if (janError.length() > 0) {
                        deleteUploaded(janError);
                    }
                    if (refused) {
                        return 2;
                    }
                }
            } catch (Exception e) {
                Logger.error("BP", "\u4e0a\u4f20\u8df3\u8f6c\u4fe1\u606f", e);
                return 2;
            }
        }
    }

    protected abstract String getApiKey();

    protected void logBatch(JSONArray jsonArray) {
        Logger.debug("BP", "[" + Table.findTableName(getTableClass()) + "]\u4e1a\u52a1\u5904\u7406\uff1a" + jsonArray.length() + " \u6761\u6570\u636e\uff01");
    }

    @Override
    public void logInterval(int count) {
        // Times are divided by 1000 in long arithmetic, so 2500 ms between runs logs as 2 seconds.
        if (AppConfig.isDebug()) {
            Logger.debug("BP",
                    new StringBuilder().append("[").append(count).append("]:\u95f4\u9694:")
                            .append((getStartTime() - getLastRunTime()) / 1000L).append("\u79d2 \u5f00\u59cb\u6267\u884c,\u5904\u7406\u7528\u65f6:")
                            .append((getEndTime() - getStartTime()) / 1000L).append("\u79d2\uff01").toString()
            );
        }
    }

    @Override
    public boolean isSynchronous() {
        return false;
    }

    @Override
    public Task[] getSubTasks() {
        return reportResult();
    }
}
