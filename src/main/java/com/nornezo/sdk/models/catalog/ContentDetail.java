/*
 * The full record for one content item, parsed from a content element with code and type required
 * and all other elements optional. Nested wrappers hold media files, image files, channels, series
 * items and topics. Each getter unwraps its wrapper and returns a new empty list when the wrapper
 * or its list is absent. getSeriesItems also sorts the stored series list in place by its numeric
 * index before returning it.
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="content")
public class ContentDetail extends BaseBean {
	@Element(name = "code", required = true)
	public String code;
	@Element(name = "name", required = false)
	public String name;
	@Element(name = "alias", required = false)
	public String alias;
	@Element(name = "type", required = true)
	public String type;
	@Element(name = "duber", required = false)
	public String duber;
	@Element(name = "refCode", required = false)
	public String refCode;
	@Element(name = "director", required = false)
	public String director;  // 导演
	@Element(name = "actors", required = false)
	public String actors;  // 主演
	@Element(name = "activity", required = false)
	public String activity;
	@Element(name = "auth-result", required = false)
	public String auth_result;
	@Element(name = "copy-type", required = false)
	public String copy_type;
	@Element(name = "clarity", required = false)
	public String clarity;
	@Element(name = "title-time", required = false)
	public String title_time;
	@Element(name = "trailer-time", required = false)
	public String trailer_time;
	@Element(name = "duration", required = false)
	public String duration;
	@Element(name = "score", required = false)
	public String score;
	@Element(name = "description", required = false)
	public String description;
	@Element(name = "original-country", required = false)
	public String original_country;
	@Element(name = "produced-year", required = false)
	public String produced_year;
	@Element(name = "count", required = false)
	public String count;
	@Element(name = "release-date", required = false)
	public String release_date;
	@Element(name = "licensing-window-end", required = false)
	public String licensing_window_end;
	@Element(name = "licensing-window-start", required = false)
	public String licensing_window_start;
	@Element(name = "support-down", required = false)
	public String support_down;
	@Element(name = "publish-time", required = false)
	public String publish_time;
	/**
	 * Element spelled creat-time, as in Content.
	 */
	@Element(name = "creat-time", required = false)
	public String creat_time;
	@Element(name = "licenseType", required = false)
	public String licenseType;
	@Element(name = "keywords", required = false)
	public String keywords;
	@Element(name = "comment", required = false)
	public String comment;
	@Element(name = "tags", required = false)
	public String tags;
	@Element(name = "folder-codes", required = false)
	public String folder_codes;
	@Element(name = "items", required = false)
	public String items;
	@Element(name = "update-items", required = false)
	public String update_items;
	@Element(name = "sort-index", required = false)
	public String sort_index;
	@Element(name = "staticUrl", required = false)
	public String staticUrl;
	@Element(name="videoUrl",required=false)
	public String videoUrl;
	@Element(name="pictureUrl",required=false)
	public String pictureUrl;
	@Element(name="url",required=false)
	public String url;
	@Element(name = "viewpoints", required = false)
	public String viewpoints;
	
	@Element(name = "media_files", required = false)
	public MediaFiles mediaFiles;
	
	@Element(name = "content-items", required = false)
	public SeriesItems seriesItems;
	
	/**
	 * Reads the imageFiles field declared below and returns the parsed list itself, not a copy.
	 */
	public ArrayList<ImageFile> getImageFiles() {
		if(imageFiles!=null&&imageFiles.imageFileList!=null){
			return imageFiles.imageFileList;
		}
		return new ArrayList<ImageFile>();
	}
	

	@Element(name = "image-files", required = false)
	public ImageFiles imageFiles;
	
	public ArrayList<MediaFile> getMediaFiles() {
		if(mediaFiles!=null&&mediaFiles.mediaFileList!=null){
			return mediaFiles.mediaFileList;
		}
		return new ArrayList<MediaFile>();
	}
	
	@Element(name = "channels", required = false)
	public Channels channels;
	
	public ArrayList<Channel> getChannels() {
		if(channels!=null&&channels.channelList!=null){
			return channels.channelList;
		}
		return new ArrayList<Channel>();
	}
	
	/**
	 * Sorts seriesItemList in ascending order of Integer.parseInt(index). For each position i it
	 * compares every later j and swaps the two when i holds the larger index. A swap removes and
	 * re-inserts at i, then at j; since the size is back to normal after each pair, j still holds
	 * temp_2. E.g. indices 3,1,2: i=0,j=1 swaps to 1,3,2, then i=1,j=2 swaps to 1,2,3. The new
	 * order stays in the stored list, so later calls see it sorted.
	 */
	public ArrayList<SeriesItem> getSeriesItems() {
		if(seriesItems!=null&&seriesItems.seriesItemList!=null){
			try {
				for (int i = 0; i < seriesItems.seriesItemList.size(); i++) {
					for (int j = i; j < seriesItems.seriesItemList.size(); j++) {
						// Both indexes are parsed on every comparison, and a null or non-numeric
						// index throws NumberFormatException.
						int itemindex_i = Integer.parseInt(seriesItems.seriesItemList.get(i).index);
						int itemindex_j = Integer.parseInt(seriesItems.seriesItemList.get(j).index);
						if (itemindex_i > itemindex_j) {
							SeriesItem temp_1 = seriesItems.seriesItemList.get(i);
							SeriesItem temp_2 = seriesItems.seriesItemList.get(j);
							seriesItems.seriesItemList.remove(i);
							seriesItems.seriesItemList.add(i, temp_2);
							seriesItems.seriesItemList.remove(j);
							seriesItems.seriesItemList.add(j, temp_1);
						}
					}
				}
				return seriesItems.seriesItemList;
			} catch (Throwable  t) {
			 // Any failure stops the sort and returns the list in whatever partly sorted order it
			 // had reached.
			 return seriesItems.seriesItemList;
			}
		}
		return new ArrayList<SeriesItem>();
	}
	
	@Element(name = "topics", required = false)
	public Topics topics;
	
	/**
	 * Unlike the other getters, it also treats an empty parsed list as absent and returns a fresh
	 * list.
	 */
	public ArrayList<Topic> getTopics() {
		if(topics!=null&&topics.topicList!=null&&!topics.topicList.isEmpty()){
			return topics.topicList;
		}
		return new ArrayList<Topic>();
	}
}
