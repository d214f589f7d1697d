/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.model.item.VideoItem): a DIDL-Lite item of
 * class object.item.videoItem, with its id, parent id, title and resources.
 */
package org.teleal.cling.support.model.item;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.Res;

public class VideoItem {

	private String id;

	private String parentID;

	private String title;

	private final List<Res> resources = new ArrayList<Res>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addResource(Res res) {
		resources.add(res);
	}

	public List<Res> getResources() {
		return resources;
	}

	public Res getFirstResource() {
		return resources.isEmpty() ? null : resources.get(0);
	}
}
