/*
 * Flat record of one content entry, with ids and names for the content, its parent and its
 * columns, plus text, URL and position data. Every field is a public String except
 * content_progress and content_length, which are longs and default to 0.
 */
package com.nornezo.sdk.models.userCenter;

public class UCJsonObj {
    public String download_id;
    public String collection_id;
    public String history_id;
    public String parent_content_id;
    public String parent_content_name;
    public String column_id;
    public String column_name;
    public String parent_column_id;
    public String parent_column_name;
    public String content_type;
    public String content_id;
    public String content_name;
    public String icon;
    public String description;
    public String content_url;
    public String content_sequence;
    public long content_progress;
    public long content_length;
    public String createtime;
    public String content_total;
}
