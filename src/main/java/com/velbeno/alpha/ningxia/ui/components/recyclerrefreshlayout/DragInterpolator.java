/*
 * Maps a raw drag distance and a reference size to a displayed offset.
 */
package com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout;

/**
 * 拖动效果插值器
 */
public interface DragInterpolator {
    float interpolate(float value, float size);
}
