package com.nornezo.sdk.models.userCenter;

import com.nornezo.sdk.util.StringUtils;

/**
 * The "verification" object of every user-centre command, serialised with Gson. The secret is not
 * sent: hashcode, the MD5 of app key, secret and timestamp, proves it.
 */
public class Verification {

    private String app_key;
    private transient String app_secret;
    private long timestamp;
    private String openId;
    private int source;
    private int user_id;
    private String hashcode;

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public void setApp_secret(String app_secret) {
        this.app_secret = app_secret;
    }

    public void setTimestamp() {
        this.timestamp = System.currentTimeMillis();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setSrouce(int source) {
        this.source = source;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setHashcode() {
        this.hashcode = StringUtils.md5Hex(app_key + app_secret + timestamp);
    }
}
