/*
 * Holds the topics inlined under a "topics" element and its items attribute, which defaults to 0
 * when absent.
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "topics")
public class Topics extends BaseBean {
    @Attribute(name = "items",required = false)
    public int items = 0;
    @ElementList(inline = true,required = false)
    public ArrayList<Topic> topicList = new ArrayList<Topic>();
}
