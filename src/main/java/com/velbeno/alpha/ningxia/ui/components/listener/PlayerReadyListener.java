package com.velbeno.alpha.ningxia.ui.components.listener;

/**
 * Told once the player view is ready to take a media.
 */
public interface PlayerReadyListener {
    void onPlayerReady();
}
