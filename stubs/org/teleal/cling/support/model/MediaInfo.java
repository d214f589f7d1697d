/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.model.MediaInfo): the answer to GetMediaInfo,
 * which the callers log.
 */
package org.teleal.cling.support.model;

public class MediaInfo {

	private final String currentURI;

	private final String nextURI;

	private final String mediaDuration;

	public MediaInfo(String currentURI, String nextURI, String mediaDuration) {
		this.currentURI = currentURI;
		this.nextURI = nextURI;
		this.mediaDuration = mediaDuration;
	}

	@Override
	public String toString() {
		return "(MediaInfo) CurrentURI: " + currentURI + " NextURI: " + nextURI + " MediaDuration: " + mediaDuration;
	}
}
