/*
 * Static entry points for tip overlays. showTip builds a holder from a TipsType and attaches its
 * view with the type's ordinal as id, while showTips removes the tips of the given types. Removal
 * only acts on a view wrapped in a TipsContainer. It drops the tip, recomputes the original's
 * visibility from the remaining holders' hideContent flags, and dissolves the container once the
 * original is its last child.
 */
package com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout;

import android.view.View;
import android.view.ViewGroup;

/**
 * 页面tip管理类
 */
public class TipsManager {

    public static View showTip(final View originalView, TipsType tipsType ) {
        // Each call creates a new holder, but if a tip of that type is already attached, the
        // existing view is returned.
        return tipsType.createHolder(originalView.getContext()).attach(originalView, tipsType.ordinal());
    }

    public static void showTips(final View originalView, TipsType... tipsTypes) {
        // Null or empty arguments are ignored.
        if (originalView == null || tipsTypes== null || tipsTypes.length == 0) {
            return;
        }

        for (TipsType tipsType : tipsTypes) {
            hideTip(originalView, tipsType.ordinal());
        }
    }

    /**
     * 关闭空视图
     *
     * @param originalView 原始视图
     * @param id       空页面索引值
     */
    private static void hideTip(final View originalView, int id) {
        ViewGroup originalViewParent = (ViewGroup) originalView.getParent();
        if (!(originalViewParent instanceof TipsContainer)) {
            return;
        }

        restoreVisibility(originalView, findTipView(originalViewParent, id));
    }

    /**
     * @param originalView 原始视图
     * @param tipView      要关闭的空视图
     */
    private static void restoreVisibility(View originalView, View tipView) {
        ViewGroup originalViewParent = (ViewGroup) originalView.getParent();
        if (!(originalViewParent instanceof TipsContainer)) {
            return;
        }

        originalViewParent.removeView(tipView);

        boolean hideContent = false;

        //view is still covered other tip View
        for (int i = 0; i < originalViewParent.getChildCount(); i++) {
            TipsHolder holder = (TipsHolder) originalViewParent.getChildAt(i).getTag();
            if (holder != null) {
                hideContent = holder.hideContent;
                if (hideContent) {
                    break;
                }
            }
        }

        if (hideContent) {
            originalView.setVisibility(View.INVISIBLE);
        }else{
            originalView.setVisibility(View.VISIBLE);
        }

        //remove TipsContainer
        if (originalViewParent.getChildCount() == 1) {
            replaceContainer(originalViewParent, originalView);
        }
    }

    /**
     * replace TipsContainer for  originalView ,then remove children form tipsContainer
     *
     * @param tipsContainer  容器
     * @param originalView 要回复的视图
     */
    private static void replaceContainer(ViewGroup tipsContainer, View originalView) {
        //remove TipsContainer
        ViewGroup originalViewParent = (ViewGroup) tipsContainer.getParent();

        ViewGroup.LayoutParams layoutParams = tipsContainer.getLayoutParams();

        int index = originalViewParent.indexOfChild(tipsContainer);
        originalViewParent.removeViewAt(index);

        //防止二次插入
        if(originalView.getParent() != null){
            ((ViewGroup)originalView.getParent()).removeView(originalView);
        }

        originalViewParent.addView(originalView, index, layoutParams);
    }


    /**
     * 在一个ViewGroup中查找索引值相同的TipsView
     * @param group  父容器
     * @param id 空视图id
     * @return 空视图View
     */
    static View findTipView(ViewGroup group, int id) {
        // Only direct children are scanned, and the first matching id wins.
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = group.getChildAt(i);
            if (child.getId() == id) {
                return child;
            }
        }
        return null;
    }
}
