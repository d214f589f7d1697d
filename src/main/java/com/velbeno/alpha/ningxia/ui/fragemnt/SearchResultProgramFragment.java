/*
 * Shows catalog search results for a keyword, optionally limited to one content type, in a
 * pull-to-refresh list that loads more pages on demand. onActivityCreated reads the arguments set
 * by newInstance, picks an adapter for the type and starts a refresh. The refresh and load-more
 * listeners set pageIndex and call requestPage, which posts an XML request whose reply comes back
 * to handleMessage under the same message code. handleMessage parses the reply, replaces or
 * extends the shared contents list, reorders it for mixed searches and notifies the adapter, while
 * each failure path rolls pageIndex back and shows an empty view. Every adapter reads the same
 * contents list, and the bind helpers fill rows and highlight the keyword in titles.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.PullRecyclerView;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.ningxia.utils.ClickableColorSpan;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.catalog.ContentResponse;
import com.nornezo.sdk.models.catalog.ImageFile;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;

import java.util.ArrayList;
import java.util.List;

public class SearchResultProgramFragment extends BaseFragment {
    @ViewInject(R.id.pullrecyclerview)
    PullRecyclerView pullRecyclerView;

    /**
     * Page number of the latest request: starts at 1, is reset to 1 on refresh or a new keyword,
     * is raised before a load-more request and lowered again when that request fails; the
     * decrements are guarded so it stays at 1 or above.
     */
    private int pageIndex = 1;
    /**
     * Results gathered across pages; each adapter is given this same list object, so it is cleared
     * and refilled in place and never replaced.
     */
    private List<Content> contents = new ArrayList<>();
    /**
     * Search keyword, sent with every page request and colored inside each result title.
     */
    private String keyWord = "";
    /**
     * Type filter from the arguments; empty means a mixed search, which selects the mixed adapter
     * and turns on the reordering in sortByContentType.
     */
    private String contentType = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_pullrecyclerview, null);
        ViewUtils.inject(this, view);

        // The fragment itself is the handler callback, so replies posted to this handler by
        // requestPage's call land in handleMessage.
        handler = new Handler(this);
        // Listeners are registered here, before onActivityCreated starts the first refresh, so a
        // refresh started there can reach requestPage.
        initListeners();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments no adapter is installed and no search starts; newInstance always
        // stores both keys.
        if (getArguments() != null) {
            keyWord = getArguments().getString("keyWord");
            contentType = getArguments().getString("type");
            setupAdapter();

            pullRecyclerView.startRefresh();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages the base class rejects are dropped before any result handling.
        if (!super.handleMessage(msg)) {
            return false;
        }
        switch (msg.what) {
            // catalog search
            case 0x0323:
                // arg1 carries the request outcome; on success obj holds the response XML.
                switch (ResponseResult.fromValue(msg.arg1)) {
                    case SUCCESS:
                        try {
                            ContentResponse response = BeanConverter.fromXml(msg.obj.toString(), ContentResponse.class);
                            List<Content> insItems = response.getContents();
                            // An empty page is turned into an exception so it takes the catch path
                            // below, whose message becomes the empty-view text.
                            if (insItems.isEmpty()) {
                                throw new Exception("无查询结果");
                            }
                            // The first page replaces the list, later pages append to it.
                            if (pageIndex == 1) {
                                contents.clear();
                            }
                            contents.addAll(insItems);
                            // The whole gathered list is re-sorted, so rows from earlier pages can
                            // move when a later page arrives.
                            sortByContentType(contents);
                            pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                            // More pages are offered while the gathered count is below
                            // response.contents.items; e.g. 28 rows gathered against 30 keeps
                            // load-more on, 30 against 30 turns it off.
                            pullRecyclerView.getBaseRecyclerViewAdapter().setHasMore(contents.size() < response.contents.items);
                            pullRecyclerView.finishLoading();

                        } catch (Exception e) {
                            // Undoes the increment made in onLoadMore so the next load-more asks
                            // for the same page again; page 1 is left as it is.
                            if (pageIndex != 1) {
                                pageIndex--;
                            }
                            pullRecyclerView.showEmptyView(R.drawable.empty_data, e.getMessage());
                        }

                        break;
                    case FAILURE:
                        // Same rollback as the parse path, with a request-failure message.
                        if (pageIndex != 1) {
                            pageIndex--;
                        }
                        pullRecyclerView.showEmptyView(R.drawable.empty_data, "数据请求失败");
                        break;
                    case NOTNEWWORK:
                        // Network failure: same rollback, shown with the network empty image.
                        if (pageIndex != 1) {
                            pageIndex--;
                        }
                        pullRecyclerView.showEmptyView(R.drawable.empty_net, "网络访问失败");
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * 搜索结果排序：其他、电影、电视剧、电视专栏档（仅在未指定类型时）
     */
    private void sortByContentType(List<Content> contents) {
        // Only mixed searches are reordered; a typed search keeps the server order. Items are
        // bucketed by type given as either a label or a code, and each bucket keeps its relative
        // order; e.g. A type 2, B type 9, C type 1 becomes B, C, A.
        if (TextUtils.isEmpty(contentType)) {
            List<Content> others = new ArrayList<>();
            List<Content> moves = new ArrayList<>();
            List<Content> series = new ArrayList<>();
            List<Content> varietys = new ArrayList<>();

            for (Content content : contents) {
                // content.type must be non-null, since equals is called on it.
                if (content.type.equals("电影") || content.type.equals("1")) {
                    moves.add(content);
                } else if (content.type.equals("电视剧") || content.type.equals("2")) {
                    series.add(content);
                } else if (content.type.equals("电视专栏档") || content.type.equals("4")) {
                    varietys.add(content);
                } else {
                    others.add(content);
                }
            }
            // Refilled in place so the notify that follows in handleMessage shows the new order.
            contents.clear();
            contents.addAll(others);
            contents.addAll(moves);
            contents.addAll(series);
            contents.addAll(varietys);
        }
    }

    private void initListeners() {
        pullRecyclerView.setOnRequestRefresh(new PullRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //重置页码
                pageIndex = 1;
                requestPage();
            }
        });

        pullRecyclerView.setOnRequestMore(new PullRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raised before the request; handleMessage lowers it again if this page fails or
                // comes back empty.
                pageIndex++;
                requestPage();
            }
        });
    }

    private void setupAdapter() {
        // Every branch uses a vertical linear layout and only the adapter differs: empty type gets
        // the mixed adapter, 6 the movie-row adapter, 1 or 2 the series adapter, any other value
        // the variety adapter.
        if (TextUtils.isEmpty(contentType)) {
            pullRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            pullRecyclerView.setRecyclerViewAdapter(createMixedAdapter());
        } else {
            if ("6".equals(contentType)) {
                pullRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                pullRecyclerView.setRecyclerViewAdapter(createMovieAdapter());
            } else if ("1".equals(contentType) || "2".equals(contentType)) {
                pullRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                pullRecyclerView.setRecyclerViewAdapter(createSeriesAdapter());
            } else {
                pullRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                pullRecyclerView.setRecyclerViewAdapter(createVarietyAdapter());
            }
        }
    }

    private BaseRecyclerViewAdapter createMixedAdapter() {

        // Three layouts, one for each value getItemType returns: 0 and 1 use the series row
        // layout, 2 the movie row layout.
        ArrayList<Integer> resIds = new ArrayList<>();
        resIds.add(R.layout.item_search_series);
        resIds.add(R.layout.item_search_series);
        resIds.add(R.layout.item_search_move);

        return new BaseRecyclerViewAdapter<Content>(contents, createItemClickListener(), resIds) {
            @Override
            public int getItemType(int position, Content content) {
                // Movies and series share kind 0, variety items get 1 and everything else 2, so
                // unknown types are drawn with the movie row; e.g. type 1 gives 0, 4 gives 1, 9
                // gives 2.
                int type = 2;
                if (content.type.equals("电影") || content.type.equals("1")) {
                    type = 0;
                } else if (content.type.equals("电视剧") || content.type.equals("2")) {
                    type = 0;
                } else if (content.type.equals("电视专栏档") || content.type.equals("4")) {
                    type = 1;
                } else {
                    type = 2;
                }

                return type;
            }

            @Override
            public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
                Content content = dataList.get(position);
                ArrayList<Integer> integers = new ArrayList<>();

                // The row kind is read back from the adapter, which ties this binding to
                // getItemType above; kinds 0 and 1 list play_layout, kind 2 lists root_layout.
                switch (pullRecyclerView.getBaseRecyclerViewAdapter().getItemViewType(position)) {
                    case 0:
                        bindSeries(holder, content);
                        integers.add(R.id.play_layout);
                        break;
                    case 1:
                        bindVariety(holder, content);
                        integers.add(R.id.play_layout);
                        break;
                    case 2:
                        bindMovie(holder, content);
                        integers.add(R.id.root_layout);
                        break;
                }
                return integers;
            }
        };
    }

    private BaseRecyclerViewAdapter createSeriesAdapter() {
        // Used for types 1 and 2.
        return new BaseRecyclerViewAdapter<Content>(contents, createItemClickListener(), R.layout.item_search_series) {
            @Override
            public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
                Content content = dataList.get(position);
                bindSeries(holder, content);
                ArrayList<Integer> integers = new ArrayList<>();
                integers.add(R.id.play_layout);

                return integers;
            }
        };
    }

    private BaseRecyclerViewAdapter createVarietyAdapter() {
        // Reuses the series row layout but fills it through bindVariety, which leaves tv_attr
        // untouched.
        return new BaseRecyclerViewAdapter<Content>(contents, createItemClickListener(), R.layout.item_search_series) {
            @Override
            public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
                Content content = dataList.get(position);
                bindVariety(holder, content);
                ArrayList<Integer> integers = new ArrayList<>();
                integers.add(R.id.play_layout);

                return integers;
            }
        };
    }

    private BaseRecyclerViewAdapter createMovieAdapter() {
        // Used only when the type is 6; rows list root_layout rather than play_layout.
        return new BaseRecyclerViewAdapter<Content>(contents, createItemClickListener(), R.layout.item_search_move) {
            @Override
            public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
                Content content = dataList.get(position);
                bindMovie(holder, content);

                ArrayList<Integer> integers = new ArrayList<>();
                integers.add(R.id.root_layout);

                return integers;
            }
        };
    }

    /**
     * Fills a series-layout row; the mixed list also sends movies here, so the label reads 电视剧 for
     * type 2 or 电视剧 and 电影 for anything else.
     */
    private void bindSeries(BaseRecyclerViewAdapter.VH holder, Content content) {
        SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.img_ico);
        TextView nameTxt = (TextView) holder.getView(R.id.tv_name);
        TextView typeTxt = (TextView) holder.getView(R.id.tv_type);
        TextView timeTxt = (TextView) holder.getView(R.id.tv_time);
        TextView attrTxt = (TextView) holder.getView(R.id.tv_attr);

        //标题
        highlightKeyword(nameTxt, content.name);

        //类型
        if (content.type.equals("2") || content.type.equals("电视剧")) {
            typeTxt.setText("电视剧");
        } else {
            typeTxt.setText("电影");
        }

        //上映时间，主演信息
        timeTxt.setText("上映时间：" + content.produced_year);
        attrTxt.setText("主演：" + content.actors);

        // Fixed width-to-height ratio of 0.75 for the cover.
        imageView.setAspectRatio(0.75f);
        // When pickImageFile returns null the image view is not updated.
        ImageFile imageFile = AppUtils.pickImageFile(content.getImageFiles(), "2", "3", "1");
        if (imageFile != null) {
            imageView.setImageURI(Uri.parse(imageFile.url));
        }
    }

    /**
     * Fills a series-layout row for a variety item with a fixed label and hands the time view to
     * loadLatestUpdate with the item's code.
     */
    private void bindVariety(BaseRecyclerViewAdapter.VH holder, Content content) {
        SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.img_ico);
        TextView nameTxt = (TextView) holder.getView(R.id.tv_name);
        TextView typeTxt = (TextView) holder.getView(R.id.tv_type);
        TextView timeTxt = (TextView) holder.getView(R.id.tv_time);

        //标题
        highlightKeyword(nameTxt, content.name);

        //类型
        typeTxt.setText("电视栏目");

        //更新时间
        loadLatestUpdate(content.code, timeTxt);

        imageView.setAspectRatio(0.75f);
        ImageFile imageFile = AppUtils.pickImageFile(content.getImageFiles(), "2", "3", "1");
        if (imageFile != null) {
            imageView.setImageURI(Uri.parse(imageFile.url));
        }
    }

    /**
     * Movie rows show only the cover and highlighted name; the image codes are passed in the order
     * 3, 2, 1 instead of the series order 2, 3, 1.
     */
    private void bindMovie(BaseRecyclerViewAdapter.VH holder, Content content) {
        SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.img_ico);
        TextView nameTxt = (TextView) holder.getView(R.id.tv_name);

        highlightKeyword(nameTxt, content.name);

        ImageFile imageFile = AppUtils.pickImageFile(content.getImageFiles(), "3", "2", "1");
        if (imageFile != null) {
            imageView.setImageURI(Uri.parse(imageFile.url));
        }
    }

    /**
     * Colors the first match of keyWord in the title; e.g. title ABCD with keyword BC colors
     * positions 1 to 3. When the keyword is absent indexOf gives -1 and setSpan throws, so the
     * catch falls back to the plain title, as it does for any other exception here.
     */
    private void highlightKeyword(TextView textView, String content) {
        try {
            int start = content.indexOf(keyWord);
            SpannableString sp = new SpannableString(content);

            sp.setSpan(new ClickableColorSpan(null, getResources().getColor(R.color.text_ed4734), getResources().getColor(R.color.text_ed4734), null), start, start + keyWord.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(sp);
        } catch (Exception e) {
            textView.setText(content);
        }
    }

    /**
     * Each click reports the position, code and name, then opens page 4 with the content and fixed
     * parent_code and position extras.
     */
    private BaseRecyclerViewAdapter.OnItemClickListener<Content> createItemClickListener() {
        return new BaseRecyclerViewAdapter.OnItemClickListener<Content>() {
            @Override
            public void onItemClick(View view, int position, Content content) {
                reportPageLevel(position, content.code, content.name);
                Bundle bundle = new Bundle();
                bundle.putString("parent_code", "9999999");
                bundle.putSerializable("content", content);
                bundle.putString("position", "1");

                PanelManager.getInstance().openPage(4, bundle);
            }
        };
    }

    /**
     * Starts a new search in place: clears rows at once, resets to page 1 and refreshes, keeping
     * contentType. It needs the view from onCreateView and the adapter from onActivityCreated to
     * exist already.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
        contents.clear();
        pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();

        pageIndex = 1;
        pullRecyclerView.startRefresh();
    }

    /**
     * 创建搜索结果列表界面
     * 根据关键字、类型搜索
     */
    public static SearchResultProgramFragment newInstance(String query, String type) {
        SearchResultProgramFragment searchResultFragment = new SearchResultProgramFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", query);
        bundle.putString("type", type);

        searchResultFragment.setArguments(bundle);

        return searchResultFragment;
    }

    /**
     * 根据页码、关键字，搜索结果列表
     */
    private void requestPage() {
        // The page number is sent as a string together with keyword, type and the fixed value 14.
        String requestData = RequestBuilder.buildContentSearch(keyWord, contentType, String.valueOf(pageIndex), "14");
        OkHttpHelper.getInstance();
        RequestCall request = OkHttpHelper.postXml(getActivity(), handler, "http://catalog.example/catalog_api/catalog", requestData,
                0x0323);
        // The code 0x0323 is both the message code for postXml, which handleMessage switches on,
        // and the key given to addRequest.
        addRequest(0x0323, request);
    }
}
