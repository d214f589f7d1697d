/*
 * Loads the signed-in user's favourites from the user-content server, shows them in a
 * pull-to-refresh list grouped under date headers, and lets the user pick rows and delete them.
 * Requests go out through OkHttpHelper.postXml and come back to handleMessage under the same
 * message code, 5003 for the list and 5004 for deletion. The adapter is built on selectedList, so
 * that list is what is on screen, while collectList keeps the whole server list and selectedIds
 * holds the collection_id values picked for deletion. Watch progress missing from a row is fetched
 * on bind and written into the row's TextView when the response arrives.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.CollectDO;
import com.velbeno.alpha.ningxia.model.PlayHistoryDO;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.state.FlagState;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.PullRecyclerView;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.ningxia.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.callback.StringCallback;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.userCenter.BaseUCJsonResponse;
import com.nornezo.sdk.models.userCenter.UCCheakJsonObjResponse;
import com.nornezo.sdk.models.userCenter.UCJsonObjListResponse;
import com.nornezo.sdk.models.userCenter.Verification;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;

import signing.util.RequestSigner;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

public class CollectionActivity extends RootActivity implements View.OnClickListener {

    @ViewInject(R.id.topView)
    TopView topView;
    @ViewInject(R.id.llcheck)
    LinearLayout llCheck;
    @ViewInject(R.id.img_check)
    ImageView checkImage;
    @ViewInject(R.id.pullrecyclerview)
    PullRecyclerView pullRecyclerView;
    @ViewInject(R.id.bot_layout)
    LinearLayout bottomLayout;
    @ViewInject(R.id.tv_all)
    TextView allButton;
    @ViewInject(R.id.tv_del)
    TextView deleteButton;

    /**
     * True means the type filter is off and every item in collectList is shown; false hides items
     * whose type is the news string.
     */
    private boolean checkAll = true;//是否全选
    private boolean editMode = false;//是否编辑模式

    /**
     * Full list from the last successful load; the type filter rebuilds the shown list from it.
     */
    private List<CollectDO> collectList = new ArrayList<>();
    /**
     * The adapter's own data list, i.e. the rows on screen. It is always changed in place, never
     * reassigned, because the adapter keeps this reference.
     */
    private List<CollectDO> selectedList = new ArrayList<>();
    /**
     * collection_id values of rows ticked in edit mode; deleteSelected sends exactly these.
     */
    private Set<String> selectedIds = new HashSet<>();// 选中的项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getId() {
        return 11;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each click is reported by the view's full resource name, for example
        // "com.velbeno.alpha.ningxia:id/tv_del".
        reportPage(getResources().getResourceName(v.getId()));

        switch (v.getId()) {
            // Toggles the type filter. The shown list is rebuilt from collectList: all items when
            // checkAll is true, otherwise every item except those typed as news.
            case R.id.img_check: {
                checkAll = !checkAll;

                if (checkAll) {
                    checkImage.setImageResource(R.drawable.ico_uncheck);
                } else {
                    checkImage.setImageResource(R.drawable.ico_check);
                }

                selectedList.clear();

                for (int i = 0; i < collectList.size(); i++) {
                    if (checkAll) {
                        selectedList.add(collectList.get(i));
                    } else {
                        if (!collectList.get(i).type.equals("新闻/资讯")) {
                            selectedList.add(collectList.get(i));
                        }
                    }
                }

                // Drops ticked ids whose rows the filter just hid, so that a deletion never
                // includes rows that are not on screen and the count check in
                // updateSelectAllButton still holds.
                Set<String> shownIds = new HashSet<>();
                for (CollectDO collectDO : selectedList) {
                    shownIds.add(collectDO.collection_id);
                }
                selectedIds.retainAll(shownIds);
                updateSelectAllButton();

                pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();

                break;
            }
            // Acts as a toggle. If not every shown row is ticked, it ticks them all; if they all
            // are, it clears the selection.
            case R.id.tv_all: {
                if (selectedIds.size() != selectedList.size()) {
                    selectedIds.clear();

                    for (CollectDO collectDO : selectedList) {
                        selectedIds.add(collectDO.collection_id);
                    }
                } else {
                    selectedIds.clear();
                }

                this.updateSelectAllButton();

                pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();

                break;
            }
            case R.id.tv_del: {
                this.deleteSelected();

                break;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages are handled only when RootActivity.handleMessage returns true; this method
        // always returns false.
        if (super.handleMessage(msg)) {
            switch (msg.what) {
                // Response to the loadCollectionList request, which posts with this code.
                case 5003: {
                    switch (ResponseResult.fromValue(msg.arg1)) {
                        case SUCCESS: {// 成功
                            try {
                                UCJsonObjListResponse response = BeanConverter.fromJson(msg.obj.toString(), UCJsonObjListResponse.class);
                                // A null result or an empty list is sent on purpose to the catch,
                                // which shows the exception message as the empty-page text. A
                                // parse error also lands in that catch, and its own message is
                                // shown instead.
                                if ((response.result != null) && (!response.getUCJsonObjList().isEmpty())) {
                                    // The shown list is refilled in place so that the adapter sees
                                    // the new rows. collectList gets its own list, converted again
                                    // from the same response.
                                    selectedList.clear();
                                    selectedList.addAll(AppUtils.toCollectList(response.getUCJsonObjList()));
                                    collectList = AppUtils.toCollectList(response.getUCJsonObjList());

                                    pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                                    pullRecyclerView.refreshComplete();

                                    // Must come after the refill, because setEditMode does nothing
                                    // while the shown list is empty. Here it closes edit mode and
                                    // clears the selection.
                                    setEditMode(false);

                                    showEmptyState(false);
                                } else {
                                    throw new Exception("在视频播放页面,点击收藏按钮\n\n收藏喜欢视频");
                                }
                            } catch (Exception e) {
                                pullRecyclerView.showEmptyView(R.drawable.ico_collect_empty, e.getMessage());

                                showEmptyState(true);
                            }

                            break;
                        }
                        case FAILURE: {// 服务器异常
                            pullRecyclerView.showEmptyView(R.drawable.ico_collect_empty, "在视频播放页面,点击收藏按钮\n\n收藏喜欢视频");

                            showEmptyState(true);

                            break;
                        }
                        case NOTNEWWORK: {// 网络异常
                            pullRecyclerView.showEmptyView(R.drawable.empty_net, "网络访问失败");

                            showEmptyState(true);

                            break;
                        }
                    }

                    break;
                }
                // Response to deleteSelected. hideLoading ends the spinner started there, whatever
                // the result.
                case 5004: {
                    hideLoading();

                    switch (ResponseResult.fromValue(msg.arg1)) {
                        case SUCCESS: {// 成功
                            try {
                                BaseUCJsonResponse response = BeanConverter.fromJson(msg.obj.toString(), BaseUCJsonResponse.class);
                                if (response.isSuccess()) {
                                    // Each ticked row is removed from the shown list and from
                                    // selectedIds, and collectList.remove is called with it. i
                                    // steps back by one so the item that shifts into slot i is
                                    // still checked.
                                    for (int i = 0; i < selectedList.size(); i++) {
                                        if (selectedIds.contains(selectedList.get(i).collection_id)) {
                                            collectList.remove(selectedList.get(i));
                                            selectedIds.remove(selectedList.get(i).collection_id);

                                            selectedList.remove(i);
                                            i -= 1;
                                        }
                                    }

                                    // When nothing is left on screen the list is fetched again, so
                                    // the page shows the server's current state or the empty page.
                                    if (!selectedList.isEmpty()) {
                                        pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                                    } else {
                                        loadCollectionList();
                                    }

                                    ToastUtils.showToast("删除收藏成功");

                                    // Posted on the default EventBus after every successful
                                    // deletion, so other screens can react.
                                    EventBus.getDefault().post(new FlagState(false));
                                } else {
                                    ToastUtils.showToast("删除收藏失败");
                                }
                            } catch (Exception e) {
                                ToastUtils.showToast("删除收藏失败");
                            }

                            break;
                        }
                        case FAILURE:// 服务器异常
                        case NOTNEWWORK: {// 网络异常
                            ToastUtils.showToast("删除收藏失败");

                            break;
                        }
                    }

                    break;
                }
            }
        }

        return false;
    }

    /**
     * 初始化全选 全不选
     */
    private void updateSelectAllButton() {
        // Only the two counts are compared, so this depends on selectedIds holding ids of shown
        // rows alone. With an empty list both sizes are 0, and the button reads as "deselect all".
        if (selectedIds.size() == selectedList.size()) {
            allButton.setBackgroundResource(R.color.text_FF9800);
            allButton.setText("全不选");
        } else {
            allButton.setBackgroundResource(R.color.text_9e9e9e);
            allButton.setText("全选");
        }
    }

    /**
     * 给页面所有控件初始化
     */
    private void initViews() {
        topView.setCenterText("我的收藏");
        // The back arrow closes this page through PanelManager, not through finish().
        topView.setLeftClickListener(new TopView.LeftClickListener() {
            @Override
            public void onClick(View v) {
                PanelManager.getInstance().closePage(null);
            }
        });
        topView.setRightResources(R.drawable.ico_dele);
        // The delete icon enters edit mode and the text button leaves it. Both redraw the whole
        // list so that each row's checkbox appears or disappears.
        topView.setRightClickListener(new TopView.RightClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(true);
                pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
            }
        });
        topView.setRightTextClickListener(new TopView.RightTextClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
                pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
            }
        });

        checkImage.setOnClickListener(this);
        allButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        pullRecyclerView.setOnRequestRefresh(new PullRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While AppState.notLoggedIn is set, pulling to refresh never hits the server
                // and always shows the empty page.
                if (AppState.notLoggedIn) {
                    pullRecyclerView.showEmptyView(R.drawable.ico_collect_empty, "在视频播放页面,点击收藏按钮\n\n收藏喜欢视频");
                    showEmptyState(true);
                } else {
                    loadCollectionList();
                }
            }
        });
        // startRefresh is called last, after the refresh listener, layout manager and adapter are
        // all attached.
        pullRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        pullRecyclerView.setRecyclerViewAdapter(createAdapter());
        pullRecyclerView.startRefresh();
    }

    /**
     * 设置页面是否是编辑模式
     *
     * @param isEdit 是编辑模式
     */
    private void setEditMode(boolean isEdit) {
        // With no rows on screen this is a no-op, so the toolbar and bottom bar keep their current
        // state.
        if (!selectedList.isEmpty()) {
            if (isEdit) {
                // Entering edit mode swaps the delete icon for the text button and slides the
                // bottom bar in.
                editMode = true;

                topView.setRightVisibility(View.GONE);
                topView.setRightTextVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in));

                // Both branches reset the filter flag and its icon to the unfiltered state and
                // clear any ticked ids, so every edit session starts with nothing selected.
                checkAll = true;
                checkImage.setImageResource(R.drawable.ico_uncheck);

                if (!selectedIds.isEmpty()) {
                    selectedIds.clear();
                }
            } else {
                editMode = false;

                topView.setRightVisibility(View.VISIBLE);
                topView.setRightTextVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                bottomLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out));

                checkAll = true;
                checkImage.setImageResource(R.drawable.ico_uncheck);

                if (!selectedIds.isEmpty()) {
                    selectedIds.clear();
                }
            }

            updateSelectAllButton();
        }
    }

    /**
     * 显示空页面
     *
     * @param isShowing true 显示 false 隐藏
     */
    private void showEmptyState(boolean isShowing) {
        // The empty page hides all editing controls and the filter row. The non-empty page shows
        // the delete icon and filter row but keeps the bottom bar hidden until edit mode.
        if (isShowing) {
            topView.setRightVisibility(View.GONE);
            topView.setRightTextVisibility(View.GONE);
            llCheck.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            topView.setRightVisibility(View.VISIBLE);
            topView.setRightTextVisibility(View.GONE);
            llCheck.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 创建列表适配器, 返回可点击的子控件ID集合
     */
    private BaseRecyclerViewAdapter createAdapter() {
        // Built on selectedList, so every change to that list must be followed by a notify call on
        // this adapter.
        return new BaseRecyclerViewAdapter<CollectDO>(selectedList, createItemClickListener(), R.layout.item_collection) {
            @Override
            public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
                CollectDO item = dataList.get(position);
                TextView tvDay = (TextView) holder.getView(R.id.tv_day);
                ImageView imgCheck = (ImageView) holder.getView(R.id.item_check);
                SimpleDraweeView imgIco = (SimpleDraweeView) holder.getView(R.id.img_ico);
                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                TextView tvTime = (TextView) holder.getView(R.id.tv_time);

                // Checkboxes are visible only in edit mode; the tick state comes from selectedIds
                // on each bind.
                imgCheck.setVisibility(editMode ? View.VISIBLE : View.GONE);

                if (selectedIds.contains(item.collection_id)) {
                    imgCheck.setImageResource(R.drawable.ico_check);
                } else {
                    imgCheck.setImageResource(R.drawable.ico_uncheck);
                }

                if (!TextUtils.isEmpty(item.pic)) {
                    imgIco.setImageURI(Uri.parse(item.pic));
                }

                tvName.setText(item.name);

                // The row's cid is stored on the view so that a late progress response can check
                // that this recycled view still shows the same item before writing to it.
                tvTime.setTag(R.id.tv_time, item.cid);
                // Percent is rounded up. For example, current_time 31 and duration 120 give
                // 31*100.0/120 = 25.83, shown as 26%; equal values show as finished.
                if (item.duration != 0 && item.current_time != 0) {
                    if (item.duration == item.current_time) {
                        tvTime.setText("已看完");
                    } else {
                        tvTime.setText("已观看" + ((int) Math.ceil(item.current_time * 100.0 / item.duration)) + "%");
                    }
                } else {
                    // Progress is fetched only when current_time is 0; the row shows 0% until the
                    // response writes the real value. A row with duration 0 but a nonzero
                    // current_time shows 0% and fetches nothing.
                    if (item.current_time == 0) {
                        loadWatchProgress(item, tvTime);
                    }

                    tvTime.setText("已观看0%");
                }

                // A date header is shown on the first row and wherever date_time differs from the
                // row above. For example, dates A, A, B show headers on rows 0 and 2 only.
                if (position == 0) {
                    tvDay.setVisibility(View.VISIBLE);
                    tvDay.setText(item.date_time);
                } else {
                    if (dataList.get(position - 1).date_time.equals(dataList.get(position).date_time)) {
                        tvDay.setVisibility(View.GONE);
                    } else {
                        tvDay.setVisibility(View.VISIBLE);
                        tvDay.setText(item.date_time);
                    }
                }

                // These child ids are the views whose clicks the adapter routes to
                // createItemClickListener.
                ArrayList<Integer> listId = new ArrayList<>();
                listId.add(R.id.item_check);
                listId.add(R.id.root_layout);
                return listId;
            }
        };
    }

    /**
     * 创建里面的事件
     */
    private BaseRecyclerViewAdapter.OnItemClickListener<CollectDO> createItemClickListener() {
        return new BaseRecyclerViewAdapter.OnItemClickListener<CollectDO>() {
            @Override
            public void onItemClick(View view, int position, CollectDO data) {
                switch (view.getId()) {
                    case R.id.item_check: {
                        // Ticks or unticks one row, then redraws only that row and refreshes the
                        // select-all button.
                        if (selectedIds.contains(data.collection_id)) {
                            selectedIds.remove(data.collection_id);
                        } else {
                            selectedIds.add(data.collection_id);
                        }

                        updateSelectAllButton();

                        pullRecyclerView.getBaseRecyclerViewAdapter().notifyItemChanged(position);
                        break;
                    }
                    case R.id.root_layout: {
                        final Bundle bundle = new Bundle();
                        Content content = new Content();
                        // When cid and parent_folder_code differ, the parent folder is opened
                        // instead of the item; the episode number goes along as a string under
                        // "position".
                        if (!data.cid.equals(data.parent_folder_code)) {
                            content.code = data.parent_folder_code;
                        } else {
                            content.code = data.cid;
                        }
                        content.type = data.type;
                        content.folder_code = data.folder_code;
                        bundle.putString("parent_code", data.folder_code);
                        bundle.putSerializable("content", content);
                        bundle.putString("position", String.valueOf(data.episode));

                        PanelManager.getInstance().openPage(4, bundle);

                        // This page is finished after the other page opens, so going back does not
                        // return here.
                        finish();
                        break;
                    }
                }
            }
        };
    }

    /**
     * 加载用户的观看进度
     *
     * @param item        收藏数据
     * @param progressView 显示进度的控件
     */
    private void loadWatchProgress(final CollectDO item, final TextView progressView) {
        Verification verification = AppUtils.buildVerification(AppState.openId);
        String verificationJson = new Gson().toJson(verification);

        // An item that is its own parent is looked up directly by cid. Any other item is searched
        // for by cid in the first page of up to 100 play-history entries.
        if (item.parent_folder_code.equals(item.cid)) {
            String xmlParamsJson = RequestBuilder.buildCmdValueJson("identificationHistory", verificationJson, RequestBuilder.requestContentById(new String[]{item.cid, item.cid}, verification.getTimestamp()));

            OkHttpHelper.getInstance();
            OkHttpHelper.postString(getActivity(), "http://user.example/user_content/http/Server.do", xmlParamsJson, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        UCCheakJsonObjResponse response2 = BeanConverter.fromJson(response, UCCheakJsonObjResponse.class);
                        if ((response2.isSuccess()) && (response2.result != null)) {
                            String content_id = response2.result.content_id;

                            // The progress is stored on the matching shown item even when the view
                            // has been recycled. The text is written only if the view's tag still
                            // equals that item's cid. Duration 0 is shown as finished.
                            for (int i = 0; i < selectedList.size(); i++) {
                                if (selectedList.get(i).cid.equals(content_id)) {
                                    selectedList.get(i).current_time = response2.result.content_progress;
                                    if (!selectedList.get(i).cid.equals(progressView.getTag(R.id.tv_time))) {
                                        break;
                                    }

                                    if (selectedList.get(i).duration == selectedList.get(i).current_time || selectedList.get(i).duration == 0) {
                                        progressView.setText("已看完");
                                    } else {
                                        progressView.setText("已观看" + ((int) Math.ceil(selectedList.get(i).current_time * 100.0 / selectedList.get(i).duration)) + "%");
                                    }

                                    break;
                                }
                            }

                            // collectList holds separate objects, so the progress is copied there
                            // too; otherwise a later filter rebuild would lose it.
                            for (int i = 0; i < collectList.size(); i++) {
                                if (collectList.get(i).cid.equals(content_id)) {
                                    collectList.get(i).current_time = response2.result.content_progress;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            String xmlParamsJson = RequestBuilder.buildCmdValueJson("historyList", verificationJson, RequestBuilder.requestPage(1, 100, verification.getTimestamp()));

            OkHttpHelper.getInstance();
            OkHttpHelper.postString(getActivity(), "http://user.example/user_content/http/Server.do", xmlParamsJson, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        UCJsonObjListResponse response2 = BeanConverter.fromJson(response, UCJsonObjListResponse.class);

                        if (response2.result != null) {
                            List<PlayHistoryDO> historyList = AppUtils.toPlayHistoryList(response2.getUCJsonObjList());
                            PlayHistoryDO playHistory = null;

                            for (PlayHistoryDO childPlayHistory : historyList) {
                                if (item.cid.equals(childPlayHistory.cid)) {
                                    playHistory = childPlayHistory;
                                    break;
                                }
                            }

                            // No history entry for this cid leaves both lists and the text
                            // unchanged.
                            if (playHistory != null) {
                                for (int i = 0; i < selectedList.size(); i++) {
                                    if (selectedList.get(i).cid.equals(item.cid)) {
                                        selectedList.get(i).current_time = playHistory.current_time;
                                        if (!selectedList.get(i).cid.equals(progressView.getTag(R.id.tv_time))) {
                                            break;
                                        }

                                        if (selectedList.get(i).duration == selectedList.get(i).current_time || selectedList.get(i).duration == 0) {
                                            progressView.setText("已看完");
                                        } else {
                                            progressView.setText("已观看" + ((int) Math.ceil(selectedList.get(i).current_time * 100.0 / selectedList.get(i).duration)) + "%");
                                        }
                                        break;
                                    }
                                }

                                for (int i = 0; i < collectList.size(); i++) {
                                    if (collectList.get(i).cid.equals(item.cid)) {
                                        collectList.get(i).current_time = playHistory.current_time;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * 加载用户收藏列表
     */
    private void loadCollectionList() {
        Verification verification = AppUtils.buildVerification(AppState.openId);
        String verificationJson = new Gson().toJson(verification);

        // Asks for the first page of up to 50 favourites; the response arrives in handleMessage
        // under code 5003. The call is registered with putCall under the same code.
        String xmlParamsJson = RequestBuilder.buildCmdVerificationJson("collectionList", verificationJson, RequestBuilder.requestPage(1, 50, verification.getTimestamp()));

        OkHttpHelper.getInstance();
        RequestCall call = OkHttpHelper.postXml(getActivity(), handler, "http://user.example/user_content/http/Server.do", xmlParamsJson, 5003);

        putCall(5003, call);
    }

    /**
     * 删除用户的收藏
     */
    private void deleteSelected() {
        // Joins the ticked ids with commas and cuts the last one. For example, ids a and b give
        // "a,b,", then "a,b"; the order follows HashSet iteration. With nothing ticked, no request
        // is sent and no spinner is shown.
        String ids = "";

        for (String id : selectedIds) {
            ids += id + ",";
        }

        if (ids.length() > 0) {
            showLoading();
            ids = ids.substring(0, ids.lastIndexOf(","));

            Verification verification = AppUtils.buildVerification(AppState.openId);
            String verificationJson = new Gson().toJson(verification);

            // The payload "{ids:[...]}" is passed through RequestSigner.sign together with the
            // verification timestamp; the result arrives under code 5004.
            String xmlParamsJson = RequestBuilder.buildCmdVerificationJson("deleteCollection", verificationJson, RequestSigner.sign(verification.getTimestamp(), "{ids:[" + ids + "]}"));

            OkHttpHelper.getInstance();
            RequestCall call = OkHttpHelper.postXml(getActivity(), handler, "http://user.example/user_content/http/Server.do", xmlParamsJson, 5004);

            putCall(5004, call);
        }
    }
}
