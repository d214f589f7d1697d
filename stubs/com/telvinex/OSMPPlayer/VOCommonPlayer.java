// Stand-in for the player SDK's common player interface (com.telvinex.OSMPPlayer, not served by
// any registry): what the ad trackers read from the player they are handed with the ad info.
package com.telvinex.OSMPPlayer;

public interface VOCommonPlayer {

    /** Length of the stream in ms. */
    long getDuration();

    /** Play position in ms. */
    long getPosition();

    VOOSMPType.VO_OSMP_STATUS getPlayerStatus();
}
