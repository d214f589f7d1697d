package com.velbeno.alpha.ningxia.ui.components.listener;

/**
 * Told which topic row was tapped.
 */
public interface TopicItemClickListener {
    void onItemClick(int position);
}
