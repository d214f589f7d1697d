package com.nornezo.platform.bean.pushmessage;

import java.io.Serializable;
import java.util.List;

/**
 * A push message handed to the screens it opens: its id and type, the address it points at, its
 * title and pictures.
 */
public class PushMessageResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String url;
	private String title;
	private List<String> image_list;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public List<String> getImage_list() {
		return image_list;
	}
}
