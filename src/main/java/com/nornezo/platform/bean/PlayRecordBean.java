package com.nornezo.platform.bean;

/**
 * A programme in the local play history, with how far it was watched in percent.
 */
public class PlayRecordBean extends CollectionBean {

	private int play_progress;

	public int getPlay_progress() {
		return play_progress;
	}

	public void setPlay_progress(int play_progress) {
		this.play_progress = play_progress;
	}
}
