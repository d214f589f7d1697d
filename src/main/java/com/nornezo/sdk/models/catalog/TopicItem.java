/*
 * Maps one "content-item" element of a topic onto public string fields and onto nested containers
 * for media files, images, series episodes and channels. Its getters substitute a new empty list
 * whenever a container or its list is missing. Nearly all values, counts and times included, stay
 * as raw text, and Topic.getTopicItems parses sort_index as an integer to order the items.
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * @Description: 专题模板
 */
@Root(name = "content-item")
public class TopicItem extends BaseBean {
    /**
     * code, name and type are the only elements marked required, so Simple XML rejects a
     * content-item that lacks any of them instead of leaving the field null.
     */
    @Element(name = "code", required = true)
    public String code;
    @Element(name = "name", required = true)
    public String name;
    @Element(name = "type", required = true)
    public String type;
    @Element(name = "alias", required = false)
    public String alias;
    @Element(name = "activity", required = false)
    public String activity;
    @Element(name = "actors", required = false)
    public String actors;
    @Element(name = "clarity", required = false)
    public String clarity;
    @Element(name = "comment", required = false)
    public String comment;
    @Element(name = "count", required = false)
    public String count;
    @Element(name = "description", required = false)
    public String description;
    @Element(name = "director", required = false)
    public String director;
    @Element(name = "duber", required = false)
    public String duber;
    @Element(name = "keywords", required = false)
    public String keywords;

    @Element(name = "original-country", required = false)
    public String original_country;
    @Element(name = "viewpoints", required = false)
    public String viewpoints;
    @Element(name = "url", required = false)
    public String url;
    /**
     * Kept as text, but it must hold an integer for Topic.getTopicItems to sort. Otherwise that
     * sort stops and returns the list in the order reached so far.
     */
    @Element(name = "sort-index", required = false)
    public String sort_index;

    /**
     * The element name uses an underscore, matching SeriesItem, so the XML must spell it
     * media_files.
     */
    @Element(name = "media_files", required = false)
    public MediaFiles mediaFiles;
    @Element(name = "image-files", required = false)
    public ImageFiles imageFiles;
    @Element(required = false)
    public String score;

    @Element(name = "update-items", required = false)
    public String update_items;
    @Element(name = "items", required = false)
    public String items;
    /**
     * A nested content-items element here is read as SeriesItems, the episode list, not as
     * TopicItems.
     */
    @Element(name = "content-items", required = false)
    public SeriesItems seriesItems;
    @Element(name = "duration", required = false)
    public String duration;

    @Element(name = "channels", required = false)
    public Channels channels;

    @Element(name = "auth-result", required = false)
    public String auth_result;
    @Element(name = "creat-time", required = false)
    public String creat_time;
    @Element(name = "release-date", required = false)
    public String release_date;
    @Element(name = "publish-time", required = false)
    public String publish_time;
    @Element(name = "title-time", required = false)
    public String title_time;
    @Element(name = "trailer-time", required = false)
    public String trailer_time;
    @Element(name = "licensing-window-start", required = false)
    public String licensing_window_start;
    @Element(name = "licensing-window-end", required = false)
    public String licensing_window_end;
    @Element(name = "produced-year", required = false)
    public String produced_year;
    @Element(name = "support-down", required = false)
    public String support_down;
    @Element(name = "tags", required = false)
    public String tags;
    @Element(name = "folder-codes", required = false)
    public String folder_codes;
    @Element(name = "copy-type", required = false)
    public String copy_type;

    @Element(name = "refCode", required = false)
    public String refCode;
    @Element(name = "pictureUrl", required = false)
    public String pictureUrl;
    @Element(name = "staticUrl", required = false)
    public String staticUrl;
    @Element(name = "videoUrl", required = false)
    public String videoUrl;
    @Element(name = "licenseType", required = false)
    public String licenseType;

    /**
     * Each getter returns the parsed list itself when it is present, so changes made by callers
     * alter this item. The empty fallback list is new on each call and detached from the item.
     */
    public ArrayList<ImageFile> getImageFiles() {
        if (imageFiles != null && imageFiles.imageFileList != null)
            return this.imageFiles.imageFileList;
        return new ArrayList<>();
    }

    public ArrayList<MediaFile> getMediaFiles() {
        if (mediaFiles != null && mediaFiles.mediaFileList != null)
            return this.mediaFiles.mediaFileList;
        return new ArrayList<>();
    }

    /**
     * Channels follow the same rule: a missing channels element or a null channelList yields an
     * empty list.
     */
    public ArrayList<Channel> getChannels() {
        if (channels != null && channels.channelList != null)
            return this.channels.channelList;
        return new ArrayList<>();
    }

    public ArrayList<SeriesItem> getSeriesItems() {
        if (seriesItems != null && seriesItems.seriesItemList != null)
            return this.seriesItems.seriesItemList;
        return new ArrayList<>();
    }

}
