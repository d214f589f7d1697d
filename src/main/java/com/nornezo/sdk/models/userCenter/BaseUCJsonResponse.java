/*
 * Base for user-center replies; isSuccess is true only when code equals "1000", so a null code
 * counts as failure.
 */
package com.nornezo.sdk.models.userCenter;

public class BaseUCJsonResponse {

    public String code;

    public boolean isSuccess() { return ("1000".equals(code)); }
}
