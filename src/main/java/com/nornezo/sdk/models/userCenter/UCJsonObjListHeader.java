/*
 * Paging counters for a list page (index, size, page count and item total), all ints.
 */
package com.nornezo.sdk.models.userCenter;

public class UCJsonObjListHeader {
    public int page_index;

    public int page_size;

    public int total_page;

    public int total_size;
}
