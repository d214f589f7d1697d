/*
 * Shows a paged, three-column grid of catalog content filtered by sort order, type, area and year,
 * and opens a detail panel when a poster is tapped. onCreate reads the category and any preset
 * filter values from the intent extras, wires the title bar and pull callbacks, fills the four
 * filter rows, and then loads contents. Each load posts an XML query for the current page and
 * filter values. The reply comes back to handleMessage as message 87, which parses it and either
 * replaces the list (page 1) or appends to it. The contents list is shared with the adapter, and
 * page goes up on load-more and back down when a load fails.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.buriedpoint.api.MobclickAgent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.model.CategoryDO;
import com.velbeno.alpha.ningxia.ui.components.FilterLayout;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.PullRecyclerView;
import com.velbeno.alpha.ningxia.utils.AppUtils;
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
import java.util.Calendar;
import java.util.List;

public class FilterActivity extends RootActivity {

    /**
     * Sort labels: loadContents sends order "0" for "最新" and "1" for any other value.
     */
    private static final String[] sortOptions = {"最新", "最热",};
    /**
     * Area labels: the first entry means no area constraint and is sent as an empty string.
     */
    private static final String[] areaOptions = {"全部地区", "内地", "港台", "欧美", "韩日", "其他"};
    /**
     * Type labels used when the category type_name is not "dsj"; the first entry is sent as an
     * empty label.
     */
    private static final String[] typeOptions = {"全部类型", "剧情", "爱情", "喜剧", "动作", "悬疑", "惊悚", "恐怖", "科幻", "其他"};
    /**
     * Type labels used instead of typeOptions when the category type_name is "dsj".
     */
    private static final String[] dramaTypeOptions = {"全部类型", "爱情", "古装", "动作", "偶像", "家庭", "军旅", "刑侦", "美剧", "韩剧", "TVB", "悬疑", "其他"};
    @ViewInject(R.id.topView)
    TopView topView;
    @ViewInject(R.id.filter1)
    FilterLayout sortFilter;
    @ViewInject(R.id.filter2)
    FilterLayout typeFilter;
    @ViewInject(R.id.filter3)
    FilterLayout areaFilter;
    @ViewInject(R.id.filter4)
    FilterLayout yearFilter;
    @ViewInject(R.id.pullrecyclerview)
    PullRecyclerView recyclerView;
    /**
     * Comes from the "category" extra; initFilters, loadContents and reportAnalytics all read its
     * type_name, so it has to be set.
     */
    private CategoryDO category;//当前栏目
    /**
     * Set again on every loadContents call, and copied onto the content handed to the detail panel
     * on click.
     */
    private String folderCode;
    /**
     * Data list shared with the adapter; it is changed in place and never replaced, so the adapter
     * always sees the same instance.
     */
    private List<Content> contents = new ArrayList<Content>();
    /**
     * Page number sent with each request, starting at 1; while it is 1 a successful reply replaces
     * the list instead of appending to it.
     */
    private int page = 1;
    // 已选筛选项
    private String sortValue = "最新";
    private String areaValue = "全部地区";
    private String typeValue = "全部类型";
    /**
     * No extra sets this value, and the year row is always built with index 0 selected, which
     * matches it.
     */
    private String yearValue = "全部时间";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 页面初始化
        setContentView(R.layout.activity_filter);
        // Has to run after setContentView so the injected fields bind to the inflated layout;
        // readExtras must then run before initFilters, which picks each row's preset from the
        // values it read.
        ViewUtils.inject(this);
        // 属性初始化1/3
        readExtras();
        // 属性初始化2/3
        initViews();
        // 属性初始化3/3
        initFilters();
        // 加载数据
        loadContents();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key code.
        return false;
    }

    @Override
    public int getId() {
        return 3;
    }

    // 页面资源回收
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        // Handles a message only when the base class returns true; code 87 is the request code
        // that loadContents passes to postXml.
        if (super.handleMessage(msg)) {
            switch (msg.what) {
                case 87:
                    // arg1 carries the status code of the request, mapped to ResponseResult.
                    ResponseResult responseResult = ResponseResult.fromValue(msg.arg1);
                    switch (responseResult) {
                        // The page counter steps back so the next load-more asks for the same page
                        // again: a failed page 3 leaves page at 2, and onLoadMore then requests 3.
                        case NOTNEWWORK:
                            // 如果不是第一页
                            if (page != 1) {
                                // 减一页
                                page--;
                            }
                            recyclerView.showEmptyView(R.drawable.empty_net, "网络访问失败");
                            break;
                        // Same rollback as the network case; only the empty-view image and text
                        // differ.
                        case FAILURE:
                            // 如果不是第一页
                            if (page != 1) {
                                // 减一页
                                page--;
                            }
                            recyclerView.showEmptyView(R.drawable.empty_data, "请尝试选择其他查询条件");
                            break;
                        case SUCCESS:
                            try {
                                // The XML body arrives in msg.obj; any parse error, or a null
                                // field reached below, lands in the catch and is treated like a
                                // failure.
                                ContentResponse response = (ContentResponse) BeanConverter.fromXml(msg.obj.toString(), ContentResponse.class);
                                List<Content> contentList = response.getContents();
                                if (!contentList.isEmpty()) {
                                    if (page == 1) {
                                        contents.clear();
                                        contents.addAll(contentList);
                                        recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                                    } else {
                                        // The old size is taken before appending so the inserted
                                        // range starts right after the existing items: 15 shown
                                        // plus 15 new gives start 15, count 15.
                                        int firstInsertPosition = contents.size();
                                        int allInsertCount = contentList.size();
                                        contents.addAll(contentList);
                                        recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                                        recyclerView.getBaseRecyclerViewAdapter().notifyItemRangeInserted(firstInsertPosition, allInsertCount);
                                    }
                                    // More pages are offered while fewer items are loaded than the
                                    // total in response.contents.items: a total of 40 with 30
                                    // loaded allows one more load.
                                    recyclerView.getBaseRecyclerViewAdapter().setHasMore(contents.size() < response.contents.items);// 告知上拉加载更多该Adapter是否需要更多
                                    recyclerView.finishLoading();
                                } else {
                                    // An empty page stops paging by setting hasMore to false; page
                                    // is not rolled back here.
                                    recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                                    recyclerView.getBaseRecyclerViewAdapter().setHasMore(false);
                                    recyclerView.finishLoading();
                                }
                            } catch (Exception e) {
                                // 如果不是第一页
                                if (page != 1) {
                                    // 减一页
                                    page--;
                                }
                                // The exception message is shown as the empty-view text.
                                recyclerView.showEmptyView(R.drawable.empty_data, e.getMessage());
                            }
                            break;
                        default:
                            break;
                    }
                    // Message 87 always ends here with false, whatever the status was.
                    return false;
                default:
                    break;
            }
        }
        return false;
    }

    private void readExtras() {
        // Each extra is optional; a missing key leaves the field at its default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null &&
                bundle.containsKey("category")) {
            category = (CategoryDO) bundle.getSerializable("category");
        }
        if (bundle != null &&
                bundle.containsKey("mFilter")) {
            sortValue = bundle.getString("mFilter");
        }
        if (bundle != null &&
                bundle.containsKey("mArea")) {
            areaValue = bundle.getString("mArea");
        }
        if (bundle != null &&
                bundle.containsKey("mType")) {
            typeValue = bundle.getString("mType");
        }
    }

    private void initViews() {
        if (category != null) {
            topView.setCenterText(category.name);
        }
        topView.setLeftClickListener(new TopView.LeftClickListener() {
            @Override
            public void onClick(View view) {
                // Back in the title bar closes this panel through PanelManager.
                PanelManager.getInstance().closePage(null);
            }
        });
        recyclerView.setOnRequestRefresh(new PullRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新操作，重新加载页面
                page = 1;
                // Clearing and notifying before the request empties the grid at once, so the page
                // 1 reply fills an empty list.
                contents.clear();
                recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                loadContents();
            }
        });
        recyclerView.setOnRequestMore(new PullRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advanced before loading; handleMessage moves it back if the load fails.
                page++;
                loadContents();
            }
        });
    }

    private void initFilters() {
        // 初始化FilterLayout
        for (int i = 0; i < sortOptions.length; i++) {
            if (sortValue.equals(sortOptions[i])) {
                sortFilter.setFilters(sortOptions, i);
                break;
            }
        }
        // type_name "dsj" switches the type row to dramaTypeOptions; this reads category, so it
        // must be set.
        if (category.type_name.equals("dsj")) {// 电视剧
            for (int i = 0; i < dramaTypeOptions.length; i++) {
                if (typeValue.equals(dramaTypeOptions[i])) {
                    typeFilter.setFilters(dramaTypeOptions, i);
                    break;
                }
            }
        } else {
            for (int i = 0; i < typeOptions.length; i++) {
                if (typeValue.equals(typeOptions[i])) {
                    typeFilter.setFilters(typeOptions, i);
                    break;
                }
            }
        }
        for (int i = 0; i < areaOptions.length; i++) {
            if (areaValue.equals(areaOptions[i])) {
                areaFilter.setFilters(areaOptions, i);
                break;
            }
        }
        // Builds seven entries: "全部时间", the current year and the four years before it, then "其他";
        // in year Y the row reads 全部时间, Y, Y-1, Y-2, Y-3, Y-4, 其他.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String[] years = new String[7];
        for (int i = 0; i <= 5; i++) {
            if (i == 0) {
                years[0] = "全部时间";
            } else {
                int temp = year - i + 1;
                years[i] = String.valueOf(temp);
            }
        }
        years[6] = "其他";
        yearFilter.setFilters(years, 0);
        // Every filter listener ignores a tap on the value already selected; a new value is
        // stored, the list is cleared and a refresh starts so the next query uses it.
        sortFilter.setOnFilterClickListener(new FilterLayout.OnFilterClickListener() {
            @Override
            public void onFilterSelected(String item) {
                if (!sortValue.equals(item)) {
                    sortValue = item;
                    contents.clear();
                    recyclerView.startRefresh();
                }
            }
        });
        typeFilter.setOnFilterClickListener(new FilterLayout.OnFilterClickListener() {
            @Override
            public void onFilterSelected(String item) {
                if (!typeValue.equals(item)) {
                    typeValue = item;
                    contents.clear();
                    recyclerView.startRefresh();
                }
            }
        });
        areaFilter.setOnFilterClickListener(new FilterLayout.OnFilterClickListener() {
            @Override
            public void onFilterSelected(String item) {
                if (!areaValue.equals(item)) {
                    areaValue = item;
                    contents.clear();
                    recyclerView.startRefresh();
                }
            }
        });
        yearFilter.setOnFilterClickListener(new FilterLayout.OnFilterClickListener() {
            @Override
            public void onFilterSelected(String item) {
                if (!yearValue.equals(item)) {
                    yearValue = item;
                    contents.clear();
                    recyclerView.startRefresh();
                }
            }
        });
        // The grid has three columns; layout and adapter are attached once the rows are ready, and
        // startRefresh begins the refresh.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setRecyclerViewAdapter(createAdapter());
        recyclerView.startRefresh();
    }

    private BaseRecyclerViewAdapter createAdapter() {

        return new BaseRecyclerViewAdapter<Content>(contents, createItemClickListener(), R.layout.item_img_vertical) {
            @Override
            public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
                // Reads straight from the shared contents list that handleMessage fills.
                Content content = contents.get(position);
                SimpleDraweeView imgIco = (SimpleDraweeView) holder.getView(R.id.img_ico);
                TextView tvSeries = (TextView) holder.getView(R.id.tv_series);
                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                // Only items of type "电视剧" show the episode label: "共N集" when update_items equals
                // items, otherwise "update_items/items", such as 12/40.
                if ("电视剧".equals(content.type)) {
                    if (content.items.equals(content.update_items)) {
                        tvSeries.setText("共" + content.items + "集");
                    } else {
                        tvSeries.setText(content.update_items + "/" + content.items);
                    }
                    tvSeries.setVisibility(View.VISIBLE);
                } else {
                    tvSeries.setVisibility(View.GONE);
                }
                tvName.setText(content.name);
                // Chooses an image file through AppUtils with the given arguments; if none is
                // returned, no URI is set on the poster.
                ImageFile imgIcoFile = AppUtils.pickImageFile(content.getImageFiles(), "2", "3", "1");
                if (imgIcoFile != null) {
                    imgIco.setImageURI(Uri.parse(imgIcoFile.url));
                }
                ArrayList clicks = new ArrayList();
                clicks.add(R.id.img_ico);
                return clicks;
            }
        };
    }

    private BaseRecyclerViewAdapter.OnItemClickListener<Content> createItemClickListener() {
        return new BaseRecyclerViewAdapter.OnItemClickListener<Content>() {
            @Override
            public void onItemClick(View view, int position, Content content) {
                Bundle bundle = new Bundle();
                // Stamps the folder code from the latest load onto the content and also sends it
                // as parent_code, then opens panel 4 with both.
                content.folder_code = folderCode;
                bundle.putString("parent_code", folderCode);
                bundle.putSerializable("content", content);
                PanelManager.getInstance().openPage(4, bundle);
            }
        };

    }

    /**
     * 上报数据分析
     */
    private void reportAnalytics() {
        // The values are sent in the same order as the label string "排序,类型,地区,时间", and the folder
        // code is chosen by type_name as in loadContents.
        MobclickAgent.onContentChoose(this, "", category.type_name.equals("dsj") ? "1002440" : "1002452", "", "排序,类型,地区,时间", "", sortValue + "," + typeValue + "," + areaValue + "," + yearValue);
    }

    /**
     * 加载相关内容
     */
    private void loadContents() {
        // Analytics are reported only for page 1 loads, so paging through one filter set reports
        // it once.
        if (page == 1) {
            reportAnalytics();
        }
        // Recomputed from type_name on every load: "dsj" gets one code and every other type gets
        // the other.
        folderCode = "1002452";//电影
        if (category.type_name.equals("dsj")) {//电视剧
            folderCode = "1002440";
        }
        // The "all" option of each row becomes an empty string, meaning no constraint for that
        // field.
        String area = areaValue.equals("全部地区") ? "" : areaValue;// 地域
        String year = yearValue.equals("全部时间") ? "" : yearValue;// 年代
        String order = sortValue.equals("最新") ? "0" : "1";// 排序
        String label = typeValue.equals("全部类型") ? "" : typeValue;// 标签
        // The type is set only for "dsj" or "dy"; any other category sends an empty type.
        String type = "";
        if (category.type_name.equals("dsj")) {
            type = "电视剧";
        } else if (category.type_name.equals("dy")) {
            type = "电影";
        }
        // Page size is 15, sent as a string along with the current page number.
        String tvpQueryContent = RequestBuilder.buildRelativeContentQuery(folderCode, area, year, order, type, label, String.valueOf(page), "15");
        // The reply comes back through handler as message 87, and putCall records the call under
        // the same code.
        RequestCall requestCall = OkHttpHelper.getInstance().postXml(getActivity(), handler, "http://catalog.example/catalog", tvpQueryContent, 87);
        putCall(87, requestCall);
    }
}
