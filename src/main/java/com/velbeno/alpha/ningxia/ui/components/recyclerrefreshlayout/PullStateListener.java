/*
 * Receives refresh and load-more triggers, pull progress and their completion events.
 */
package com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout;

public interface PullStateListener {
    void onRefresh();

    void onLoadMore();

    void onPull(float value, float maxMovePixel);

    void onRefreshComplete();

    void onLoadMoreComplete();
}
