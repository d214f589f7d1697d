package com.android.buriedpoint.api.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The ticket id of this install: made once, then kept in the preferences.
 */
public class TicketIdGenerator {

    public static String generate(Context context) {
        String key = "ticketId";
        SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        String ticketId = sp.getString(key, "");
        if (TextUtils.isEmpty(ticketId)) {
            ticketId = SessionManager.generateUuid();
            sp.edit().putString(key, ticketId).commit();
        }
        return ticketId;
    }
}
