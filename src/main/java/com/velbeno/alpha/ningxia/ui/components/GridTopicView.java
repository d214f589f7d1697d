/*
 * Shows one catalog topic as a two-column grid that is filled four items per page from the catalog
 * service, with a "more" button that fetches the next page. The constructor requests page 1.
 * loadPage posts an XML query, and its reply comes back as a Message to handleMessage on this
 * view's Handler. handleMessage either rebuilds the adapter (page 1) or appends to the shared
 * items list. A request still in flight is cancelled on detach, and the same page is requested
 * again on the next attach. Item taps go from the holder's image through TopicItemClickListener to
 * onItemClick, which opens a detail page.
 */
package com.velbeno.alpha.ningxia.ui.components;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.ui.components.listener.TopicItemClickListener;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.ningxia.utils.ToastUtils;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.catalog.ImageFile;
import com.nornezo.sdk.models.catalog.Topic;
import com.nornezo.sdk.models.catalog.TopicItem;
import com.nornezo.sdk.models.catalog.TopicResponse;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;

import java.util.ArrayList;
import java.util.List;

public class GridTopicView extends LinearLayout implements Handler.Callback, TopicItemClickListener{
    RecyclerView recyclerView = null;
    LinearLayout moreLayout = null;
    RelativeLayout titleLayout = null;
    TextView titleView = null;

    private Topic topic;
    private boolean showTitle;
    private TopicAdapter adapter;
    /**
     * Number of the current page, counting from 1. It is raised before a load, lowered again when
     * that load fails, and never goes below 1.
     */
    private int page = 1;
    /**
     * True while the server total exceeds the items held. It gates the more button and sets that
     * button's visibility after each successful page.
     */
    private boolean hasMore = true;
    /**
     * Set when detach cancels a pending request. It makes onAttachedToWindow request the current
     * page again and makes handleMessage drop replies until then.
     */
    private boolean reloadOnAttach = false;
    /**
     * TopicAdapter holds this same list, not a copy, so changes made here show up after
     * notifyDataSetChanged.
     */
    private List<TopicItem> items = new ArrayList<>();
    Handler handler;
    Context context;
    /**
     * Non-null while a load is pending. handleMessage clears it, and the more button uses it as
     * the in-flight check.
     */
    private RequestCall request;
    private String catalogId;

    /**
     * Must run after the constructor stores topic and showTitle, because the title branch reads
     * both. The Handler takes this view as its callback, so replies posted to it reach
     * handleMessage.
     */
    private void setupViews(Context context) {
        this.context = context;
        handler = new Handler(this);

        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_topice_v_recyclerview, this, true);
        recyclerView = view.findViewById(R.id.listview);
        recyclerView.setNestedScrollingEnabled(false);

        titleLayout = view.findViewById(R.id.layout_name);
        titleView = view.findViewById(R.id.tv_name);

        if(showTitle) {
            titleView.setText(topic.topicName);
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        moreLayout = view.findViewById(R.id.layout_more);
        moreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is advanced before loading, and a failed load steps it back in
                // handleMessage. Clicks do nothing while a request is pending or once the total
                // has been reached.
                if(hasMore && request == null) {
                    page++;
                    loadPage();
                }
            }
        });
    }

    /**
     * Fields are assigned before setupViews reads them, and page 1 is requested at once.
     */
    public GridTopicView(Context context, String catalogId, Topic topic, boolean showTitle) {
        super(context);

        this.catalogId = catalogId;
        this.topic = topic;
        this.showTitle = showTitle;
        setupViews(context);
        loadPage();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests again the page whose request was cancelled at detach; page itself was left
        // unchanged.
        if(reloadOnAttach) {
            reloadOnAttach = false;
            loadPage();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping queued messages discards replies already posted. Later ones are skipped by the
        // reloadOnAttach check in handleMessage.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Only a pending request sets the reload flag, so a view detached after its load finished
        // is not reloaded on attach.
        if(request != null) {
            request.cancel();
            request = null;
            reloadOnAttach = true;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // arg1 carries the result code; on success, obj carries the XML reply text.
        ResponseResult result = ResponseResult.fromValue(msg.arg1);
        // The answer of a request cancelled on detach; its page is requested again on attach.
        if(reloadOnAttach) {
            return false;
        }
        // Clearing request here lets the more button start a new load, whatever the outcome below.
        request = null;
        switch (result){
            case NOTNEWWORK:
                // Rolls back the page raised by the click. For example, a failed page 3 leaves
                // page at 2, so the next click asks for 3 again; page 1 stays 1.
                if(page != 1) {
                    page--;
                }
                ToastUtils.showToast("网络访问失败");
                break;
            case FAILURE:
                if(page != 1) {
                    page--;
                }
                ToastUtils.showToast("数据请求失败");
                break;
            case SUCCESS:
                try {
                    // Parse errors, an empty topic list and an empty item list all end in the
                    // catch block, which rolls the page back like a failed request.
                    TopicResponse response = BeanConverter.fromXml(msg.obj.toString(), TopicResponse.class);
                    List<Topic> contents = response.getContents();
                    if(contents.isEmpty())
                        throw new Exception("数据请求失败");

                    Topic topic = contents.get(0);
                    List<TopicItem> tmpItems = topic.getTopicItems();
                    if(tmpItems.isEmpty())
                        throw new Exception("数据请求失败");

                    // Page 1 replaces the list and builds a fresh adapter and layout manager.
                    // Later pages append to the same list and only refresh the existing adapter.
                    if(page == 1) {
                        items.clear();
                        items.addAll(tmpItems);
                        setupAdapter();
                    } else {
                        int oldSize = items.size();
                        int newSize = tmpItems.size();
                        items.addAll(tmpItems);
                        adapter.notifyDataSetChanged();
                    }

                    // getItems is used as the server total. For example, a total of 10 with pages
                    // of 4 gives 4, 8, then 10 items, and the more button hides once 10 is
                    // reached.
                    int total = response.getItems();
                    hasMore = items.size() < total;
                    if(hasMore) {
                        moreLayout.setVisibility(View.VISIBLE);
                    } else {
                        moreLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    if(page != 1) {
                        page--;
                    }
                    ToastUtils.showToast("数据请求失败");
                }
                break;
        }
        return false;
    }

    /**
     * Builds a two-column grid over the shared items list. It runs on every successful page 1,
     * replacing any earlier adapter.
     */
    private void setupAdapter() {
        adapter = new TopicAdapter(context, items);
        adapter.setOnRecyclerViewListener(this);

        final GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Does nothing on page 1. Otherwise it shows the more button again, sets page to 1 and trims
     * the list back to one page of four items, with no new request. For example, 12 items lose
     * indices 4 to 11, while a list of 4 or fewer is left as is.
     */
    public void resetToFirstPage() {
        if(page > 1) {
            if(!hasMore) {
                hasMore = true;
                moreLayout.setVisibility(View.VISIBLE);
            }

            page = 1;
            // keep only the first four items
            while (4 <= items.size()-1) {
                items.remove(4);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * position comes from the tapped holder and indexes the shared items list. The bundle carries
     * the topic code as parent, a fixed position string, and the item converted to a Content whose
     * folder_code is also set to the topic code; it is then passed to openPage with the argument
     * 4.
     */
    @Override
    public void onItemClick(int position) {
        TopicItem topicItem = items.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("parent_code", topic.topicCode);
        bundle.putString("position", "1");
        Content content = AppUtils.topicItemToContent(topicItem);
        content.folder_code = topic.topicCode;
        bundle.putSerializable("content", content);
        PanelManager.getInstance().openPage(4, bundle);
    }

    /**
     * Adapter that reads the outer items list directly and keeps no copy.
     */
    class TopicAdapter extends RecyclerView.Adapter {
        List<TopicItem> items = null;
        Context context;

        private TopicItemClickListener listener;
        public void setOnRecyclerViewListener(TopicItemClickListener listener) {
            this.listener = listener;
        }

        public TopicAdapter(Context context, List<TopicItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img_horizontal, null);
            return new TopicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TopicViewHolder viewHolder = (TopicViewHolder)holder;
            // The holder stores its bound position so that its click listener can report it.
            viewHolder.position = position;
            TopicItem item = items.get(position);
            // For items of this type, shows the total inside 共…集 when every episode is out, and
            // updated/total otherwise. For example, items 40 with update_items 12 gives 12/40.
            // items must be non-null here because equals is called on it.
            if("电视剧".equals(item.type)) {
                if(item.items.equals(item.update_items)) {
                    viewHolder.seriesView.setText("共"+item.items+"集");
                } else {
                    viewHolder.seriesView.setText(item.update_items+"/"+item.items);
                }
                viewHolder.seriesView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.seriesView.setVisibility(View.GONE);
            }
            // The item name goes into descView, capped at two lines, while the separate name label
            // is always hidden.
            viewHolder.descView.setText(item.name);
            viewHolder.descView.setMaxLines(2);

            viewHolder.nameView.setVisibility(View.GONE);;

            // Asks AppUtils.pickImageFile to choose among the item's images with the arguments
            // "3", "2", "1". The image is set only when one is returned.
            ImageFile imageFile = AppUtils.pickImageFile(item.getImageFiles(), "3", "2", "1");
            if(imageFile != null) {
                viewHolder.imageView.setImageURI(Uri.parse(imageFile.url));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Only the image is clickable. It reports the position stored at bind time to the listener
         * that setupAdapter registered.
         */
        class TopicViewHolder extends RecyclerView.ViewHolder {
            public int position;
            public SimpleDraweeView imageView;
            public TextView seriesView;
            public TextView descView;
            public TextView nameView;

            public TopicViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.img_ico);
                seriesView = itemView.findViewById(R.id.tv_series);
                descView = itemView.findViewById(R.id.tv_desc);
                nameView = itemView.findViewById(R.id.tv_name);

                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onItemClick(position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Cancels any earlier request so that only one reply stays pending, then posts a query for the
     * current page with a page size of "4", the same size resetToFirstPage trims to. The reply
     * reaches handleMessage through handler, and the returned call is kept for the in-flight check
     * and for cancellation.
     */
    private void loadPage() {
        if(request != null) {
            request.cancel();
        }

        String xml = RequestBuilder.buildTopicsContentQuery(catalogId, topic.topicCode, topic.topicName, String.valueOf(page), "4");
        request = OkHttpHelper.getInstance().postXml(context, handler, "http://catalog.example/catalog_service/catalog", xml, 0);
    }
}
