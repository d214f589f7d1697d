/*
 * Names the four lifecycle events that PageTrackTask tells apart.
 */
package com.android.buriedpoint.api.track.task;

/**
 * 描述: 页面事件
 */
public enum PageEvent {
    onResume, onPause, onFragmentResume, onFragmentPause;
}
