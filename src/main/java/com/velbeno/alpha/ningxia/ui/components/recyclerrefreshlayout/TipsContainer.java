package com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Takes the place of a view that shows tips: holds the view itself and the tip views above it.
 */
public class TipsContainer extends FrameLayout {

    public TipsContainer(Context context) {
        super(context);
    }
}
