/*
 * Row positions are shifted around the wrapped adapter. With a top loader, wrapped item i sits at
 * position i + 1, and the bottom loader is always the last position. View types 999 and 888 mark
 * loader rows, so the wrapped adapter must not use them. Both kinds of loader row are inflated
 * from footerLayoutRes and bind no data. No code here changes the show flags after construction.
 */
package com.velbeno.alpha.ningxia.ui.components;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps an adapter and adds an optional loader row at the top and/or bottom. Binding a loader row
 * asks loadMoreListener for more, guarded by its request flag; the flags clear when the wrapped
 * adapter's data changes, so the next loader row asks again.
 */
public class EndlessRecyclerViewAdapter extends RecyclerView.Adapter {

    private RecyclerView.Adapter wrappedAdapter;

    private AtomicBoolean showBottomFooter;
    private AtomicBoolean showTopFooter;

    private AtomicBoolean bottomLoadRequested;
    private AtomicBoolean topLoadRequested;

    private int footerLayoutRes;

    private Context context;
    private LoadMoreListener loadMoreListener;

    public EndlessRecyclerViewAdapter(Context context, RecyclerView.Adapter wrappedAdapter, int footerLayoutRes,
                                      boolean showTopFooter, boolean showBottomFooter, LoadMoreListener loadMoreListener) {
        this.context = context;
        this.wrappedAdapter = wrappedAdapter;
        this.footerLayoutRes = footerLayoutRes;
        this.showTopFooter = new AtomicBoolean(showTopFooter);
        this.showBottomFooter = new AtomicBoolean(showBottomFooter);
        this.bottomLoadRequested = new AtomicBoolean(false);
        this.topLoadRequested = new AtomicBoolean(false);
        this.loadMoreListener = loadMoreListener;
        // Only onChanged and onItemRangeInserted are handled. Removals, moves and range changes in
        // the wrapped adapter neither reset the request flags nor notify this adapter.
        wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                bottomLoadRequested.set(false);
                topLoadRequested.set(false);
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }
        });
    }

    private View createFooterView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(footerLayoutRes, parent, false);
    }

    @Override
    public int getItemCount() {
        // For example, 10 wrapped items with both loaders give 12 rows, with the top loader at 0
        // and the bottom loader at 11.
        int totalCount = wrappedAdapter.getItemCount();
        if (showBottomFooter.get()) {
            totalCount = totalCount + 1;
        }
        if (showTopFooter.get()) {
            totalCount = totalCount + 1;
        }
        return totalCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The bottom check runs first. With an empty wrapped adapter and both loaders, position 1
        // is the bottom loader and position 0 is the top loader.
        if (showBottomFooter.get() && position == getItemCount() - 1) {// 底部view
            return 999;
        }
        if (showTopFooter.get() && position == 0) {// 顶部view
            return 888;
        } else {
            return wrappedAdapter.getItemViewType(toWrappedPosition(position));
        }
    }

    @Override
    public long getItemId(int position) {
        // The base implementation returns RecyclerView.NO_ID whatever position it receives.
        return super.getItemId(toWrappedPosition(position));
    }

    /**
     * Removes the top-loader offset; for example, position 3 with a top loader maps to wrapped
     * position 2.
     */
    private int toWrappedPosition(int position) {
        if (showTopFooter.get()) {
            position--;
        }
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 999 && viewType != 888) {
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        } else {
            View footerView = createFooterView(parent);
            return new FooterViewHolder(footerView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 999) {
            // The flag is set before calling the listener, so binding the loader row again while a
            // load is running does not ask a second time. Only the data observer clears it.
            if (!bottomLoadRequested.get()) {
                bottomLoadRequested.set(true);
                loadMoreListener.onBottomReached();
            }
        } else if (getItemViewType(position) == 888) {
            if (!topLoadRequested.get()) {
                topLoadRequested.set(true);
                loadMoreListener.onTopReached();
            }
        } else {
            wrappedAdapter.onBindViewHolder(holder, toWrappedPosition(position));
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface LoadMoreListener {
        void onBottomReached();

        void onTopReached();
    }
}
