/*
 * Holds one block of catalog items: an int type, one optional advert Content and a list of
 * Content, serializable as a whole.
 */
package com.velbeno.alpha.ningxia.model;

import com.nornezo.sdk.models.catalog.Content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeDO implements Serializable {

	public int type = 0;
	
	public Content advContent = null;
	
	public List<Content> contentList = new ArrayList<Content>();

}
