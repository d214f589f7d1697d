/*
 * Base for order responses: success only when resultCode is exactly "0", and a null code counts as
 * failure.
 */
package com.nornezo.sdk.models.product;

public class BaseOrderResponde {
    String resultCode;
    String resultMsg;

    public boolean isSuccess() {
        if ("0".equals(resultCode))
            return true;
        return false;
    }
}
