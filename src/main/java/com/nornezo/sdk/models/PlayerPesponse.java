/*
 * Holds a player reply whose play type is returned only when code is "0".
 */
package com.nornezo.sdk.models;

public class PlayerPesponse {
    String code;
    String playType;

    public String getPlayType() {
        if("0".equals(code)){
            return playType;
        }
        return null;
    }
}
