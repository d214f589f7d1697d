/*
 * One image reference. type, index and url default to empty strings rather than null when absent.
 */
package com.nornezo.sdk.models.catalog;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="image-file")
public class ImageFile extends BaseBean {
	@Element(required=false)
	public String type = "";
	@Element(required=false)
	public String index = "";
	@Element(required=false)
	public String url = ""; // 文件路径
}
