package com.velbeno.alpha.ningxia.ui.components.listener;

import com.nornezo.sdk.models.catalog.Content;

/**
 * Told which related content was picked.
 */
public interface ContentItemListener {
    void onContentItemClick(Content content);
}
