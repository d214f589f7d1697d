/*
 * One playable media file. Every element is optional and stays null when absent; index and type
 * are read from elements named after the fields.
 */
package com.nornezo.sdk.models.catalog;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="media_file")
public class MediaFile extends BaseBean {

	@Element(required=false)
	public String index;
	@Element(name="url",required=false)
	public String url; // 文件路径
	@Element(name="downurl",required=false)
	public String downurl; // 文件路径
	@Element(required=false)
	public String type;
	@Element(name="size",required=false)
	public String size;
	@Element(name="play-length",required=false)
	public String play_length;
	@Element(name="bit-rate",required=false)
	public String bit_rate;
}
