/*
 * Shows one catalog topic as a horizontal list that loads four items per page from the catalog
 * service and fetches the next page when the user scrolls to its end. The constructor requests
 * page 1. loadPage posts an XML query whose reply arrives as a Message in handleMessage, which
 * builds the adapter on page 1 and appends on later pages. The loading flag marks a request in
 * flight and blocks further scroll-triggered loads; detach cancels that request, and attach
 * requests the same page again. Taps on an item's image reach onItemClick through
 * TopicItemClickListener and open a detail page.
 */
package com.velbeno.alpha.ningxia.ui.components;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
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
import com.nornezo.sdk.models.catalog.ImageFile;
import com.nornezo.sdk.models.catalog.Topic;
import com.nornezo.sdk.models.catalog.TopicItem;
import com.nornezo.sdk.models.catalog.TopicResponse;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;

import java.util.ArrayList;
import java.util.List;

public class HorizontalTopicView extends LinearLayout implements Handler.Callback, TopicItemClickListener{
    RecyclerView recyclerView = null;
    RelativeLayout titleLayout = null;
    TextView titleView = null;

    private Topic topic;
    private boolean showTitle;
    private TopicAdapter adapter;
    /**
     * Number of the current page, counting from 1. The scroll listener raises it before loading, a
     * failed load steps it back, and it never goes below 1.
     */
    private int page = 1;
    /**
     * Becomes false once the items held reach the server total; after that, scrolling to the end
     * no longer loads.
     */
    private boolean hasMore = true;
    /**
     * True from loadPage until handleMessage or detach clears it. The scroll listener does not
     * start a load while it is set.
     */
    private boolean loading = false;
    /**
     * Set by detach when a load was pending. Attach then reloads the current page, and
     * handleMessage ignores replies until then.
     */
    private boolean reloadOnAttach = false;
    /**
     * TopicAdapter holds this same list, not a copy, so appends show up after
     * notifyDataSetChanged.
     */
    private List<TopicItem> items = new ArrayList<>();
    Handler handler;
    Context context;
    /**
     * Last request posted; it is cancelled before the next one and on detach.
     */
    private RequestCall request;
    private String catalogId;

    /**
     * Reads topic and showTitle, which the constructor stores first. The Handler takes this view
     * as its callback, so replies reach handleMessage.
     */
    private void setupViews(Context context) {
        this.context = context;
        handler = new Handler(this);

        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_topice_h_recyclerview, this, true);
        recyclerView = view.findViewById(R.id.recycler_view);
        titleLayout = view.findViewById(R.id.layout_name);
        titleView = view.findViewById(R.id.tv_name);

        if(showTitle) {
            titleView.setText(topic.topicName);
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Direction of the latest scroll step: true when dx is above 0, meaning the content
            // moved toward later items.
            private boolean scrolledDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                // load the next page once the last item is fully visible after scrolling forward
                if (newState == RecyclerView.SCROLL_STATE_IDLE && linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager.getItemCount() - 1 && scrolledDown && hasMore && !loading) {
                    // For example, with 8 items loaded, a forward scroll that stops with position
                    // 7 fully visible raises page from 2 to 3 and requests it. This needs hasMore
                    // to be true and no load to be pending.
                    page++;
                    loadPage();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolledDown = dx > 0;
            }
        });
    }

    /**
     * Fields are assigned before setupViews reads them, and page 1 is requested at once.
     */
    public HorizontalTopicView(Context context, String catalogId, Topic topic, boolean showTitle) {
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
        // Requests again the page whose load was cut off at detach; page itself was left
        // unchanged.
        if(reloadOnAttach) {
            reloadOnAttach = false;
            loadPage();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops replies already queued and cancels the last request. Only a load still pending
        // (loading true) marks the page for reload on attach.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if(request != null) {
            request.cancel();
        }
        if(loading) {
            loading = false;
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
        // Clearing loading here lets the scroll listener start the next load, whatever the outcome
        // below.
        loading = false;
        switch (result){
            case NOTNEWWORK:
                // Rolls back the page raised by the scroll. For example, a failed page 3 leaves
                // page at 2, so the next scroll to the end asks for 3 again; page 1 stays 1.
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
                    // Parse errors and empty topic or item lists go to the catch. It rolls the
                    // page back and toasts the exception's message, which for the two exceptions
                    // thrown here is the same failure text used above.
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

                    // getItems is used as the server total. For example, a total of 10 gives 4, 8,
                    // then 10 items, after which hasMore is false and scrolling to the end stops
                    // loading.
                    int total = response.getItems();
                    hasMore = items.size() < total;
                } catch (Exception e) {
                    if(page != 1) {
                        page--;
                    }
                    ToastUtils.showToast(e.getMessage());
                }
                break;
        }
        return false;
    }

    /**
     * Horizontal linear list over the shared items; it is rebuilt on every successful page 1.
     */
    private void setupAdapter() {
        adapter = new TopicAdapter(context, items);
        adapter.setOnRecyclerViewListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds the same bundle as GridTopicView, except that the converted Content keeps the
     * folder_code that topicItemToContent gave it.
     */
    @Override
    public void onItemClick(int position) {
        TopicItem topicItem = items.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("parent_code", topic.topicCode);
        bundle.putString("position", "1");
        bundle.putSerializable("content", AppUtils.topicItemToContent(topicItem));
        PanelManager.getInstance().openPage(4, bundle);
    }

    /**
     * Adapter that reads the outer items list directly and keeps no copy.
     */
    class TopicAdapter extends RecyclerView.Adapter {
        List<TopicItem> items = null;
        Context context;

        public TopicAdapter(Context context, List<TopicItem> items) {
            this.context = context;
            this.items = items;
        }

        private TopicItemClickListener listener;
        public void setOnRecyclerViewListener(TopicItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_horizontal, null);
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
            // items must be non-null here.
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
         * set in setupAdapter.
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
     * Cancels the previous request and sets loading before posting, so the scroll listener stays
     * quiet until the reply. It then queries the current page with a page size of "4"; the reply
     * reaches handleMessage through handler.
     */
    private void loadPage() {
        if(request != null) {
            request.cancel();
        }

        loading = true;
        String xml = RequestBuilder.buildTopicsContentQuery(catalogId, topic.topicCode, topic.topicName, String.valueOf(page), "4");
        request = OkHttpHelper.getInstance().postXml(context, handler, "http://catalog.example/catalog_service/catalog", xml, 0);
    }
}
