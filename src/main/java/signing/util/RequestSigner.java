package signing.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Turns a user-centre JSON payload into the "value" string of a command. The value is written
 * between quotes of the command JSON, so it is sent as Base64 (no wrap) of the payload's UTF-8
 * bytes; the timestamp is the one the command's verification carries and signs.
 */
public class RequestSigner {

    public static String sign(long timestamp, String json) {
        return Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
