// Stand-in for the player SDK's voOSTimedTag (com.telvinex.OSMPUtils, not served by any
// registry): a timed metadata tag (such as ID3) found in a stream, holding its raw bytes.
package com.telvinex.OSMPUtils;

public class voOSTimedTag {

    private final byte[] data;

    public voOSTimedTag(byte[] data) {
        this.data = data;
    }

    public byte[] Data() {
        return data;
    }
}
