/*
 * Carries one page of topics. The page-index and total-pages attributes default to 0 when absent,
 * and the topics element may be null.
 */
package com.nornezo.sdk.models.catalog;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "content")
public class TopicContent extends BaseBean {
    @Attribute(name = "page-index", required = false)
    public int page_index = 0;
    @Attribute(name = "total-pages", required = false)
    public int total_page = 0;
    @Element(name = "topics", required = false)
    public Topics topics;
}
