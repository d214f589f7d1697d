/*
 * Holds the series entries found directly under a content-items element, plus its items attribute
 * kept as text and defaulting to "0".
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class SeriesItems extends BaseBean {

    @Attribute(name = "items",required = false)
    public String items = "0";

    @ElementList(inline = true,required = false)
    public ArrayList<SeriesItem> seriesItemList = new ArrayList<>();
}
