/*
 * On success, the getter removes from productInfo itself every product whose status is not 2 and
 * returns that list.
 */
package com.nornezo.sdk.models.product;

import java.util.ArrayList;

public class ProductListResponse extends BaseOrderResponde {
    public ArrayList<ProductInfo> productInfo = new ArrayList<ProductInfo>();

    public ArrayList<ProductInfo> getProductList() {
        if (isSuccess() && productInfo != null) {
            for (int i = 0; i < productInfo.size(); i++) {
                if (productInfo.get(i).status != 2) {
                    productInfo.remove(i);
                    // Stepping back makes the loop check the element that shifted into slot i. For
                    // example, statuses 2,0,0,2 leave 2,2.
                    i--;
                }
            }
            return productInfo;
        }
        return new ArrayList<>();
    }
}
