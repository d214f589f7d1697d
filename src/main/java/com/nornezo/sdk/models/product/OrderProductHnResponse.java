/*
 * Holds a code and a data string, with no built-in success test.
 */
package com.nornezo.sdk.models.product;

public class OrderProductHnResponse {

    public String code;
    public String data;

}
