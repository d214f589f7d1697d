/*
 * Implements the footer callbacks over a RecyclerView by delegating to TipsManager. showTip lays a
 * loading or failed overlay over the list, while showTips removes overlays of the given types;
 * showEmpty, showLoadingTip and showFailedTip use the latter. The class also owns one spinner
 * ImageView, built in the constructor. addHeader puts it into the PullRecyclerView's header
 * adapter when it is absent, and removeHeader takes it out.
 */
package com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velbeno.alpha.ningxia.R;

public class RecyclerFooterController implements FooterStateCallback {

    protected final PullRecyclerView<?> pullRecyclerView;
    /**
     * One spinner view, reused for every header insertion; its context also serves the error
     * toast.
     */
    protected final ImageView loadingImage;
    private RecyclerView recyclerView;

    public RecyclerFooterController(final PullRecyclerView<?> recyclerView, RecyclerView rView) {
        this.recyclerView = rView;
        pullRecyclerView = recyclerView;
        loadingImage = new ImageView(pullRecyclerView.getContext());
        loadingImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        loadingImage.setImageResource(R.drawable.spinner);
        //padding(left,top,right,bottom)
        loadingImage.setPadding(0, (int)dpToPx(pullRecyclerView.getContext(), 10),0,(int)dpToPx(pullRecyclerView.getContext(), 10));
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int)dpToPx(pullRecyclerView.getContext(), 40));

        loadingImage.setLayoutParams(lp);
    }

    @Override
    public void showEmpty() {
        TipsManager.showTips(recyclerView, TipsType.EMPTY);
    }

    @Override
    public void showLoading(boolean indicator) {
        // These two calls remove the empty and failed overlays, so they are cleared before the
        // loading overlay is placed.
        showEmpty();//hide empty while loading
        showFailedTip();
        if (indicator) {
            final  View tipView = TipsManager.showTip(recyclerView, TipsType.LOADING);
            try {
                // The cast expects the loading tip's root to be an ImageView holding an
                // AnimationDrawable; anything else throws into the catch and the tip stays still.
                AnimationDrawable frameAnim = (AnimationDrawable)((ImageView)tipView).getDrawable();
                frameAnim.start();
            }catch (Exception e){
                String message = e.getMessage();
            }
        }
    }

    @Override
    public void showLoadingTip() {
        TipsManager.showTips(recyclerView, TipsType.LOADING);
    }

    @Override
    public void showError(boolean indicator, int resId,Throwable e) {
        // e must be non-null; its message is used for both the overlay text and the toast.
        String message = e.getMessage();
        if (indicator) {
            // Unlike showLoading, this clears no other overlay first. If a failure overlay is
            // already attached, that existing view is returned and gets the image, listener and
            // text again.
            final  View tipView =TipsManager.showTip(recyclerView, TipsType.LOADING_FAILED);

            // -1 keeps the image defined by the tip layout.
            if (resId != -1) {
                ((ImageView) tipView.findViewById(R.id.img_empty)).setImageResource(resId);
            }
            // Tapping the failure image retries through pullRecyclerView.startRefresh().
            tipView.findViewById(R.id.img_empty).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pullRecyclerView.startRefresh();
                }
            });



            if (! TextUtils.isEmpty(message)) {
                ((TextView) tipView.findViewById(R.id.tv_empty_desc)).setText(message);
            }
        } else {
            Toast.makeText(loadingImage.getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showFailedTip() {
        TipsManager.showTips(recyclerView, TipsType.LOADING_FAILED);
    }

    @Override
    public void addHeader() {
        // The check keeps the single spinner view from being added twice, since a view can have
        // only one parent.
        boolean isExsit=pullRecyclerView.getHeaderAdapter().hasHeader(loadingImage);

        if(!isExsit){
            try {
                // The animation starts only when the header is inserted; a drawable that is not an
                // AnimationDrawable throws into the catch and stays still.
                AnimationDrawable frameAnim = (AnimationDrawable)loadingImage.getDrawable();
                frameAnim.start();
            }catch (Exception e){
                String message = e.getMessage();
            }

            pullRecyclerView.getHeaderAdapter().addHeader(loadingImage);
        }
    }

    @Override
    public void removeHeader() {
        pullRecyclerView.getHeaderAdapter().removeHeader(loadingImage);
    }

    private float dpToPx(Context context, float dp) {
        // 10dp at density 3.0 gives 30.0; callers cast to int, which truncates fractions.
        return context.getResources().getDisplayMetrics().density * dp;
    }
}
