/*
 * Lists the user's watch history, filters it, lets the user select records and delete them on the
 * server, and opens a record's content when tapped. Data comes from requestHistory and
 * deleteSelected, which post requests whose replies arrive in handleMessage as what codes 5007 and
 * 5008. allItems holds the fetched records, visibleItems holds those shown and is the list the
 * adapter draws, and selectedIds holds the history_id values picked in edit mode. onClick, the
 * item click listener and setEditMode change these three together and then redraw the list.
 * setEmptyState and setEditMode switch the top bar, filter row and bottom bar between the list,
 * edit and empty layouts.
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
import com.velbeno.alpha.ningxia.model.PlayHistoryDO;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.state.BoolHolder;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.PullRecyclerView;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.ningxia.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.userCenter.BaseUCJsonResponse;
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

public class HistoryActivity extends RootActivity implements View.OnClickListener {

    /**
     * These view fields are filled by ViewUtils.inject in onCreate and stay null until that call.
     */
    @ViewInject(R.id.topView) TopView topView;

    @ViewInject(R.id.pullrecyclerview) PullRecyclerView pullRecyclerView;

    @ViewInject(R.id.llcheck) LinearLayout checkLayout;
    @ViewInject(R.id.img_check) ImageView checkImage;

    @ViewInject(R.id.bot_layout) LinearLayout bottomLayout;
    @ViewInject(R.id.tv_all) TextView allText;
    @ViewInject(R.id.tv_del) TextView delText;

    /**
     * Flipped first in onClick. True means every record is shown; false means type "新闻/资讯" is
     * hidden. setEditMode resets it to true.
     */
    private boolean allChecked = true;

    /**
     * Read by onBindItem to show or hide each row's check box; only setEditMode changes it.
     */
    private boolean editMode = false;

    /**
     * The records from the last successful fetch, minus those deleted since; the filter in onClick
     * rebuilds visibleItems from this list.
     */
    private List<PlayHistoryDO> allItems = new ArrayList<PlayHistoryDO>();
    /**
     * The records currently on screen, and the data list the adapter draws.
     */
    private List<PlayHistoryDO> visibleItems = new ArrayList<PlayHistoryDO>();

    /**
     * Selected records by history_id. Because it is a set, tapping a record twice removes it
     * instead of adding a duplicate. Its size is compared with visibleItems.size() to label the
     * select-all button.
     */
    private Set<String> selectedIds = new HashSet<String>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Must come before initViews, which uses the injected views.
        ViewUtils.inject(this);

        initViews();
    }

    @Override protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override public int getId() {
        return 11;
    }

    @Override public void onClick(View v) {
        // The clicked view's resource name is passed to reportPage before the click is handled.
        reportPage(getResources().getResourceName(v.getId()));
        switch (v.getId()) {
            case R.id.img_check:
                allChecked = !allChecked;
                if (allChecked) {
                    checkImage.setImageResource(R.drawable.ico_uncheck);
                } else {
                    checkImage.setImageResource(R.drawable.ico_check);
                }

                // 勾选时隐藏新闻/资讯类记录
                visibleItems.clear();
                for (int index = 0; index < allItems.size(); index++) {
                    if (allChecked) {
                        visibleItems.add(allItems.get(index));
                    } else if (!allItems.get(index).type.equals("新闻/资讯")) {
                        visibleItems.add(allItems.get(index));
                    }
                }

                // Hidden records leave the selection, so only shown records can be deleted.
                Set<String> shownIds = new HashSet<String>();
                for (PlayHistoryDO history : visibleItems) {
                    shownIds.add(history.history_id);
                }
                // For example, selecting records 1 and 2 and then hiding record 2 because it is
                // 新闻/资讯 leaves only 1 selected.
                selectedIds.retainAll(shownIds);
                updateSelectAllButton();

                pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();

                break;
            case R.id.tv_all:
                // Works as a toggle. Unless every shown record is already selected, all shown ids
                // are selected; otherwise the selection is emptied. With an empty list both sizes
                // are 0, so a tap only clears.
                if (selectedIds.size() != visibleItems.size()) {
                    selectedIds.clear();
                    for (PlayHistoryDO history : visibleItems) {
                        selectedIds.add(history.history_id);
                    }
                } else {
                    selectedIds.clear();
                }
                updateSelectAllButton();
                pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                break;
            case R.id.tv_del:
                deleteSelected();
                break;
        }
    }

    @Override public boolean handleMessage(Message msg) {
        // Messages are handled only when the parent's handleMessage returns true for them; this
        // method itself returns false in every case.
        if (super.handleMessage(msg)) {
            switch (msg.what) {
                // Reply to requestHistory.
                case 5007:
                    // msg.arg1 carries the outcome as a ResponseResult value; any outcome other
                    // than these three leaves the screen unchanged.
                    switch (ResponseResult.fromValue(msg.arg1)) {
                        case NOTNEWWORK://网络异常
                            pullRecyclerView.showEmptyView(R.drawable.empty_net, "网络访问失败");
                            setEmptyState(true);
                            break;
                        case FAILURE:
                            pullRecyclerView.showEmptyView(R.drawable.ico_history_empty, "您还没有任何观看记录\n\n热门视频等你戳");
                            setEmptyState(true);
                            break;
                        case SUCCESS:
                            try {
                                UCJsonObjListResponse res =
                                    BeanConverter.fromJson(msg.obj.toString(), UCJsonObjListResponse.class);
                                // A missing or empty list goes through the catch below, so the
                                // thrown message becomes the empty-view text. A reply that fails
                                // to parse takes the same path, with whatever message its
                                // exception carries.
                                if (res.result == null || res.getUCJsonObjList().isEmpty()) {
                                    throw new Exception("您还没有任何观看记录\n\n热门视频等你戳");
                                }
                                // Refilled in place rather than reassigned, because createAdapter
                                // handed this list object to the adapter.
                                visibleItems.clear();
                                visibleItems.addAll(AppUtils.toPlayHistoryList(res.getUCJsonObjList()));
                                // allItems gets the result of a second conversion of the same
                                // reply, a list separate from the one now inside visibleItems.
                                allItems = AppUtils.toPlayHistoryList(res.getUCJsonObjList());
                                pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                                pullRecyclerView.refreshComplete();
                                // Leaves edit mode and clears any selection, because old ids may
                                // not match the new list.
                                setEditMode(false);
                                setEmptyState(false);
                            } catch (Exception e) {
                                pullRecyclerView.showEmptyView(R.drawable.ico_history_empty, e.getMessage());
                                setEmptyState(true);
                            }
                            break;
                    }
                    break;
                // Reply to deleteSelected. The loading indicator shown there is hidden first,
                // whatever the outcome.
                case 5008:
                    hideLoading();
                    switch (ResponseResult.fromValue(msg.arg1)) {
                        case NOTNEWWORK://网络异常
                            ToastUtils.showToast("删除收藏失败");
                            break;
                        case FAILURE:
                            ToastUtils.showToast("删除收藏失败");
                            break;
                        case SUCCESS:
                            try {
                                BaseUCJsonResponse res =
                                    BeanConverter.fromJson(msg.obj.toString(), BaseUCJsonResponse.class);
                                if (res.isSuccess()) {
                                    // Walks the shown list and removes each selected record from
                                    // all three collections; index-- makes the loop check again
                                    // the slot that the next record slides into. Example: shown
                                    // [a, b, c] with a and b selected removes a at 0, checks 0
                                    // again and removes b, then keeps c.
                                    for (int index = 0; index < visibleItems.size(); index++) {
                                        if (selectedIds.contains(visibleItems.get(index).history_id)) {
                                            allItems.remove(visibleItems.get(index));
                                            selectedIds.remove(visibleItems.get(index).history_id);
                                            visibleItems.remove(index--);
                                        }
                                    }
                                    // Once every shown record is deleted, the history is requested
                                    // again instead of drawing an empty list.
                                    if (!visibleItems.isEmpty()) {
                                        pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                                    } else {
                                        requestHistory();
                                    }
                                    ToastUtils.showToast("删除观看记录成功");
                                    // Posts BoolHolder(false) on the default EventBus for its
                                    // subscribers.
                                    EventBus.getDefault().post(new BoolHolder(false));
                                } else {
                                    ToastUtils.showToast("删除观看记录失败");
                                }
                            } catch (Exception e) {
                                ToastUtils.showToast("删除观看记录失败");
                            }
                            break;
                    }
                    break;
            }
        }
        return false;
    }

    private void updateSelectAllButton() {
        // Equal sizes, including both zero, show the button as 全不选 in orange; otherwise it reads
        // 全选 in grey.
        if (selectedIds.size() == visibleItems.size()) {
            allText.setBackgroundResource(R.color.text_FF9800);
            allText.setText("全不选");
        } else {
            allText.setBackgroundResource(R.color.text_9e9e9e);
            allText.setText("全选");
        }
    }

    private void initViews() {
        topView.setCenterText("观看记录");
        topView.setLeftClickListener(new TopView.LeftClickListener() {
            @Override public void onClick(View v) {
                PanelManager.getInstance().closePage(null);
            }
        });
        topView.setRightResources(R.drawable.ico_dele);
        // Edit mode is entered from the delete icon and left from the right-hand text; both then
        // redraw so that every row shows or hides its check box.
        topView.setRightClickListener(new TopView.RightClickListener() {
            @Override public void onClick(View v) {
                setEditMode(true);
                pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
            }
        });
        topView.setRightTextClickListener(new TopView.RightTextClickListener() {
            @Override public void onClick(View v) {
                setEditMode(false);
                pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
            }
        });
        checkImage.setOnClickListener(this);
        allText.setOnClickListener(this);
        delText.setOnClickListener(this);

        pullRecyclerView.setOnRequestRefresh(new PullRecyclerView.OnRefreshListener() { // 加载接口
            @Override public void onRefresh() {

                // With AppState.notLoggedIn set, a refresh shows the empty state and sends no
                // request.
                if (AppState.notLoggedIn) {
                    pullRecyclerView.showEmptyView(R.drawable.ico_collect_empty, "您还没有任何观看记录,点击收藏按钮\n\n热门视频等你戳");
                    setEmptyState(true);
                } else {
                    requestHistory();
                }
            }
        });

        pullRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity())); // 设置布局

        pullRecyclerView.setRecyclerViewAdapter(createAdapter()); // 设置适配器
        pullRecyclerView.startRefresh();
    }

    private void setEditMode(boolean isEditMode) {

        // With nothing shown, neither branch runs, so the flags, icons, selection and select-all
        // label stay as they were.
        if (visibleItems.isEmpty()) {
            return;
        }

        if (isEditMode) {
            editMode = true;
            topView.setRightVisibility(View.GONE);
            topView.setRightTextVisibility(View.VISIBLE);

            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in));

            // Both branches reset allChecked to true with its unchecked icon and clear the
            // selection.
            allChecked = true;

            checkImage.setImageResource(R.drawable.ico_uncheck);
            if (!selectedIds.isEmpty()) selectedIds.clear();
        } else {
            editMode = false;
            topView.setRightVisibility(View.VISIBLE);
            topView.setRightTextVisibility(View.GONE);

            bottomLayout.setVisibility(View.GONE);
            bottomLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out));

            allChecked = true;
            checkImage.setImageResource(R.drawable.ico_uncheck);
            if (!selectedIds.isEmpty()) selectedIds.clear();
        }
        updateSelectAllButton();
    }

    private void setEmptyState(boolean isEmpty) {
        // The empty layout hides every edit control. The list layout shows the delete icon and the
        // filter row but keeps the bottom bar hidden until edit mode.
        if (isEmpty) {
            topView.setRightVisibility(View.GONE);
            topView.setRightTextVisibility(View.GONE);

            checkLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            topView.setRightVisibility(View.VISIBLE);
            topView.setRightTextVisibility(View.GONE);

            checkLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    //填充RecyclerView
    private BaseRecyclerViewAdapter createAdapter() {
        return new BaseRecyclerViewAdapter<PlayHistoryDO>(visibleItems, createItemClickListener(),
            R.layout.item_collection) {
            @Override public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH viewHolder, int position) {
                PlayHistoryDO playHistoryDO = dataList.get(position);

                TextView dayView = (TextView) viewHolder.getView(R.id.tv_day);
                ImageView checkView = (ImageView) viewHolder.getView(R.id.item_check);
                SimpleDraweeView icoView = (SimpleDraweeView) viewHolder.getView(R.id.img_ico);
                TextView nameView = (TextView) viewHolder.getView(R.id.tv_name);
                TextView timeView = (TextView) viewHolder.getView(R.id.tv_time);

                // Check box visibility follows editMode and its image follows selectedIds, so a
                // redraw of the whole list or of one row is enough after either changes.
                checkView.setVisibility(editMode ? View.VISIBLE : View.GONE);
                if (selectedIds.contains(playHistoryDO.history_id)) {
                    checkView.setImageResource(R.drawable.ico_check);
                } else {
                    checkView.setImageResource(R.drawable.ico_uncheck);
                }

                if (!TextUtils.isEmpty(playHistoryDO.pic)) {
                    icoView.setImageURI(Uri.parse(playHistoryDO.pic));
                }
                nameView.setText(playHistoryDO.name);

                // Checking for zero first keeps the percentage below from dividing by zero.
                if (playHistoryDO.duration == 0l) {
                    timeView.setText("已观看0%");
                } else if (playHistoryDO.duration == playHistoryDO.current_time) {
                    timeView.setText("已看完");
                } else {
                    // Rounded up, so any progress shows at least 1%: 30 of 120 gives 25%, and 1 of
                    // 300 gives ceil(0.33) = 1%.
                    double percent = Math.ceil(playHistoryDO.current_time * 100.0 / playHistoryDO.duration);
                    timeView.setText("已观看" + (int) percent + "%");
                }

                // 同一天的记录只在第一条显示日期
                if (position == 0) {
                    dayView.setVisibility(View.VISIBLE);
                    dayView.setText(playHistoryDO.date_time);
                } else if (dataList.get(position - 1).date_time.equals(dataList.get(position).date_time)) {
                    dayView.setVisibility(View.GONE);
                } else {
                    dayView.setVisibility(View.VISIBLE);
                    dayView.setText(playHistoryDO.date_time);
                }

                // The click listener below switches on exactly these two ids.
                ArrayList<Integer> views = new ArrayList<>();
                views.add(R.id.item_check);
                views.add(R.id.root_layout);

                return views;
            }
        };
    }

    private BaseRecyclerViewAdapter.OnItemClickListener<PlayHistoryDO> createItemClickListener() {
        return new BaseRecyclerViewAdapter.OnItemClickListener<PlayHistoryDO>() {
            @Override public void onItemClick(View v, int postition, PlayHistoryDO item) {
                switch (v.getId()) {
                    case R.id.root_layout:
                        Bundle bundle = new Bundle();
                        Content content = new Content();
                        // Opens parent_folder_code when it differs from the record's cid,
                        // otherwise the cid itself; item.cid must be non-null.
                        if (!item.cid.equals(item.parent_folder_code)) {
                            content.code = item.parent_folder_code;
                        } else {
                            content.code = item.cid;
                        }
                        content.type = item.type;
                        content.folder_code = item.folder_code;
                        bundle.putString("parent_code", item.folder_code);
                        bundle.putSerializable("content", content);
                        bundle.putString("position", String.valueOf(item.episode));
                        // The bundle carries the content, the folder code and the episode as a
                        // string, and this screen finishes once the page is opened.
                        PanelManager.getInstance().openPage(4, bundle);
                        finish();
                        break;

                    case R.id.item_check:
                        if (selectedIds.contains(item.history_id)) {
                            selectedIds.remove(item.history_id);
                        } else {
                            selectedIds.add(item.history_id);
                        }
                        updateSelectAllButton();
                        // The select-all label is refreshed first because the count changed, then
                        // only the tapped row is redrawn.
                        pullRecyclerView.getBaseRecyclerViewAdapter().notifyItemChanged(postition);
                        break;
                }
            }
        };
    }

    private void requestHistory() {
        Verification verification = AppUtils.buildVerification(AppState.openId);
        // The reply comes back through handler as message 5007 and is read in handleMessage;
        // putCall stores the call under the same code.
        String url = RequestBuilder.buildCmdVerificationJson("historyList", new Gson().toJson(verification),
            RequestBuilder.requestPage(1, 50, verification.getTimestamp()));
        RequestCall call = OkHttpHelper.getInstance().postXml(getActivity(), handler,
            "http://user.example/user_content/http/Server.do", url, 5007);
        putCall(5007, call);
    }

    private void deleteSelected() {
        String ids = "";
        // HashSet order is unspecified, so the ids can be joined in any order.
        for (String id : selectedIds) {
            ids += id + ",";
        }
        // With nothing selected, no request is made and no loading indicator appears.
        if (ids.length() > 0) {
            showLoading();
            // Drops the trailing comma: selecting 7 and 9 gives "7,9," and then "7,9", sent as
            // {ids:[7,9]}.
            ids = ids.substring(0, ids.lastIndexOf(","));
            Verification verification = AppUtils.buildVerification(AppState.openId);
            String param = RequestBuilder.buildCmdVerificationJson("deleteHistory", new Gson().toJson(verification),
                RequestSigner.sign(verification.getTimestamp(), "{ids:[" + ids + "]}"));
            RequestCall call = OkHttpHelper.getInstance()
                .postXml(getActivity(), handler, "http://user.example/user_content/http/Server.do", param, 5008);
            putCall(5008, call);
        }
    }
}
