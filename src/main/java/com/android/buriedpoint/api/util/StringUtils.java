package com.android.buriedpoint.api.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * A name as the system gives it, e.g. "\"cmnet\"", without quotes or outer blanks; "" for none.
     */
    public static String normalize(String str) {
        return (str == null) ? "" : str.replace("\"", "").trim();
    }

    /**
     * URL-encodes (UTF-8) the data that ReportClient then encrypts; the collector decodes it the
     * same way.
     */
    public static String encode(String str) throws UnsupportedEncodingException {
        return URLEncoder.encode(str, "UTF-8");
    }
}
