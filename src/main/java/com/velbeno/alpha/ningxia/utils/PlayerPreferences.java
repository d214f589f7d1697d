/*
 * Singleton store over the private preferences file "wasu_player_key" that saves JSON objects,
 * JSON arrays and strings as string values and reads them back as strings. The first getInstance
 * call opens the file through MyApplication.instance, so the application must be set up by then;
 * the single editor created there is reused by every write.
 */
package com.velbeno.alpha.ningxia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velbeno.alpha.ningxia.sys.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import com.nornezo.sdk.util.Logger;

/**
 * SharedPreferences local storage of JSON data preferences
 *
 */
public class PlayerPreferences {
    private static PlayerPreferences instance = null;
    private SharedPreferences preferences = null;
    public SharedPreferences.Editor editor = null;

    private PlayerPreferences() {
        preferences = MyApplication.instance.getSharedPreferences(
                "wasu_player_key",
                Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public synchronized static PlayerPreferences getInstance() {
        if (instance == null) {
            instance = new PlayerPreferences();
        }

        return instance;
    }

    public String getString(String strName) {
        if (instance != null) {
            // Returns null when the key has never been written.
            return preferences.getString(strName, null);
        }
        return "";
    }

    public boolean putValue(String name, Object value) {
        if (value != null) {
            try {
                if (value instanceof JSONObject) {
                    JSONObject json = (JSONObject) value;
                    String jsonString = json.toString();
                    editor.putString(name, jsonString);
                } else if (value instanceof String) {
                    String str = (String) value;
                    editor.putString(name, str);
                } else if (value instanceof JSONArray) {
                    JSONArray json = (JSONArray) value;
                    String jsonString = json.toString();
                    editor.putString(name, jsonString);
                } else {
                    Logger.logError("wasu_player_key", "StoragePreference put error");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // commit writes synchronously and also flushes anything other code left pending on the
            // public editor; a value whose conversion threw is still reported as true.
            editor.commit();
            return true;
        }
        return false;
    }
    
}
