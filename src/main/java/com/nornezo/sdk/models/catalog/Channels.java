/*
 * The channels list: an optional items attribute, kept as a string, plus the channel entries that
 * sit directly inside the element.
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="channels")
public class Channels extends BaseBean {

    @Attribute(name="items",required=false)
    public String items;

    /**
     * inline means channel elements appear with no wrapper element around them.
     */
    @ElementList(inline=true,required=false)
    public ArrayList<Channel> channelList = new ArrayList<Channel>();

}
