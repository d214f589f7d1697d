package com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout;

import android.content.Context;

import com.velbeno.alpha.ningxia.R;

/**
 * The tips a list can show over itself; the ordinal is the tip view's id in its container.
 */
public enum TipsType {
    EMPTY(R.layout.tips_empty),
    LOADING(R.layout.tips_loading),
    LOADING_FAILED(R.layout.tips_empty);

    private final int layoutRes;

    TipsType(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public TipsHolder createHolder(Context context) {
        return new TipsHolder(context, layoutRes);
    }
}
