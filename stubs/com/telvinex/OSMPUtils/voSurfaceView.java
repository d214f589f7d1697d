// Stand-in for the player SDK's voSurfaceView (com.telvinex.OSMPUtils, not served by any
// registry): the surface the player draws on. Here it is the main app's video surface
// (com.media.VideoViewInternal), which the app's CPlayer plays through; layouts can inflate it.
package com.telvinex.OSMPUtils;

import android.content.Context;
import android.util.AttributeSet;

import com.media.VideoViewInternal;

public class voSurfaceView extends VideoViewInternal {

    public voSurfaceView(Context context) {
        super(context);
    }

    public voSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
