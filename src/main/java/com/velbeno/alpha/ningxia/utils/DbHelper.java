/*
 * Lazily opens one shared xUtils database, xUtils.db at version 1, and returns it with
 * transactions enabled.
 */
package com.velbeno.alpha.ningxia.utils;

import android.content.Context;

import com.velbeno.alpha.ningxia.sys.MyApplication;
import com.lidroid.xutils.DbUtils;
import com.nornezo.sdk.util.Logger;

public class DbHelper {
    static DbUtils dbUtils = null;

    public synchronized static DbUtils getDb(Context context) {
        // A null context falls back to the application instance. The database is created with the
        // context of the first call.
        if (context == null)
            context = MyApplication.instance;
        if (dbUtils == null) {
            dbUtils = DbUtils.create(context, "xUtils.db", 1, new DbUtils.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
                    // An upgrade only logs the two versions; no schema change runs here.
                    Logger.logError("database = newVersion = " + newVersion + " oldVersion=" + oldVersion);
                }
            });
        }
        dbUtils.configAllowTransaction(true);
        return dbUtils;
    }
}
