/*
 * Shows the unfinished offline downloads kept in the local database and lets the user pause,
 * resume, queue and delete them. loadDownloads fills downloadingList, which is the same list the
 * adapter binds. Each row action first sets the row's pause flag (0 shown as downloading, 1 as
 * paused, 2 as waiting) and then forwards the call to DownloadManager. In edit mode, checked rows
 * collect their cids in selectedIds, and deleteSelected uses that set to stop those downloads and
 * remove their files and rows. progressPoller, posted on the activity's handler across the
 * lifecycle, copies progress into the matching row, and a DownloadEntry event with index 2 drops a
 * row and starts the next waiting one.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.Download;
import com.velbeno.alpha.ningxia.model.DownloadingDO;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.state.DownloadEntry;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.PullRecyclerView;
import com.velbeno.alpha.ningxia.utils.DbHelper;
import com.velbeno.alpha.ningxia.utils.DownloadManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * Rows are matched to DownloadManager downloads by cid, which is compared with Download.getId().
 */
public class DownLoadingActivity extends RootActivity implements View.OnClickListener {

    @ViewInject(R.id.topView)
    TopView topView;
    @ViewInject(R.id.pullrecyclerview)
    PullRecyclerView pullRecyclerView;

    @ViewInject(R.id.top_layout)
    LinearLayout topLayout;
    @ViewInject(R.id.bottom_layout)
    LinearLayout bottomLayout;

    @ViewInject(R.id.all_start_text)
    TextView allStartText;
    @ViewInject(R.id.all_pause_text)
    TextView allPauseText;

    @ViewInject(R.id.tv_all)
    TextView selectAllText;
    @ViewInject(R.id.tv_del)
    TextView deleteText;

    private DbUtils dbUtils;
    /**
     * This list is handed to the adapter in createAdapter, so it is cleared and refilled in place,
     * never replaced. The pause, resume and queue helpers and the poller change its items
     * directly.
     */
    private List<DownloadingDO> downloadingList = new ArrayList<>();
    /**
     * Holds the cids of checked rows. The select-all label and toggle depend on comparing this
     * set's size with the list's size.
     */
    private Set<String> selectedIds = new HashSet<>();
    /**
     * Read by onBindItem to show or hide each row's checkbox. Only setEditMode changes it.
     */
    private boolean inEditMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloading);
        // ViewUtils.inject fills the @ViewInject fields from the layout. It must therefore come
        // after setContentView and before initViews uses those fields.
        ViewUtils.inject(this);
        dbUtils = DbHelper.getDb(this);

        initViews();
    }

    @Override
    protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getId() {
        return 16;
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(progressPoller);
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        if (handler != null) {
            handler.removeCallbacks(progressPoller);
        }

        super.onStop();
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            handler.removeCallbacks(progressPoller);
        }

        super.onPause();
    }

    @Override
    protected void onRestart() {
        handler.postDelayed(progressPoller, 1000);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null) {
            // removeCallbacks drops any poller that is already pending, so this post does not
            // queue a second copy next to it.
            handler.removeCallbacks(progressPoller);
            handler.postDelayed(progressPoller, 1000);
        }
    }

    @Override
    protected void onStart() {
        // Polling first runs one second after start. onPause, onStop and onDestroy remove it.
        handler.postDelayed(progressPoller, 1000);
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        reportPage(getResources().getResourceName(v.getId()));

        switch (v.getId()) {
            case R.id.tv_all:
                // Select-all acts as a toggle. If not every row is checked, all cids are selected;
                // if every row is checked, the set is cleared. Example: 1 of 3 checked selects all
                // 3, and 3 of 3 checked clears to 0.
                if (selectedIds.size() != downloadingList.size()) {
                    selectedIds.clear();
                    for (DownloadingDO ddo : downloadingList) {
                        selectedIds.add(ddo.cid);
                    }
                } else {
                    selectedIds.clear();
                }
                updateSelectAllButton();
                // All rows are rebound because any checkbox may have changed.
                pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                break;
            case R.id.tv_del:
                deleteSelected();
                break;
            case R.id.all_start_text:
                startAllDownloads();
                break;
            case R.id.all_pause_text:
                pauseAllDownloads();
                break;
            default:
                break;
        }

    }

    private void updateSelectAllButton() {
        // An empty list with an empty selection also counts as all selected, so the label then
        // shows the deselect-all text.
        if (selectedIds.size() == downloadingList.size()) {
            selectAllText.setBackgroundResource(R.color.text_FF9800);
            selectAllText.setText("全不选");
        } else {
            selectAllText.setBackgroundResource(R.color.text_9e9e9e);
            selectAllText.setText("全选");
        }
    }

    private void initViews() {
        topView.setCenterText("离线下载");
        // The left action closes the page. The right icon enters edit mode and the right text
        // leaves it, and each rebinds every row so the checkboxes appear or hide.
        topView.setLeftClickListener(new TopView.LeftClickListener() {
            @Override
            public void onClick(View v) {
                PanelManager.getInstance().closePage(null);
            }
        });
        topView.setRightResources(R.drawable.ico_dele);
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

        allStartText.setOnClickListener(this);
        allPauseText.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        pullRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        pullRecyclerView.setRecyclerViewAdapter(createAdapter());
        pullRecyclerView.setOnRequestRefresh(new PullRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDownloads();
            }
        });
        // Rows come from loadDownloads, which is set above as the refresh handler, once this
        // refresh starts.
        pullRecyclerView.startRefresh();
    }

    private void setEditMode(boolean editMode) {
        // With no rows nothing changes, so edit mode cannot be entered on an empty list. Both
        // branches clear the selection, so entering or leaving edit mode starts with no rows
        // checked.
        if (!downloadingList.isEmpty()) {
            if (editMode) {
                inEditMode = true;
                topView.setRightVisibility(View.GONE);
                topView.setRightTextVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.setAnimation(android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in));
                if (!selectedIds.isEmpty()) {
                    selectedIds.clear();
                }
            } else {
                inEditMode = false;
                topView.setRightVisibility(View.VISIBLE);
                topView.setRightTextVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                bottomLayout.setAnimation(android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out));

                if (!selectedIds.isEmpty()) {
                    selectedIds.clear();
                }
            }
            updateSelectAllButton();
        }
    }

    private void loadDownloads() {
        try {
            // The list is cleared first, so a failing query leaves it empty and the finally block
            // shows the empty view.
            downloadingList.clear();
            // Rows whose process value equals the completion text are left out.
            List<DownloadingDO> temp = dbUtils.findAll(Selector.from(DownloadingDO.class).where("process", "!=", "下载已完成"));
            if (temp != null && temp.size() > 0) {
                // The query's order is reversed, so the last row it returns is shown first.
                Collections.reverse(temp);
                downloadingList.addAll(temp);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            // This runs in the finally block, so a DbException also ends on the empty screen.
            if (downloadingList.isEmpty()) {
                pullRecyclerView.showEmptyView(R.drawable.ico_down_empty, "在视频播放页面,点击下载按钮\n\n不联网也可以观看");
                setEmptyState(true);
            } else {
                setEmptyState(false);
                // Leaving edit mode after each reload also clears any selection made before the
                // refresh.
                setEditMode(false);
                pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                pullRecyclerView.refreshComplete();
            }
        }
    }

    private void setEmptyState(boolean isShow) {
        // With no rows, both top-view actions, the top bar and the bottom edit bar are hidden.
        // Otherwise the delete icon and the top bar show while the edit-mode controls stay hidden.
        if (isShow) {
            topView.setRightVisibility(View.GONE);
            topView.setRightTextVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
        } else {
            topView.setRightVisibility(View.VISIBLE);
            topView.setRightTextVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private BaseRecyclerViewAdapter createAdapter() {
        // The adapter binds downloadingList itself, so a row's position is its index in that list;
        // the click listener and the poller both rely on this.
        BaseRecyclerViewAdapter localSelectAdapter = new BaseRecyclerViewAdapter<DownloadingDO>(downloadingList, createItemClickListener(), R.layout.item_downloading) {
            @Override
            public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {

                DownloadingDO item = dataList.get(position);
                ImageView checkImage = (ImageView) holder.getView(R.id.item_check);
                SimpleDraweeView iconImage = (SimpleDraweeView) holder.getView(R.id.item_img);
                ImageView pauseImage = (ImageView) holder.getView(R.id.local_more_item_pause);
                TextView nameText = (TextView) holder.getView(R.id.tv_title);
                TextView percentText = (TextView) holder.getView(R.id.tv_per);
                TextView stateText = (TextView) holder.getView(R.id.tv_state);
                ProgressBar progressBar = (ProgressBar) holder.getView(R.id.size_progress);
                checkImage.setVisibility(inEditMode ? View.VISIBLE : View.GONE);

                if (selectedIds.contains(item.cid)) {
                    checkImage.setImageResource(R.drawable.ico_check);
                } else {
                    checkImage.setImageResource(R.drawable.ico_uncheck);
                }
                if (!TextUtils.isEmpty(item.pic)) {
                    iconImage.setImageURI(Uri.parse(item.pic));
                }
                nameText.setText(item.name);

                // The pause value picks the label and icon. 0 shows downloading with the pause
                // icon, 1 shows paused, and any other value (2 from queueDownload) shows waiting;
                // the last two share the downloading_processing icon.
                if (item.pause == 0) {
                    stateText.setText("正在下载");
                    pauseImage.setImageResource(R.drawable.downloading_pause);
                } else if (item.pause == 1) {
                    stateText.setText("暂停下载");
                    pauseImage.setImageResource(R.drawable.downloading_processing);
                } else {
                    stateText.setText("等待下载");
                    pauseImage.setImageResource(R.drawable.downloading_processing);
                }
                // Example: curr 512 of size 2048 gives 25%. When size is 0, 0% is shown.
                percentText.setText((item.size > 0 ? (int) (item.curr * 100.0 / item.size) : 0) + "%"); // 显示进度百分比
                // The int cast truncates, so 2047 of 2048 bytes shows 99 rather than 100.
                progressBar.setProgress(item.size > 0 ? (int) (item.curr * 100.0 / item.size) : 0); // 更新进度条的进度

                // These two ids are the ones the item click listener below switches on.
                ArrayList<Integer> bindIds = new ArrayList<>();
                bindIds.add(R.id.item_check);
                bindIds.add(R.id.item_img);
                return bindIds;
            }
        };
        return localSelectAdapter;
    }

    private BaseRecyclerViewAdapter.OnItemClickListener<DownloadingDO> createItemClickListener() {
        return new BaseRecyclerViewAdapter.OnItemClickListener<DownloadingDO>() {
            @Override
            public void onItemClick(View v, int position, DownloadingDO value) {
                switch (v.getId()) {
                    case R.id.item_check:
                        // Toggles this row's cid and rebinds only this row. The select-all label
                        // is refreshed because the count may now equal the list size.
                        if (selectedIds.contains(value.cid)) {
                            selectedIds.remove(value.cid);
                        } else {
                            selectedIds.add(value.cid);
                        }
                        updateSelectAllButton();
                        pullRecyclerView.getBaseRecyclerViewAdapter().notifyItemChanged(position);
                        break;
                    case R.id.item_img:
                        // Pausing the running row passes the slot to the first row marked waiting
                        // (pause 2), in list order. When such a row exists, two rows change, so
                        // the whole list is rebound.
                        if (value.pause == 0) {
                            pauseDownload(value.cid);
                            String tempId = "";
                            for (DownloadingDO ddo : downloadingList) {
                                if (ddo.pause == 2) {
                                    tempId = ddo.cid;
                                    break;
                                }
                            }
                            if (!TextUtils.isEmpty(tempId)) {
                                resumeDownload(tempId);
                                pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                            } else {
                                pullRecyclerView.getBaseRecyclerViewAdapter().notifyItemChanged(position);
                            }

                        } else if (value.pause == 1) {
                            // A paused row resumes at once only when
                            // DownloadManager.getFirstWaiting() returns null. Otherwise it is
                            // marked waiting.
                            if (DownloadManager.getFirstWaiting() == null) {
                                resumeDownload(value.cid);
                                pullRecyclerView.getBaseRecyclerViewAdapter().notifyItemChanged(position);
                            } else {
                                queueDownload(value.cid);
                                pullRecyclerView.getBaseRecyclerViewAdapter().notifyItemChanged(position);
                            }

                        } else {
                            // A waiting row goes back to paused when tapped.
                            pauseDownload(value.cid);
                            pullRecyclerView.getBaseRecyclerViewAdapter().notifyItemChanged(position);
                        }
                        break;
                }
            }
        };
    }

    private void startAllDownloads() {
        // Only paused rows are touched. Example: with three paused rows and getFirstWaiting()
        // null, the first is resumed (pause 0) and the other two are queued (pause 2). If
        // getFirstWaiting() is not null, all three are queued.
        boolean noDownload= DownloadManager.getFirstWaiting() == null;
        for (int i = 0; i < downloadingList.size(); i++) {
            if (downloadingList.get(i).pause == 1) {
                if(noDownload){
                    resumeDownload(downloadingList.get(i).cid);
                    noDownload=false;
                }else{
                    queueDownload(downloadingList.get(i).cid);
                }
            }
        }
        pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
    }

    private void pauseAllDownloads() {
        for (int i = 0; i < downloadingList.size(); i++) {
            // Every row that is not already paused, whether running or waiting, is paused, so none
            // stays queued to start later.
            if (downloadingList.get(i).pause != 1) {
                pauseDownload(downloadingList.get(i).cid);
            }
        }
        pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
    }

    /**
     * Sets the pause flag on the first row whose cid matches, then forwards the call to
     * DownloadManager. If no row matches, only the manager call happens.
     */
    private void pauseDownload(String cid) {
        for (DownloadingDO ddo : downloadingList) {
            if (ddo.cid.equals(cid)) {
                ddo.pause = 1;
                break;
            }
        }
        DownloadManager.pauseById(cid);
    }

    /**
     * Same pattern as pauseDownload, marking the row waiting (2) before DownloadManager.waitById.
     */
    private void queueDownload(String cid) {
        for (DownloadingDO ddo : downloadingList) {
            if (ddo.cid.equals(cid)) {
                ddo.pause = 2;
                break;
            }
        }
        DownloadManager.waitById(cid);
    }

    /**
     * Same pattern, marking the row running (0) before DownloadManager.resumeById.
     */
    private void resumeDownload(String cid) {
        for (DownloadingDO ddo : downloadingList) {
            if (ddo.cid.equals(cid)) {
                ddo.pause = 0;
                break;
            }
        }
        DownloadManager.resumeById(cid);
    }

    private void deleteSelected() {
        // Polling stops before the list is edited and is posted again once the edit is done.
        if (handler != null) {
            handler.removeCallbacks(progressPoller);
        }
        // Nothing is deleted unless both the list and the selection are non-empty, but the poller
        // is still posted again at the end.
        if (downloadingList != null && downloadingList.size() > 0 && selectedIds.size() > 0) {
            List<DownloadingDO> removeList = new ArrayList<>();
            // Index i is checked again after each removal, because removing shifts the next row
            // into that index, and j-- keeps the inner loop going as selectedIds shrinks. Example:
            // with list [A,B,C] and A and B selected, A is removed at index 0 and B moves into
            // index 0. B is removed on the next pass, the selection is then empty, and the loops
            // end with only C left.
            for (int i = 0; i < downloadingList.size(); i++) {
                for (int j = 0; j < selectedIds.size(); j++) {
                    // The size check keeps i in range after removals have shortened the list.
                    if (i < downloadingList.size() && selectedIds.contains(downloadingList.get(i).cid)) {
                        removeList.add(downloadingList.get(i));

                        // Only downloads whose id is still in selectedIds are stopped and
                        // removed, and z steps back so the entry after a removed one is not
                        // skipped.
                        for (int z = 0; z < DownloadManager.downloadList.size(); z++) {
                            // At the first matched row, selectedIds still holds every selected
                            // cid, so that first pass already stops all selected downloads and
                            // later passes find none left.
                            if (selectedIds.contains(DownloadManager.downloadList.get(z).getId())) {
                                DownloadManager.downloadList.get(z).stopDownloading();
                                DownloadManager.downloadList.remove(z);
                                z--;
                            }
                        }
                        selectedIds.remove(downloadingList.get(i).cid);
                        j--;
                        downloadingList.remove(i);
                    }
                }
            }
            try {

                // For each removed row, the stored row's localUrl is used when the database still
                // has that row, and the row is deleted too; otherwise the in-memory localUrl is
                // used. A sibling file named localUrl plus .m3u8 is removed in both cases. A
                // DbException ends this loop, so later rows keep their files and records.
                for (int i = 0; i < removeList.size(); i++) {
                    DownloadingDO src = (DownloadingDO) dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", removeList.get(i).getCid()));

                    if (src != null) {
                        DownloadManager.deleteRecursive(new File(src.localUrl));
                        File m3u8File = new File(src.localUrl + ".m3u8");
                        if (m3u8File.exists()){
                            m3u8File.delete();
                        }
                        dbUtils.delete(src);
                    } else {
                        DownloadManager.deleteRecursive(new File(removeList.get(i).localUrl));
                        File m3u8File = new File(removeList.get(i).localUrl + ".m3u8");
                        if (m3u8File.exists()){
                            m3u8File.delete();
                        }
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

            if (!downloadingList.isEmpty()) {
                pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
            } else {
                pullRecyclerView.showEmptyView(R.drawable.ico_down_empty, "在视频播放页面,点击下载按钮\n\n不联网也可以观看");
                setEmptyState(true);
            }
            // Posted only when a deletion ran, with index 3 and no download attached.
            EventBus.getDefault().post(new DownloadEntry(3, null));
        }
        // Polling resumes whether or not anything was deleted.
        if (handler != null) {
            handler.postDelayed(progressPoller, 1000);
        }
    }

    // Refreshes the progress of the running download every two seconds
    Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            try {
                // Only the download returned by getFirstWaiting() has its progress copied. Just
                // its matching row is updated and rebound, and the row's size stays as stored.
                Download download = DownloadManager.getFirstWaiting();
                if (download != null) {
                    for (int i = 0; i < downloadingList.size(); i++) {
                        if (downloadingList.get(i).cid.equals(download.getId())) {
                            downloadingList.get(i).setCurr(download.getmCurr());
                            pullRecyclerView.getBaseRecyclerViewAdapter().notifyItemChanged(i);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Every exception is caught so the reschedule below still runs. The poller keeps
                // reposting itself until a lifecycle hook or deleteSelected removes it.
                e.printStackTrace();
            }
            handler.postDelayed(this, 2000);
        }
    };

    /**
     * EventBus delivers this on the main thread, so the list and adapter can be changed directly.
     * Only index 2 is handled: the row for the event's download is removed, the first row marked
     * waiting (pause 2) is resumed, and then either the list or the empty view is shown.
     */
    public void onEventMainThread(DownloadEntry downloadEntry) {
        switch (downloadEntry.index) {
            case 2:
                for (int i = 0; i < downloadingList.size(); i++) {
                    if (downloadingList.get(i).cid.equals(downloadEntry.download.getId())) {
                        downloadingList.remove(i);
                        i--;
                        break;
                    }
                }
                String tempId = "";
                for (DownloadingDO ddo : downloadingList) {
                    if (ddo.pause == 2) {
                        tempId = ddo.cid;
                        break;
                    }
                }
                if (!TextUtils.isEmpty(tempId)) {
                    resumeDownload(tempId);
                }
                if (!downloadingList.isEmpty()) {
                    pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                } else {
                    pullRecyclerView.showEmptyView(R.drawable.ico_down_empty, "在视频播放页面,点击下载按钮\n\n不联网也可以观看");
                    setEmptyState(true);
                }
                break;
        }
    }

    @Override
    protected void showNetTip() {
        super.showNetTip();
        // After the base handling, a Wifi label shows a toast asking the user to switch to a 3G/4G
        // network and pauses every download that is not already paused.
        if (netTypeLabel.equals("Wifi")) {
            Toast.makeText(ActivityMain.currentInstance, "本产品仅针对3G/4G用户开放，请切换网络后进行下载。", Toast.LENGTH_SHORT).show();
            pauseAllDownloads();
        }
    }

}
