/*
 * Lists the finished downloads of one parent, whose pcid arrives in the launching intent's extras
 * under "pid". Pull-to-refresh reloads them from the database into downloadedList, which the
 * adapter renders directly. Tapping a row opens page 4 with the row's local playlist path, and
 * this page stays open afterwards.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.model.DownloadingDO;
import com.velbeno.alpha.ningxia.model.enums.PlayFrom;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.PullRecyclerView;
import com.velbeno.alpha.ningxia.utils.DbHelper;
import com.velbeno.alpha.ningxia.utils.FileSizeUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownLoadedActivity extends RootActivity {
	@ViewInject(R.id.topView)
	TopView topView;
	@ViewInject(R.id.pullrecyclerview)
	PullRecyclerView recyclerView;
	private DbUtils dbUtils;
	/**
	 * Shared with the adapter and refilled in place on each load.
	 */
	private List<DownloadingDO> downloadedList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloaded);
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
		return 17;
	}
	
	private void initViews() {
		topView.setCenterText("离线下载");
		topView.setLeftClickListener(new TopView.LeftClickListener() {
			@Override
			public void onClick(View view) {
				PanelManager.getInstance().closePage(null);
			}
		});
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setRecyclerViewAdapter(createAdapter());
		recyclerView.setOnRequestRefresh(new PullRecyclerView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				DownLoadedActivity.this.loadDownloads();
			}
		});
		recyclerView.startRefresh();
	}

	// Loads the finished downloads that belong to the parent id passed as "pid".
	private void loadDownloads() {
		Bundle mbundle = getIntent().getExtras();
		// Without extras nothing is loaded, and neither the list nor the empty view is updated.
		if (mbundle != null) {
			String pid = mbundle.getString("pid");
			try {
				downloadedList.clear();
				WhereBuilder myCondition = WhereBuilder.b("process", "==", "下载已完成");
				// The query already filters by pcid. The loop below still re-checks pid against
				// each row before adding it.
				myCondition.and("pcid", "==", pid);
				List<DownloadingDO> result = dbUtils.findAll(Selector.from(DownloadingDO.class).where(myCondition));
				Collections.reverse(result);
				for (DownloadingDO download: result) {
					if (pid.equals(download.pcid)) {
						downloadedList.add(download);
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			} finally {
				// A non-empty result ends the refresh. An empty result, or a failed query, shows
				// the empty view instead.
				if (!downloadedList.isEmpty()) {
					recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
					recyclerView.refreshComplete();
				} else {
					recyclerView.showEmptyView(R.drawable.ico_down_empty, "在视频播放页面,点击下载按钮\n\n不联网也可以观看");
				}
			}
		}
	}
	
	private BaseRecyclerViewAdapter createAdapter() {
		return new BaseRecyclerViewAdapter<DownloadingDO>(downloadedList, createItemClickListener(), R.layout.item_download) {
			@Override
			public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
				final DownloadingDO download = dataList.get(position);
				SimpleDraweeView img = (SimpleDraweeView) holder.getView(R.id.img_ico);
				TextView title = (TextView) holder.getView(R.id.tv_name);
				TextView time = (TextView) holder.getView(R.id.tv_time);
				if (!TextUtils.isEmpty(download.pic))
					img.setImageURI(Uri.parse(download.pic));
				title.setText(download.name);
				// The size text comes from FileSizeUtils applied to the path localUrl plus
				// ".m3u8".
				time.setText(FileSizeUtils.getFileSize(download.getLocalUrl() + ".m3u8"));
				final ArrayList<Integer> list = new ArrayList<Integer>();
				// Only root_layout is returned, matching the listener, which treats every click as
				// a request to play the row.
				list.add(R.id.root_layout);
				return list;
			}
		};
	}
	
	private BaseRecyclerViewAdapter.OnItemClickListener<DownloadingDO> createItemClickListener() {
		return new BaseRecyclerViewAdapter.OnItemClickListener<DownloadingDO>() {
			@Override
			public void onItemClick(View paramView, int paramInt, DownloadingDO downloading) {
				// Plays from localUrl plus ".m3u8" with PlayFrom.Load. Unlike a single-video tap
				// on the grouped page, this does not finish the activity.
				Bundle loadparmas = new Bundle();
				loadparmas.putString("loadPath", downloading.localUrl + ".m3u8");
				loadparmas.putInt("from", PlayFrom.Load.value());
				PanelManager.getInstance().openPage(4, loadparmas);
			}
		};
	}
}
