/*
 * Stand-in for the Baidu push SDK (not served by any registry): the login type constant the app
 * passes to PushManager.startWork.
 */
package com.baidu.android.pushservice;

public class PushConstants {

    public static final int LOGIN_TYPE_API_KEY = 0;
}
