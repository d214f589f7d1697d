/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.model.TransportState): the AVTransport
 * transport states the stand-in renderer goes through, and RECORDING, which the callers test for.
 */
package org.teleal.cling.support.model;

public enum TransportState {
	NO_MEDIA_PRESENT, STOPPED, PLAYING, PAUSED_PLAYBACK, RECORDING
}
