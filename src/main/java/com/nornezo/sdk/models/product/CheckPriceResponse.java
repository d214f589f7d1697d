/*
 * Price-check result that adds nothing to the inherited result code, message and success test.
 */
package com.nornezo.sdk.models.product;

public class CheckPriceResponse extends BaseOrderResponde {

}
