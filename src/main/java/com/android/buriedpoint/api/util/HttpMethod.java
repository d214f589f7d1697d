/*
 * The two request methods an HTTP call can be made with.
 */
package com.android.buriedpoint.api.util;

public enum HttpMethod {
    GET, POST
}
