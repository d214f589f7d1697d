/*
 * Makes a ViewPager loop by wrapping any adapter it is given in LoopPagerAdapter. That adapter
 * adds a copy of the last item before the first and a copy of the first item after the last. Every
 * page-change listener is wrapped in WrappingPageChangeListener. When a scroll comes to rest on
 * one of the copies, the wrapper jumps without animation to the real page it mirrors, so swiping
 * past either end carries on around the loop. The constructors install a wrapper with no delegate,
 * so the jump works even if no listener is ever set.
 */
package com.velbeno.alpha.ningxia.ui.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class BannerViewPager extends ViewPager {

    private LoopPagerAdapter loopAdapter;

    public BannerViewPager(Context context) {
        super(context);
        setOnPageChangeListener(null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPageChangeListener(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        loopAdapter = new LoopPagerAdapter(adapter);
        super.setAdapter(loopAdapter);
        // Page 1 is the first real item. With a single item the count is 1, so ViewPager clamps
        // this to page 0.
        setCurrentItem(1);

    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(new WrappingPageChangeListener(listener));
    }

    private class LoopPagerAdapter extends PagerAdapter {

        private PagerAdapter wrappedAdapter;

        public LoopPagerAdapter(PagerAdapter adapter) {
            this.wrappedAdapter = adapter;
            // Forwarding the wrapped adapter's changes makes the pager recount, including the two
            // extra pages.
            adapter.registerDataSetObserver(new DataSetObserver() {

                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            // n items give n + 2 pages; for example, 3 items give 5 pages, 0..4. A single item
            // gets no extra pages.
            return wrappedAdapter.getCount() == 1 ? wrappedAdapter.getCount() : wrappedAdapter.getCount() + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return wrappedAdapter.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page 0 shows the last item, page n + 1 shows the first, and every other page shows
            // item page - 1. With 3 items, pages 0 to 4 show items 2, 0, 1, 2, 0.
            int wrappedPosition;
            if (position == 0) {
                wrappedPosition = wrappedAdapter.getCount() - 1;
            } else if (position == wrappedAdapter.getCount() + 1) {
                wrappedPosition = 0;
            } else {
                wrappedPosition = position - 1;
            }
            return wrappedAdapter.instantiateItem(container, wrappedPosition);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Uses the same mapping as instantiateItem, so the wrapped adapter receives the item
            // index it created the view for.
            int wrappedPosition = position == 0 ? wrappedAdapter.getCount() - 1
                    : position == wrappedAdapter.getCount() + 1 ? 0 : position - 1;
            wrappedAdapter.destroyItem(container, wrappedPosition, object); // delegate
        }
    }

    private class WrappingPageChangeListener implements OnPageChangeListener {
        private OnPageChangeListener delegate;
        private int lastPosition;

        public WrappingPageChangeListener(OnPageChangeListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegate != null) {
                delegate.onPageScrollStateChanged(state);
            }
            // Resting on the last page (a copy of item 0) jumps to page 1. Resting on page 0 (a
            // copy of the last item) jumps to count - 2, the real last item; for example, page 3
            // of 5.
            if (state == SCROLL_STATE_IDLE) {
                if (lastPosition == loopAdapter.getCount() - 1) {
                    setCurrentItem(1, false);
                } else if (lastPosition == 0) {
                    setCurrentItem(loopAdapter.getCount() - 2, false);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (delegate != null) {
                delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Remembered so the idle check above knows which page the scroll finished on.
            lastPosition = position;
            if (delegate != null) {
                delegate.onPageSelected(position);
            }
        }

    }
}
