/*
 * Represents one "topic" element. getTopicItems returns its content-items ordered ascending by
 * each item's numeric sort_index. The sort rearranges the parsed list in place, so later calls and
 * other holders of that list see the sorted order.
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * @Description: 专题
 */
@Root(name = "topic")
public class Topic extends BaseBean {
    @Element(required = false)
    public String topicCode;
    @Element(required = false)
    public String topicName;

    @Element(name = "content-items", required = false)
    public TopicItems topicItems;

    public ArrayList<TopicItem> getTopicItems() {
        if (topicItems != null && topicItems.topicItemList != null) {
            try {
                for (int i = 0; i < topicItems.topicItemList.size(); i++) {
                    // The inner scan starts at i and swaps items i and j whenever item i's index
                    // is larger. For example "3","1","2" becomes "1","3","2", then "1","2","3".
                    for (int j = i; j < topicItems.topicItemList.size(); j++) {
                        if (Integer.parseInt(topicItems.topicItemList.get(i).sort_index) > Integer.parseInt(topicItems.topicItemList.get(j).sort_index)) {
                            TopicItem tempItem = topicItems.topicItemList.get(i);
                            TopicItem tempItem2 = topicItems.topicItemList.get(j);
                            topicItems.topicItemList.remove(i);
                            topicItems.topicItemList.add(i, tempItem2);
                            topicItems.topicItemList.remove(j);
                            topicItems.topicItemList.add(j, tempItem);
                        }
                    }
                }
            } catch (Throwable e) {
                // A null or non-numeric sort_index makes parseInt throw, and the list is then
                // returned in whatever order the sort had reached.
                return topicItems.topicItemList;
            }

            return topicItems.topicItemList;
        }
        return new ArrayList<>();
    }
}
