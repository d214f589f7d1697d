// Stand-in for the player SDK's voSurfaceView (com.telvinex.OSMPUtils, not served by any
// registry): the surface the player draws on, a plain SurfaceView that layouts can inflate.
package com.telvinex.OSMPUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class voSurfaceView extends SurfaceView {

    public voSurfaceView(Context context) {
        super(context);
    }

    public voSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
