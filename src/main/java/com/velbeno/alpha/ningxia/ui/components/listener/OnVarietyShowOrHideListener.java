package com.velbeno.alpha.ningxia.ui.components.listener;

/**
 * Told when the episode list of a variety show is expanded (true) or collapsed (false).
 */
public interface OnVarietyShowOrHideListener {
    void onShowOrHide(boolean isShow);
}
