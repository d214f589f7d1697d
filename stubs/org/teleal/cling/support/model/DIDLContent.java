/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.model.DIDLContent): the items of a DIDL-Lite
 * document.
 */
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.item.VideoItem;

public class DIDLContent {

	private final List<VideoItem> items = new ArrayList<VideoItem>();

	public void addItem(VideoItem item) {
		items.add(item);
	}

	public List<VideoItem> getItems() {
		return items;
	}
}
