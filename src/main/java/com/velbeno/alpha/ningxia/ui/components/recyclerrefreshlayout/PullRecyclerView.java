package com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with pull-to-refresh, a load-more footer, header rows above the adapter's items
 * and tips (empty, loading, failed) laid over the list. A pull past the threshold, or
 * startRefresh, shows the spinner header and asks the refresh listener; scrolling to the end while
 * the adapter has more shows the footer spinner and asks the load-more listener. The owner ends
 * them with refreshComplete, finishLoading or showEmptyView.
 */
public class PullRecyclerView<T> extends FrameLayout {

    private final RecyclerView recyclerView;
    private final HeaderAdapter headerAdapter = new HeaderAdapter();
    private final RecyclerFooterController footerController;
    private final DragInterpolator dragInterpolator = new DefaultDragInterpolator();
    private final ImageView footerView;
    private final int touchSlop;
    private final float pullSize;

    private BaseRecyclerViewAdapter<T> adapter;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean allowPullToRefresh = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean dragging;
    private float downY;

    public PullRecyclerView(Context context) {
        this(context, null);
    }

    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullSize = 80 * density;

        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.setAdapter(headerAdapter);
        footerController = new RecyclerFooterController(this, recyclerView);

        footerView = new ImageView(context);
        footerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        footerView.setImageResource(R.drawable.spinner);
        footerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) (40 * density)));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy > 0 && !view.canScrollVertically(1)) {
                    // Posted: the list must not change inside a scroll callback.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            requestMore();
                        }
                    });
                }
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            // Headers and the footer take a whole row.
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return headerAdapter.getItemViewType(position) < 0 ? grid.getSpanCount() : 1;
                }
            });
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setRecyclerViewAdapter(BaseRecyclerViewAdapter<T> adapter) {
        this.adapter = adapter;
        headerAdapter.setAdapter(adapter);
    }

    public BaseRecyclerViewAdapter<T> getBaseRecyclerViewAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public HeaderAdapter getHeaderAdapter() {
        return headerAdapter;
    }

    public void setAllowPullToRefresh(boolean allowPullToRefresh) {
        this.allowPullToRefresh = allowPullToRefresh;
    }

    public void setOnRequestRefresh(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnRequestMore(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /**
     * Clears the empty and failed tips, shows the spinner header and asks the refresh listener;
     * does nothing while a refresh runs.
     */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        footerController.showLoading(false);
        footerController.addHeader();
        recyclerView.scrollToPosition(0);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        footerController.removeHeader();
    }

    /**
     * Ends a load-more and a refresh alike.
     */
    public void finishLoading() {
        refreshComplete();
        if (loadingMore) {
            loadingMore = false;
            headerAdapter.setFooter(null);
        }
    }

    /**
     * Ends any loading and lays the empty tip, with this image and text, over the list.
     */
    public void showEmptyView(int imageRes, String desc) {
        finishLoading();
        View tipView = TipsManager.showTip(recyclerView, TipsType.EMPTY);
        ((ImageView) tipView.findViewById(R.id.img_empty)).setImageResource(imageRes);
        ((TextView) tipView.findViewById(R.id.tv_empty_desc)).setText(desc);
    }

    public void hideEmptyView() {
        footerController.showEmpty();
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    /**
     * Goes back to the first row, placed offset pixels from the top edge.
     */
    public void scrollToTop(int offset) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, offset);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    private void requestMore() {
        if (onLoadMoreListener == null || adapter == null || !adapter.hasMore || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        headerAdapter.setFooter(footerView);
        ((AnimationDrawable) footerView.getDrawable()).start();
        onLoadMoreListener.onLoadMore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handlePull(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = handlePull(ev);
        // A press that no child takes is kept, so that a drag over a tip or empty space still
        // reaches this view.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && allowPullToRefresh && !refreshing) {
            return true;
        }
        return handled || super.onTouchEvent(ev);
    }

    /**
     * A downward drag that starts with the list at its top moves the list by the interpolated
     * distance; let go past pullSize, it starts a refresh.
     */
    private boolean handlePull(MotionEvent ev) {
        if (!allowPullToRefresh || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float distance = ev.getY() - downY;
                if (!dragging && distance > touchSlop && !recyclerView.canScrollVertically(-1)) {
                    dragging = true;
                }
                if (dragging) {
                    recyclerView.setTranslationY(dragInterpolator.interpolate(Math.max(0, distance), pullSize));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && recyclerView.getTranslationY() >= pullSize;
                recyclerView.animate().translationY(0).setDuration(200).start();
                if (release) {
                    startRefresh();
                }
                return true;
            default:
                return dragging;
        }
    }

    /**
     * Wraps the list's adapter: header rows first, then the adapter's items, then the load-more
     * footer while it shows. Changes the adapter reports are passed on shifted past the headers.
     */
    public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = -1;
        private static final int TYPE_FOOTER = -2;

        private final List<View> headers = new ArrayList<View>();
        private BaseRecyclerViewAdapter<T> inner;
        private View footer;

        private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };

        void setAdapter(BaseRecyclerViewAdapter<T> adapter) {
            if (inner != null) {
                inner.unregisterAdapterDataObserver(observer);
            }
            inner = adapter;
            if (inner != null) {
                inner.registerAdapterDataObserver(observer);
            }
            notifyDataSetChanged();
        }

        void setFooter(View view) {
            if (footer != null) {
                footer = null;
                notifyItemRemoved(getItemCount());
            }
            if (view != null) {
                footer = view;
                notifyItemInserted(getItemCount() - 1);
            }
        }

        public void addHeader(View view) {
            insertHeader(view, headers.size());
        }

        /**
         * Puts the header at index, or last when fewer headers are there; a header already shown
         * stays where it is. Every row is bound again: owners empty their list before a refresh
         * without telling the adapter.
         */
        public void insertHeader(View view, int index) {
            if (headers.contains(view)) {
                return;
            }
            index = Math.min(index, headers.size());
            headers.add(index, view);
            notifyDataSetChanged();
        }

        public void removeHeader(View view) {
            int index = headers.indexOf(view);
            if (index >= 0) {
                headers.remove(index);
                notifyItemRemoved(index);
            }
        }

        public void clearHeaders() {
            headers.clear();
            notifyDataSetChanged();
        }

        public boolean hasHeader(View view) {
            return headers.contains(view);
        }

        private int innerCount() {
            return inner == null ? 0 : inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return headers.size() + innerCount() + (footer == null ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                return TYPE_HEADER;
            }
            position -= headers.size();
            return position < innerCount() ? inner.getItemViewType(position) : TYPE_FOOTER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType >= 0) {
                return inner.onCreateViewHolder(parent, viewType);
            }
            // Header and footer views move into a fresh row frame whenever a row shows them.
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(frame) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type >= 0) {
                inner.onBindViewHolder((BaseRecyclerViewAdapter.VH) holder, position - headers.size());
                return;
            }
            View view = type == TYPE_HEADER ? headers.get(position) : footer;
            FrameLayout frame = (FrameLayout) holder.itemView;
            if (view.getParent() != frame) {
                frame.removeAllViews();
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                frame.addView(view);
            }
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
