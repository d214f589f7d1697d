/*
 * Parses a response "body" whose required content element holds a topics page. isEmpty treats
 * failure, any missing link and an empty list alike. getContents and getItems check it first, so
 * they never dereference a null chain.
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "body")
public class TopicResponse extends BaseResponse {
    @Element(name = "content", required = true)
    public TopicContent topicContent;

    public boolean isEmpty() {
        boolean isEmpty = true;
        if (isSuccess() && topicContent != null && topicContent.topics != null && topicContent.topics.topicList != null) {
            isEmpty = topicContent.topics.topicList.isEmpty();
        }
        return isEmpty;
    }

    public ArrayList<Topic> getContents() {
        if (isEmpty())
            return new ArrayList<>();
        return topicContent.topics.topicList;
    }

    public int getItems() {
        if (isEmpty())
            return 0;
        // Returns the topics items attribute, not the size of the list.
        return topicContent.topics.items;
    }

}
