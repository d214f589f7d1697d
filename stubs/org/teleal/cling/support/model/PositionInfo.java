/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.model.PositionInfo): the answer to
 * GetPositionInfo, track length and position as "hh:mm:ss".
 */
package org.teleal.cling.support.model;

public class PositionInfo {

	private final String trackDuration;

	private final String relTime;

	public PositionInfo(String trackDuration, String relTime) {
		this.trackDuration = trackDuration;
		this.relTime = relTime;
	}

	public String getTrackDuration() {
		return trackDuration;
	}

	public String getRelTime() {
		return relTime;
	}

	@Override
	public String toString() {
		return "(PositionInfo) RelTime: " + relTime + " TrackDuration: " + trackDuration;
	}
}
