package com.velbeno.alpha.ningxia.ui.components.listener;

/**
 * Told which episode was picked, by its index as text.
 */
public interface OnSeriesItemListener {
    void onSeriesItemClick(String position);
}
