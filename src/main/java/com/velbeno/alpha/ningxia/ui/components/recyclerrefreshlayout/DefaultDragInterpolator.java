/*
 * Maps a drag distance to a non-negative offset that follows the drag up to size, then grows more
 * and more slowly.
 */
package com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout;

/**
 * 默认插值器
 */
public class DefaultDragInterpolator implements DragInterpolator {

    @Override
    public float interpolate(float value, float size) {
        float baseLength = Math.min(1f, Math.abs(value / size));
        float exceedLength = Math.abs(value) - size;
        float exceedRatio = 0;
        //确保在0～2之间
        exceedRatio = Math.max(0, Math.min(exceedLength, size * 2) / size);
        //超出的额外部分所占的比例，最多为一倍，防止过分拖动
        float extra = (float) (exceedRatio / 4 - Math.pow(exceedRatio / 4, 2));
        //最后结果
        float result = (int) (baseLength * size + extra * 2 * size * 2);
        return result;
    }
}
