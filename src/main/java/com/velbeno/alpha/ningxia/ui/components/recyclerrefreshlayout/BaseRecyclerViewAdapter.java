package com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list the owner keeps and changes: one layout per item type, bound by onBindItem.
 * The item view and every child id that onBindItem returns report clicks to the item listener.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewAdapter.VH> {

    protected List<T> dataList;
    private OnItemClickListener<T> listener;
    private ArrayList<Integer> layouts;
    boolean hasMore;

    public BaseRecyclerViewAdapter(List<T> dataList, OnItemClickListener<T> listener, int layoutRes) {
        this(dataList, listener, new ArrayList<Integer>());
        layouts.add(layoutRes);
    }

    public BaseRecyclerViewAdapter(List<T> dataList, ArrayList<Integer> layouts) {
        this(dataList, null, layouts);
    }

    public BaseRecyclerViewAdapter(List<T> dataList, OnItemClickListener<T> listener, ArrayList<Integer> layouts) {
        this.dataList = dataList;
        this.listener = listener;
        this.layouts = layouts;
    }

    /**
     * Fills the row at position and returns the ids of the children that take the item click, or
     * null.
     */
    public abstract ArrayList<Integer> onBindItem(VH holder, int position);

    /**
     * Index into the layout list for the item at position; 0 by default.
     */
    public int getItemType(int position, T item) {
        return 0;
    }

    /**
     * Tells the pull list whether scrolling to the end asks for another page.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position, dataList.get(position));
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        ArrayList<Integer> ids = onBindItem(holder, position);
        if (listener == null) {
            return;
        }
        final T item = dataList.get(position);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position, item);
            }
        };
        holder.itemView.setOnClickListener(click);
        if (ids != null) {
            for (Integer id : ids) {
                View child = holder.getView(id);
                if (child != null) {
                    child.setOnClickListener(click);
                }
            }
        }
    }

    public static class VH extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<View>();

        public VH(View itemView) {
            super(itemView);
        }

        /**
         * The child with this id, looked up once and then kept.
         */
        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }
}
