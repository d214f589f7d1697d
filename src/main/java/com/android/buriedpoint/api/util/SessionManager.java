/*
 * Keeps one session ID in SharedPreferences. getSessionId returns the stored ID and creates and
 * stores a new one only when none is saved. createSessionId always replaces the stored ID with a
 * new one.
 */
package com.android.buriedpoint.api.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class SessionManager {

    private static SharedPreferences.Editor editor;

    public static String generateUuid() {
        // A random UUID with its dashes removed is 32 hex characters.
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        return uuid;
    }

    public static String createSessionId(Context context) {
        String sessionKey = "sessionId";
        // The ID is "session-" followed by 32 hex characters, so 40 characters in all. The
        // preferences file and key are both named "sessionId".
        String sessionId = "session-" + generateUuid();
        SharedPreferences sp = context.getSharedPreferences(sessionKey, Context.MODE_MULTI_PROCESS);
        editor = sp.edit();
        editor.putString(sessionKey, sessionId);
        // commit writes synchronously, so the new ID is persisted before it is returned.
        editor.commit();
        return sessionId;
    }

    public static String getSessionId(Context context) {
        String sessionKey = "sessionId";
        SharedPreferences sp = context.getSharedPreferences(sessionKey, Context.MODE_MULTI_PROCESS);
        String sessionId = sp.getString(sessionKey, "");
        // An empty or missing value triggers creation, so the first call stores an ID that later
        // calls reuse.
        if (TextUtils.isEmpty(sessionId)) {
            return createSessionId(context);
        } else {
            return sessionId;
        }
    }
}
