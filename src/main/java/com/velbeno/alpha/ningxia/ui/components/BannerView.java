/*
 * Shows a horizontal banner of catalog Content images with a row of indicator dots and a caption,
 * and advances it on a 3-second timer. setContents builds one dot per item and gives a
 * BannerPagerAdapter to the BannerViewPager. That pager wraps the adapter so pager positions 1..n
 * show items 0..n-1, with extra wrap-around pages at 0 and n+1. The timer task, the touch listener
 * and PageChangeListener share currentIndex and the handler. A touch cancels the pending scroll,
 * and lifting the finger or the pager coming to rest schedules it again. The host calls
 * startAutoScroll and stopAutoScroll to resume or halt the timer.
 */
package com.velbeno.alpha.ningxia.ui.components;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.catalog.ImageFile;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout {

    private Context context;
    private BannerPagerAdapter adapter;
    private List<Content> contents;

    private Handler handler = new Handler();
    private BannerViewPager viewPager = null;
    private LinearLayout viewGroup;
    private ImageView dotView = null;
    private ImageView[] dots = null;
    private TextView nameView;

    /**
     * Holds a pager position, not an item index; it starts at 1 because BannerViewPager.setAdapter
     * selects page 1, which shows the first real item.
     */
    private int currentIndex = 1;

    /**
     * Moves ahead one pager position but never posts itself again; the next tick is scheduled by
     * PageChangeListener when the scroll settles to idle. With 3 items the positions go 1, 2, 3,
     * and the next step yields 4 (dots.length + 1), which resets to 1, so the timer never targets
     * the wrap-around page.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            try {
                // dots is null before setContents and when there is only one item, so the timer
                // changes nothing in those cases.
                if (dots != null) {
                    currentIndex++;
                    if (currentIndex == dots.length + 1) {
                        currentIndex = 1;
                    }
                    viewPager.setCurrentItem(currentIndex);
                }
            } catch (Exception e) {
            }
        }
    };

    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_banner, this);
        viewPager = (BannerViewPager) findViewById(R.id.bv_viewPager);
        // BannerViewPager overrides this setter to wrap the listener, so its own idle-time jump
        // off the wrap-around pages runs alongside this one.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // Returning false leaves the event to the pager so swiping still works; every action
        // except ACTION_UP, including ACTION_CANCEL, only cancels the timer.
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        scheduleAutoScroll();
                        break;
                    default:
                        cancelScheduledScroll();
                        break;
                }
                return false;
            }
        });
        viewGroup = (LinearLayout) findViewById(R.id.ll_viewGroup);
        nameView = (TextView) findViewById(R.id.tv_name);
        adjustLayoutSize();
    }

    private void scheduleAutoScroll() {
        cancelScheduledScroll();
        // Cancelling first keeps at most one autoScrollTask pending, since postDelayed on its own
        // would queue a second copy.
        handler.postDelayed(autoScrollTask, 3000);
    }

    private void cancelScheduledScroll() {
        handler.removeCallbacks(autoScrollTask);
    }

    /**
     * The height keeps a 2.13:1 ratio to the screen width; for example, 1080 px wide gives
     * (int)(1080 / 2.13) = 507 px. The params object is read from the pager but applied to this
     * view.
     */
    private void adjustLayoutSize() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        params.width = AppState.screenWidth;
        params.height = (int) (AppState.screenWidth / 2.13);
        this.setLayoutParams(params);
    }

    public void setContents(List<Content> contents, OnBannerClickListener linstener) {
        // A null or empty list returns at once, so the previous dots, caption and adapter stay as
        // they were.
        if (contents == null || contents.size() == 0) {
            return;
        }
        this.contents = contents;
        viewGroup.removeAllViews();
        int size = contents.size();
        // Dots and auto-scroll are set up only for two or more items. The first dot starts
        // highlighted to match page 1, which setAdapter selects.
        if (size > 1) {
            dots = new ImageView[size];
            for (int i = 0; i < size; i++) {
                dotView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelOffset(R.dimen.VDP_15), getResources().getDimensionPixelOffset(R.dimen.VDP_5));
                layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.VDP_5),
                        0,
                        0,
                        0);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                dotView.setLayoutParams(layoutParams);
                dots[i] = dotView;
                if (i == 0) {
                    dots[i].setBackgroundResource(R.color.text_FF9800);
                } else {
                    dots[i].setBackgroundResource(R.color.white);
                }
                viewGroup.addView(dots[i]);
            }
            // BannerViewPager.setAdapter wraps this adapter in its looping adapter and jumps to
            // page 1.
            adapter = new BannerPagerAdapter(context, contents, linstener);
            viewPager.setAdapter(adapter);
            scheduleAutoScroll();
        } else {
            // With one item the pager gets no wrap pages and onPageSelected never updates the
            // caption, so the caption is set here and no timer runs.
            dots = null;
            cancelScheduledScroll();
            // Caption rule, shared with onPageSelected: start with the name, then replace it with
            // remark for "直播" items, with description for "专题" items, or with viewpoints for any
            // other type, but only when that field is non-empty.
            nameView.setText(contents.get(0).name);
            if (contents.get(0).type.equals("直播")) {
                if (!TextUtils.isEmpty(contents.get(0).remark)) {
                    nameView.setText(contents.get(0).remark);
                }
            } else if (contents.get(0).type.equals("专题")) {
                if (!TextUtils.isEmpty(contents.get(0).description)) {
                    nameView.setText(contents.get(0).description);
                }
            } else {
                if (!TextUtils.isEmpty(contents.get(0).viewpoints)) {
                    nameView.setText(contents.get(0).viewpoints);
                }
            }
            adapter = new BannerPagerAdapter(context, contents, linstener);
            viewPager.setAdapter(adapter);
        }
    }

    /**
     * Converts pager positions back to item indexes to move the dot highlight and caption, and
     * restarts the timer after each scroll.
     */
    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    // Restarting the 3-second timer whenever a scroll comes to rest is what chains
                    // one automatic advance to the next, and it also resumes scrolling after a
                    // user swipe.
                    scheduleAutoScroll();
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // index is the looping pager's position; 0 and length + 1 are the wrap-around pages
            if (index == 0 || dots == null || index == dots.length + 1) {
                return;
            }
            // Syncing currentIndex lets the timer continue from a page the user swiped to. The
            // decrement turns the pager position into an item index; for example, position 2
            // becomes item 1.
            currentIndex = index;
            index--;
            dots[index].setBackgroundResource(R.color.text_FF9800);
            for (int j = 0; j < dots.length; j++) {
                if (index != j) {
                    dots[j].setBackgroundResource(R.color.white);
                }
            }
            nameView.setText(contents.get(index).name);
            if (contents.get(index).type.equals("直播")) {
                if (!TextUtils.isEmpty(contents.get(index).remark)) {
                    nameView.setText(contents.get(index).remark);
                }
            } else if (contents.get(index).type.equals("专题")) {
                if (!TextUtils.isEmpty(contents.get(index).description)) {
                    nameView.setText(contents.get(index).description);
                }
            } else {
                if (!TextUtils.isEmpty(contents.get(index).viewpoints)) {
                    nameView.setText(contents.get(index).viewpoints);
                }
            }
        }

    }

    /**
     * Supplies one SimpleDraweeView per Content item. BannerViewPager calls it with positions
     * already mapped to the range 0..n-1.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        private List<Content> items = new ArrayList<Content>();
        private Context context;
        private OnBannerClickListener clickListener;
        /**
         * Pool of views taken off the pager by destroyItem and handed out again by instantiateItem
         * instead of inflating new ones.
         */
        private ArrayList<SimpleDraweeView> recycledViews;

        public BannerPagerAdapter(Context context, List<Content> items, OnBannerClickListener linstener) {
            this.context = context;
            this.items = items;
            this.clickListener = linstener;

            recycledViews = new ArrayList<SimpleDraweeView>();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            SimpleDraweeView item;
            if (recycledViews.isEmpty()) {
                item = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.banner_imageview, null, false);

            } else {
                item = recycledViews.remove(0);
            }
            // The click reports the item and its index within items, not the looping pager
            // position.
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(items.get(position), position, view);
                }
            });
            // add it
            container.addView(item);
            // bind it
            if (items.get(position).type.equals("直播")) {
                // "直播" items and other items pass different arguments to AppUtils.pickImageFile;
                // the image is set only when a file is returned.
                ImageFile imageFile = AppUtils.pickImageFile(items.get(position).getImageFiles(), "5", "7", "4");
                if (imageFile != null) {
                    item.setImageURI(Uri.parse(imageFile.url));
                }
            } else {
                ImageFile imageFile = AppUtils.pickImageFile(items.get(position).getImageFiles(), "5", "3", "4");
                if (imageFile != null) {
                    item.setImageURI(Uri.parse(imageFile.url));
                }
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            SimpleDraweeView item = (SimpleDraweeView) object;
            container.removeView(item);
            // Pooling the removed view lets the next instantiateItem reuse it.
            recycledViews.add(item);
        }
    }

    public interface OnBannerClickListener {

        void onItemClick(Content content, int position, View view);
    }

    /**
     * Restarts the 3-second countdown; calling it repeatedly never stacks timers, because
     * scheduleAutoScroll cancels first.
     */
    public void startAutoScroll() {
        scheduleAutoScroll();
    }

    public void stopAutoScroll() {
        cancelScheduledScroll();
    }
}
