package com.nornezo.promotion.player.PlayerCommonFeatures;

/** What the screen plays from: the player itself, or the streaming downloader that feeds it. */
public interface APPCommonPlayerAssetSelection {
}
