/*
 * One catalog item parsed from a content element, with code, name and type required and every
 * other element optional. getImageFiles flattens the nested image-files wrapper into a list that
 * is never null. compareTo orders items by type, and clone gives a shallow copy.
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "content")
public class Content extends BaseBean implements Cloneable, Comparable<Content> {
	/**
	 * required: a content element without code, name or type fails to deserialize.
	 */
	@Element(name = "code", required = true)
	public String code;
	@Element(name="folder_code",required=false)
	public String folder_code;
	@Element(name = "name", required = true)
	public String name;
	@Element(name = "type", required = true)
	public String type;
	@Element(name = "url", required = false)
	public String url; // 文件路径
	@Element(name="description",required=false)
	public String description; 
	@Element(name="thumbnail",required=false)
	public String thumbnail;
	@Element(name="videoUrl",required=false)
	public String videoUrl;
	@Element(name="staticUrl",required=false)
	public String staticUrl;
	@Element(name="pictureUrl",required=false)
	public String pictureUrl;
	@Element(name = "category", required = false)
	public String category;
	@Element(name = "subCategory", required = false)
	public String subCategory;
	@Element(name = "director", required = false)
	public String director;  // 导演
	@Element(name = "actors", required = false)
	public String actors;  // 主演
	@Element(name = "activity", required = false)
	public String activity;
	@Element(name = "original-country", required = false)
	public String original_country;
	@Element(name = "produced-year", required = false)
	public String produced_year;
	/**
	 * The element is spelled creat-time in the XML; the field is named create_time.
	 */
	@Element(name = "creat-time", required = false)
	public String create_time;
	@Element(name = "sort-index", required = false)
	public String sort_index;
	@Element(name = "source", required = false)
	public String source;//来源
	@Element(name = "image-files", required = false)
	public ImageFiles imageFiles;
	@Element(name = "tags", required = false)
	public String tags;
	@Element(name = "remark", required = false)
	public String remark;
	@Element(name = "update-items", required = false)
	public String update_items;
	@Element(name = "items", required = false)
	public String items;
	@Element(name = "topic", required = false)
	public String topic;
	@Element(name = "viewpoints", required = false)
	public String viewpoints;
	
	/**
	 * Returns the parsed list itself, so changing it changes this object. When the wrapper or its
	 * list is absent it returns a new empty list, and changes to that list are not kept.
	 */
	public ArrayList<ImageFile> getImageFiles() {
		if(imageFiles!=null&&imageFiles.imageFileList!=null){
			return imageFiles.imageFileList;
		}
		return new ArrayList<ImageFile>();
	}

	/**
	 * Compares type strings in natural String order, so sorting groups items by type, e.g. "movie"
	 * before "series". Code and name play no part.
	 */
	@Override
	public int compareTo(Content content) {
		return type.compareTo(content.type);
	}

	/**
	 * Object.clone copies fields by reference, so the copy shares imageFiles and its list with the
	 * original.
	 */
	@Override
	public Content clone() throws CloneNotSupportedException {
		return (Content) super.clone();
	}
}
