package com.velbeno.alpha.ningxia.ui.components.listener;

import com.nornezo.sdk.models.catalog.Content;

/**
 * Told which live channel was picked, with the code of the folder it was picked from.
 */
public interface ChannelItemListener {
    void onChannelItemClick(Content content, String channelCode);
}
