/*
 * Pairs a Download with an integer index. Both are public fields set from the constructor.
 */
package com.velbeno.alpha.ningxia.state;

import com.velbeno.alpha.ningxia.model.Download;

public class DownloadEntry {
    public Download download = null;
    public int    index = 0;
    public DownloadEntry(int index,Download download){
	    this.index = index;	
	    this.download = download;
    }
}
