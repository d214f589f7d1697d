/*
 * Holds one tip view and overlays it on a target view. attach swaps the target out for a
 * TipsContainer that takes its slot, layout params and background, puts the target back inside at
 * full size, then adds the tip view on top. A target that already sits in a TipsContainer gets the
 * tip added to that container instead. The holder is stored as the tip view's tag so TipsManager
 * can read hideContent when tips are removed.
 */
package com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 视图持有者
 */
public class TipsHolder {

    public final View tipsView;
    public final FrameLayout.LayoutParams tipsLayoutParams;
    public final boolean hideContent;//是否隐藏原始视图内容

    View currentView;

    public TipsHolder(Context context, int tipsViewId) {
        this(context, tipsViewId,true);
    }

    public TipsHolder(Context context, int tipsViewId, boolean hideContent) {
        // Inflating against a throwaway FrameLayout without attaching gives the root FrameLayout
        // params built from its XML attributes.
        this(LayoutInflater.from(context).inflate(tipsViewId,new FrameLayout(context),false),hideContent);
    }

    public TipsHolder(View tipsView,boolean hideContent) {
        this.hideContent = hideContent;
        this.tipsView = tipsView;
        tipsView.setTag(this);
        ViewGroup.LayoutParams layoutParams = tipsView.getLayoutParams();
        // Params from the layout are kept; a view without FrameLayout params fills the container.
        if(layoutParams instanceof FrameLayout.LayoutParams){
            this.tipsLayoutParams = (FrameLayout.LayoutParams) layoutParams;
        }else{
            this.tipsLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }


    /**
     * 把空页面添加到指定视图内
     */
    public View attach(View originalView, int id) {
        this.currentView = originalView;

        TipsContainer tipsContainer;

        ViewGroup originalViewParent = (ViewGroup) originalView.getParent();
        // A view with no parent can't be wrapped, so nothing is shown and null is returned.
        if (originalViewParent == null) {
            return null;
        }

        View tipView = null;

        if (originalView.getParent() instanceof TipsContainer) {
            tipView = addTipsView(originalView, originalViewParent, id);
        } else {
            tipsContainer = new TipsContainer(originalView.getContext());

            ViewGroup.LayoutParams layoutParams = originalView.getLayoutParams();

            //add tipsContainer
            int index = originalViewParent.indexOfChild(originalView);
            originalViewParent.removeViewAt(index);
            originalViewParent.addView(tipsContainer, index,layoutParams);

            //copy background to tipsContainer;
            Drawable background = originalView.getBackground();
            if (background != null) {
                // The copied background stays visible behind the tip even when the original is
                // hidden.
                tipsContainer.setBackgroundDrawable(background);
            }

            tipView = addTipsView(originalView, tipsContainer, id);
        }

        return tipView;
    }

    /**
     * @param id                  相同id的空图
     */
    private View addTipsView(View originalView, ViewGroup originalViewParent,int id) {
        // Ids are TipsType ordinals from TipsManager, giving one tip per type in a container; an
        // existing one is raised and returned, and this holder's own view is not added.
        View currentTipView = TipsManager.findTipView(originalViewParent, id);
        if (currentTipView != null) {//已经存在
            currentTipView.bringToFront();
        } else {
            // This id is what findTipView matches when the tip is later looked up or hidden.
            this.tipsView.setId(id);

            FrameLayout.LayoutParams layoutParams
                    = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (hideContent) {
                originalView.setVisibility(View.INVISIBLE);
            }

            // In a fresh container the original is added so it fills the container; if it is
            // already present, only its params are reset.
            if(originalViewParent.indexOfChild(originalView)==-1) {
                originalViewParent.addView(originalView, layoutParams);
            }else{//防止二次插入
                originalView.setLayoutParams(layoutParams);
            }
            // Added last, so it draws above the original view.
            originalViewParent.addView(this.tipsView, tipsLayoutParams);

            currentTipView = tipsView;
        }

        return currentTipView;
    }
}
