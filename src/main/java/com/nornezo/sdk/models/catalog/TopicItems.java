/*
 * Container for the topic items listed directly under content-items. Its items attribute is
 * required, so parsing fails if the attribute is absent.
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "content-items")
public class TopicItems extends BaseBean {

    @Attribute(name = "items", required = true)
    public int items = 0;

    @ElementList(inline = true, required = false)
    public ArrayList<TopicItem> topicItemList = new ArrayList<TopicItem>();
}
