/*
 * Holds player and URL settings in one static map, filled with defaults when the class loads and
 * changed through setValue. getLong accepts digit-only strings and Long or Integer values, and
 * getString returns any value's toString. Both throw InputMismatchException when the key is
 * missing.
 */
package com.player.config;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.InputMismatchException;

public class PlayerConfig {
    private static HashMap<String, Object> settings = new HashMap<>();
    static {
        settings.put("url.decrypt.type", 2);
        settings.put("url.decrypt.version", 1);
        settings.put("url.doGuard", true);
        // 播放内核设置
        settings.put("player.pref", 0);
        // log 等级
        settings.put("player.ffplay.loglevel", 4);
        // ffmpeg重新连接
        settings.put("player.ffplay.reconnect", 1);
        // 是否使用mediacodec硬解码
        settings.put("player.ffplay.mediacodec", 1);
        // 是否使用mediacodec硬解码hevc
        settings.put("player.ffplay.mediacodec-hevc", 1);
        settings.put("player.ffplay.user-agent", "");
    }

    public static void setValue(String key,Object value){
         settings.put(key,value);
    }

    /**
     * The string "42" parses to 42. The string "-5" fails isDigitsOnly and throws, as do Boolean
     * or Double values. A digit string beyond Long's range makes parseLong throw
     * NumberFormatException.
     */
    public static long getLong(String key){
        Object id = settings.get(key);
        if(id==null){
            throw new InputMismatchException("没有对应的配置参数"+key);
        }else if(id instanceof String && TextUtils.isDigitsOnly((String)id)) {
            return  Long.parseLong((String)id);
        }else if(id instanceof Long){
            return (long)id;
        }else if(id instanceof Integer){
            return ((Integer) id).intValue();
        }else {
            throw new InputMismatchException("配置参数格式不对"+key);
        }
    }

    /**
     * No type check is made, so an Integer 4 comes back as "4".
     */
    public static String getString(String key){
        Object id = settings.get(key);
        if(id==null){
            throw new InputMismatchException("没有对应的配置参数"+key);
        }else {
            return id.toString();
        }
    }
}
