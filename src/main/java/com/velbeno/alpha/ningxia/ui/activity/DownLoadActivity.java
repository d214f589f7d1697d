/*
 * Shows finished offline downloads grouped by parent id, with a header above them that summarizes
 * the entries still in DownloadManager.downloadList. Pull-to-refresh calls loadDownloads, which
 * updates the header, queries the database and rebuilds the downloads list that the adapter
 * renders directly. A self-reposting runnable on the inherited handler refreshes only the header
 * while the page is visible. In edit mode the user toggles group cids in selectedCids. Deleting
 * stops matching active downloads, removes their files and database rows, and posts a
 * DownloadEntry with index 3.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.model.Download;
import com.velbeno.alpha.ningxia.model.DownloadDO;
import com.velbeno.alpha.ningxia.model.DownloadingDO;
import com.velbeno.alpha.ningxia.model.enums.PlayFrom;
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

public class DownLoadActivity extends RootActivity implements View.OnClickListener {
	@ViewInject(R.id.topView)
	TopView topView;
	@ViewInject(R.id.pullrecyclerview)
	PullRecyclerView recyclerView;
	
	@ViewInject(R.id.top_layout)
	LinearLayout topLayout;
	@ViewInject(R.id.tv_cache_size)
	TextView cacheSizeText;
	@ViewInject(R.id.tv_cache)
	TextView cacheText;
	@ViewInject(R.id.tv_cache_title)
	TextView cacheTitleText;
	@ViewInject(R.id.cache_progress)
	ProgressBar cacheProgress;
	@ViewInject(R.id.tv_cache_per)
	TextView cachePercentText;
	
	@ViewInject(R.id.bottom_layout)
	LinearLayout bottomLayout;
	@ViewInject(R.id.tv_all)
	TextView allButton;
	@ViewInject(R.id.tv_del)
	TextView deleteButton;

	private DbUtils dbUtils;
	/**
	 * Backing list shared with the adapter. It is cleared and refilled in place and never
	 * reassigned, so the adapter always holds the same list object.
	 */
	private List<DownloadDO> downloads = new ArrayList<>();
	/**
	 * Holds the cid of each selected group. rebuildGroups gives a group the cid of its first
	 * member, so selection works per group rather than per video.
	 */
	private Set<String> selectedCids = new HashSet<>();
	/**
	 * Read by the adapter on every bind to show or hide each row's check box.
	 */
	private boolean editMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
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
		return 15;
	}
	
	@Override
	protected void onDestroy() {
		// Removing the pending callback stops the self-reposting runnable from updating views
		// after the activity is gone.
		if (handler != null) {
			handler.removeCallbacks(refreshRunnable);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// startRefresh leads to onRefresh, which calls loadDownloads, so the list is reloaded
		// from the database on every resume.
		recyclerView.startRefresh();
		// removeCallbacks drops every pending post of the runnable, including the one queued in
		// onStart, so after resume only the post made here is pending.
		handler.removeCallbacks(refreshRunnable);
		handler.postDelayed(refreshRunnable, 1000L);
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (handler != null) 
			handler.removeCallbacks(refreshRunnable);
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		if (handler != null) 
			handler.removeCallbacks(refreshRunnable);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// onStart follows and posts again. The extra posts are dropped by the removeCallbacks in
		// onResume.
		handler.postDelayed(refreshRunnable, 1000L);
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
		handler.postDelayed(refreshRunnable, 1000L);
		super.onStart();
	}
	
	// Refreshes the caching status header every two seconds.
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Reposting before the update keeps the two-second loop alive even when
				// updateCacheStatus throws.
				handler.postDelayed(this, 2000L);
				updateCacheStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Every click is reported by the clicked view's resource name before it is handled.
		reportPage(getResources().getResourceName(v.getId()));
		switch (v.getId()) {
		case R.id.top_layout:
			PanelManager.getInstance().openPage(16, null);
			break;
		case R.id.tv_all:
			// Toggle. When not every group is selected, all group cids are selected; when every
			// group is, the selection is cleared. With three groups and one selected, a click
			// selects all three, and a second click clears them.
			if (selectedCids.size() != downloads.size()) {
				selectedCids.clear();
				for (DownloadDO doneCachingEntity : downloads) {
					selectedCids.add(doneCachingEntity.cid);
				}
			} else {
				selectedCids.clear();
			}
			updateSelectAllButton();
			recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
			break;
		case R.id.tv_del:
			deleteSelected();
			break;
		default:
			break;
		}
	}

	private void updateSelectAllButton() {
		// Only sizes are compared, so the orange clear-all label shows whenever the selection size
		// equals the group count, which includes no groups and no selection.
		if (selectedCids.size() == downloads.size()) {
			allButton.setBackgroundResource(R.color.text_FF9800);
			allButton.setText("全不选");
		} else {
			allButton.setBackgroundResource(R.color.text_9e9e9e);
			allButton.setText("全选");
		}
	}

	private void initViews() {
		topView.setCenterText("离线下载");
		topView.setLeftClickListener(new TopView.LeftClickListener() {
			@Override
			public void onClick(View view) {
				PanelManager.getInstance().closePage(null);
			}
		});
		// The right icon enters edit mode and the right text leaves it. setEditMode swaps which of
		// the two is visible.
		topView.setRightResources(R.drawable.ico_dele);
		topView.setRightClickListener(new TopView.RightClickListener() {
			@Override
			public void onClick(View view) {
				DownLoadActivity.this.setEditMode(true);
				DownLoadActivity.this.recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
			}
		});
		topView.setRightTextClickListener(new TopView.RightTextClickListener() {
			@Override
			public void onClick(View view) {
				DownLoadActivity.this.setEditMode(false);
				DownLoadActivity.this.recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
			}
		});
		allButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		topLayout.setOnClickListener(this);
		
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setRecyclerViewAdapter(createAdapter());
		recyclerView.setOnRequestRefresh(new PullRecyclerView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				DownLoadActivity.this.loadDownloads();
			}
		});
		// Triggers the first load. onResume triggers another.
		recyclerView.startRefresh();
	}

	/**
	 * Does nothing when there are no groups. Entering or leaving edit mode always clears the
	 * selection.
	 */
	private void setEditMode(boolean mode) {
		if (!downloads.isEmpty()) {
			if (mode) {
				editMode = true;
				topView.setRightVisibility(View.GONE);
				topView.setRightTextVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				bottomLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in));
				if (!selectedCids.isEmpty()) {
					selectedCids.clear();
				}
			} else {
				editMode = false;
				topView.setRightVisibility(View.VISIBLE);
				topView.setRightTextVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				bottomLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out));
				if (!selectedCids.isEmpty()) {
					selectedCids.clear();
				}
			}
			updateSelectAllButton();
		}
	}

	/**
	 * updateCacheStatus runs first so the header visibility checked in finally is current. The
	 * empty view appears only when there are no finished downloads and the header is hidden
	 * (View.GONE). Otherwise the list leaves edit mode and the refresh is completed.
	 */
	private void loadDownloads() {
		updateCacheStatus();
		try {
			downloads.clear();
			// Only rows whose process column equals the completed marker are listed. Reversing
			// flips the order findAll returned, before grouping.
			List<DownloadingDO> result = dbUtils.findAll(Selector.from(DownloadingDO.class).where("process", "==", "下载已完成"));
			if ((result != null) && (result.size() > 0)) {
				Collections.reverse(result);
				rebuildGroups(result);
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			if ((downloads.isEmpty()) && (topLayout.getVisibility() == View.GONE)) {
				recyclerView.showEmptyView(R.drawable.ico_down_empty, "在视频播放页面,点击下载按钮\n\n不联网也可以观看");
				showEmptyState(true);
			} else {
				showEmptyState(false);
				setEditMode(false);
				recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
				recyclerView.refreshComplete();
			}
		}
	}
	
	// Groups finished downloads by their parent cid; items without one form their own group.
	private void rebuildGroups(List<DownloadingDO> list) {
		// The list is rebuilt from scratch, so groups never keep members from an earlier load.
		downloads.clear();
		for (DownloadingDO download: list) {
			// An empty pcid makes a one-member group keyed by the item's own cid.
			if (TextUtils.isEmpty(download.pcid)) {
				DownloadDO group = new DownloadDO();
				group.cid = download.cid;
				group.pic = download.pic;
				group.pcid = download.pcid;
				group.name = download.name;
				group.list.add(download);
				group.setStorage();
				downloads.add(group);
			} else {
				DownloadDO group = null;
				// Linear search for an existing group with the same pcid, so the cost grows with
				// items times groups.
				for (DownloadDO d: downloads) {
					if (download.pcid.equals(d.pcid)) {
						group = d;
						break;
					}
				}
				// The first member seen fixes the group's cid, pic and name. Later members only
				// extend list and recompute storage through setStorage.
				if (group == null) {
					group = new DownloadDO();
					group.cid = download.cid;
					group.pic = download.pic;
					group.pcid = download.pcid;
					group.name = download.name;
					group.list.add(download);
					group.setStorage();
					downloads.add(group);
				} else {
					group.list.add(download);
					group.setStorage();
				}
			}
		}
		// The adapter is notified here and again in loadDownloads' finally block.
		recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
	}

	private void showEmptyState(boolean isEmpty) {
		// The empty state hides both top-bar actions, the bottom bar and the header. The non-empty
		// state shows only the edit icon and leaves the header's visibility to updateCacheStatus.
		if (isEmpty) {
			topView.setRightVisibility(View.GONE);
			topView.setRightTextVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
		} else {
			topView.setRightVisibility(View.VISIBLE);
			topView.setRightTextVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
	}

	private void updateCacheStatus() {
		// An empty download list hides the header. loadDownloads and deleteSelected check that
		// visibility to decide whether to show the empty view.
		if (DownloadManager.downloadList.size() == 0) {
			topLayout.setVisibility(View.GONE);
		} else {
			topLayout.setVisibility(View.VISIBLE);
			int count = 0;
			for (int i = 0; i < DownloadManager.downloadList.size(); i++) {
				// Entries with mPause equal to 1 are not counted. A count of zero switches the
				// header to the waiting state, showing the total entry count and the first paused
				// download.
				if (DownloadManager.downloadList.get(i).mPause != 1) {
					count++;
				}
			}
			if (count == 0) {
				cacheSizeText.setText(DownloadManager.downloadList.size() + "");
				cacheText.setText("等待缓存");
				Download download = DownloadManager.getFirstPaused();
				if (download != null) {
					try {
						DownloadingDO doneCachingEntity = (DownloadingDO) dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", download.getId()));
						if (doneCachingEntity != null) {
							cacheTitleText.setText(doneCachingEntity.getName());
							// Progress is curr over size as a truncated percentage: curr 30 and
							// size 120 give 25.0, shown as 25%. A size of zero or less yields 0
							// instead of dividing.
							double p = doneCachingEntity.size > 0 ? doneCachingEntity.curr * 100.0d / doneCachingEntity.size : 0;
							int progress = (int) p;
							cacheProgress.setProgress(progress);
							cachePercentText.setText(progress + "%");
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Otherwise the header shows the number of counted entries and the database row of
				// the first waiting download.
				cacheSizeText.setText(count + "");
				cacheText.setText("正在缓存");
				Download download = DownloadManager.getFirstWaiting();
				if (download != null) {
					try {
						DownloadingDO doneCachingEntity = (DownloadingDO) dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", download.getId()));
						if (doneCachingEntity != null) {
							cacheTitleText.setText(doneCachingEntity.getName());
							double p = doneCachingEntity.size > 0 ? doneCachingEntity.curr * 100.0d / doneCachingEntity.size : 0;
							int progress = (int) p;
							cacheProgress.setProgress(progress);
							cachePercentText.setText(progress + "%");
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private BaseRecyclerViewAdapter createAdapter() {
		return new BaseRecyclerViewAdapter<DownloadDO>(downloads, createItemClickListener(), R.layout.item_download) {
			@Override
			public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
				final DownloadDO download = dataList.get(position);
				ImageView img_check = (ImageView) holder.getView(R.id.item_check);
				SimpleDraweeView img = (SimpleDraweeView) holder.getView(R.id.img_ico);
				TextView title = (TextView) holder.getView(R.id.tv_name);
				TextView time = (TextView) holder.getView(R.id.tv_time);
				// Check-box visibility follows editMode and its image follows selectedCids, so a
				// notify is needed after either changes.
				img_check.setVisibility(editMode ? View.VISIBLE : View.GONE);
				if (selectedCids.contains(download.cid))
					img_check.setImageResource(R.drawable.ico_check);
				else
					img_check.setImageResource(R.drawable.ico_uncheck);
				if (!TextUtils.isEmpty(download.pic))
					img.setImageURI(Uri.parse(download.pic));
				title.setText(download.name);
				// Multi-video groups show a count plus storage; three members give "3个视频/"
				// followed by storage. A single video shows storage alone.
				if (download.list.size() > 1) {
					time.setText(download.list.size() + "个视频/" +  download.storage);
				} else {
					time.setText(download.storage);
				}
				// The returned ids are the two views the item click listener switches on.
				final ArrayList<Integer> list = new ArrayList<Integer>();
				list.add(R.id.item_check);
				list.add(R.id.root_layout);
				return list;
			}
		};
	}
	
	private BaseRecyclerViewAdapter.OnItemClickListener<DownloadDO> createItemClickListener() {
		return new BaseRecyclerViewAdapter.OnItemClickListener<DownloadDO>() {
			@Override
			public void onItemClick(View paramView, int paramInt, DownloadDO download) {
				switch (paramView.getId()) {
					case R.id.item_check:
						// Toggles one group, then refreshes only its row and the select-all
						// button.
						if (selectedCids.contains(download.cid)) {
							selectedCids.remove(download.cid);
						} else {
							selectedCids.add(download.cid);
						}
						updateSelectAllButton();
						recyclerView.getBaseRecyclerViewAdapter().notifyItemChanged(paramInt);
						break;
					case R.id.root_layout:
						// A multi-video group opens a list page with its pcid under "pid".
						// DownLoadedActivity, whose getId returns 17, reads that key. A single
						// video is played from its localUrl plus ".m3u8", and this page is
						// finished.
						if (download.list.size() > 1) {
							Bundle loadparmas = new Bundle();
							loadparmas.putString("pid", download.pcid);
							PanelManager.getInstance().openPage(17, loadparmas);
						} else {
							Bundle loadparmas = new Bundle();
							loadparmas.putString("loadPath", download.list.get(0).localUrl + ".m3u8");
							loadparmas.putInt("from", PlayFrom.Load.value());
							PanelManager.getInstance().openPage(4, loadparmas);
							finish();
						}
						break;
					default: break;
				}
			}
		};
	}
	
	private void deleteSelected() {
		// Does nothing except post the final event unless there are groups and a non-empty
		// selection.
		if (downloads != null && downloads.size() > 0 && selectedCids.size() > 0) {
			List<Object> deletecontent = new ArrayList<>();
			for (int i = 0; i < downloads.size(); i++) {
				for (int j = 0; j < selectedCids.size(); j++) {
					if (selectedCids.contains(downloads.get(i).cid)) {
						// Every member of a selected group is queued for file and row deletion.
						deletecontent.addAll(downloads.get(i).list);
						// Only selected downloads are stopped and removed. Decrementing x after a
						// removal re-checks the entry that shifted into index x.
						for (int x = 0; x < DownloadManager.downloadList.size(); x++) {
							if (selectedCids.contains(DownloadManager.downloadList.get(x).getId())) {
								DownloadManager.downloadList.get(x).stopDownloading();
								DownloadManager.downloadList.remove(x);
								x--;
							}
						}
						selectedCids.remove(downloads.get(i).cid);
						j--;
						downloads.remove(i);
					}
				}
			}
			try {
				for (int i = 0; i < deletecontent.size(); i++) {
					// Each member's row is looked up again by cid. A found row supplies the
					// localUrl to delete and is then removed from the database. When no row is
					// found, the files are still deleted using the in-memory localUrl.
					DownloadingDO dloadTask = (DownloadingDO) dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", ((DownloadingDO) deletecontent.get(i)).getCid()));
					if (dloadTask != null) {
						// Deletes what lies at localUrl and the sibling playlist file at localUrl
						// plus ".m3u8", which is the same path used for playback.
						DownloadManager.deleteRecursive(new File(dloadTask.localUrl));
						File paramo = new File(dloadTask.localUrl + ".m3u8");
						if (paramo.exists()) {
							paramo.delete();
						}
						dbUtils.delete(dloadTask);
					} else {
						DownloadManager.deleteRecursive(new File(((DownloadingDO) deletecontent.get(i)).localUrl));
						File paramo = new File(((DownloadingDO) deletecontent.get(i)).localUrl + ".m3u8");
						if (paramo.exists()) {
							paramo.delete();
						}
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			// If groups remain, the list just refreshes. If none are left, the empty view appears
			// only when the header is hidden; otherwise the page enters the empty state but keeps
			// the header showing active downloads.
			if (!downloads.isEmpty()) {
				recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
			} else if (topLayout.getVisibility() == View.GONE) {
				recyclerView.showEmptyView(R.drawable.ico_down_empty, "在视频播放页面,点击下载按钮\n\n不联网也可以观看");
				showEmptyState(true);
			} else {
				showEmptyState(true);
				topLayout.setVisibility(View.VISIBLE);
			}
		}
		// Posted whether or not anything was deleted. onEventMainThread here reloads only on index
		// 2, not on this index 3.
		EventBus.getDefault().post(new DownloadEntry(3, null));
	}
	
	/**
	 * EventBus delivers events on the main thread to methods named onEventMainThread. An entry
	 * with index 2 reloads the list through the refresh path.
	 */
	public void onEventMainThread(DownloadEntry entry) {
		if (entry.index == 2) {
			recyclerView.startRefresh();
		}
	}
}
