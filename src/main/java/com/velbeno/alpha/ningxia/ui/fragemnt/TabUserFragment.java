/*
 * Builds the account tab: a header that switches between a login prompt and the signed-in user, a
 * set of fixed navigation rows, and three horizontal strips for downloads, history and favourites.
 * Completed downloads come from the local database, capped at ten. Play history and favourites
 * come from two paged server requests whose replies return through handleMessage under codes 5007
 * and 5003. Bus events either redraw the header or set refresh flags, and flagged lists reload the
 * next time the tab is shown while signed in. The three list fields are shared with their
 * adapters, so they are only ever cleared and refilled in place.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.CollectDO;
import com.velbeno.alpha.ningxia.model.DownloadingDO;
import com.velbeno.alpha.ningxia.model.PlayHistoryDO;
import com.velbeno.alpha.ningxia.model.enums.PlayFrom;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.state.BoolHolder;
import com.velbeno.alpha.ningxia.state.DownloadEntry;
import com.velbeno.alpha.ningxia.state.Filler;
import com.velbeno.alpha.ningxia.state.FlagState;
import com.velbeno.alpha.ningxia.state.IntHolder;
import com.velbeno.alpha.ningxia.state.Sentinel;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.ningxia.utils.DbHelper;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.userCenter.UCJsonObjListResponse;
import com.nornezo.sdk.models.userCenter.Verification;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;
import shared.local.data.AppConfig;

/**
 * "My" tab: the sign-in header, recent offline downloads, play history and favourites.
 * AppState.notLoggedIn is read throughout as the signed-out flag: true shows the login prompt,
 * false shows the user's lists.
 */
public class TabUserFragment extends BaseFragment {
	@ViewInject(R.id.topView)
	TopView topView;
	
	@ViewInject(R.id.img_user)
	ImageView userImage;
	
	@ViewInject(R.id.tv_user)
	TextView userNameText;
	
	@ViewInject(R.id.layout_login)
	LinearLayout loginLayout;
	
	@ViewInject(R.id.tv_logout)
	TextView logoutText;
	
	@ViewInject(R.id.tv_my_order)
	TextView orderText;
	
	@ViewInject(R.id.layout_order)
	RelativeLayout orderLayout;
	
	@ViewInject(R.id.layout_down)
	RelativeLayout downloadLayout;
	
	@ViewInject(R.id.down_listview)
	RecyclerView downloadListView;
	/**
	 * Created by setupDownloadList over downloadList on the first non-empty load, and null until
	 * then.
	 */
	private BaseRecyclerViewAdapter<DownloadingDO> downloadAdapter;

	@ViewInject(R.id.layout_history)
	RelativeLayout historyLayout;
	
	@ViewInject(R.id.history_listview)
	RecyclerView historyListView;
	private BaseRecyclerViewAdapter<PlayHistoryDO> historyAdapter;
	
	@ViewInject(R.id.layout_fav)
	RelativeLayout favLayout;
	
	@ViewInject(R.id.fav_listview)
	RecyclerView favListView;
	private BaseRecyclerViewAdapter<CollectDO> collectAdapter;
	
	@ViewInject(R.id.layout_boooing)
	RelativeLayout bookingLayout;
	
	@ViewInject(R.id.boooing_listview)
	RecyclerView bookingListView;
	
	@ViewInject(R.id.layout_set)
	RelativeLayout settingLayout;
	
	@ViewInject(R.id.layout_about)
	RelativeLayout aboutLayout;
	
	@ViewInject(R.id.tv_ver)
	TextView versionText;
	
	/**
	 * Each adapter is built over one of these list objects and its onBindItem reads the same
	 * field, so the lists must be changed in place rather than replaced.
	 */
	private List<DownloadingDO> downloadList = new ArrayList<DownloadingDO>();
	private List<CollectDO> collectList = new ArrayList<CollectDO>();
	private List<PlayHistoryDO> historyList = new ArrayList<PlayHistoryDO>();
	
	private DbUtils dbUtils;
	/**
	 * Bus events set these while the tab may be hidden, and onHiddenChanged consumes them by
	 * resetting each one and reloading its list.
	 */
	private boolean needsDownloadRefresh = false;
	private boolean needsHistoryRefresh  = false;
	private boolean needsCollectRefresh  = false;
	
	private int index=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab_user, null);
		// Injection fills the @ViewInject fields, and every later method assumes it has already
		// run.
		ViewUtils.inject(this, view);
		// The database handle is fetched here because initView, run later from onActivityCreated,
		// already reaches loadDownloadList through refreshLoginView.
		dbUtils = DbHelper.getDb(getActivity());
		return view;
	} 

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resume goes through the same path as un-hiding, so pending refresh flags are also
		// applied when the fragment resumes.
		onHiddenChanged(false);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Nothing reloads while the tab is hidden or signed out, and those flags stay set until it
		// is shown signed in. Each flag is cleared before its reload starts.
		if(!hidden && !AppState.notLoggedIn){
			if(needsDownloadRefresh) {
				// 刷新下载列表
				needsDownloadRefresh = false;
				loadDownloadList();
			}
			if(needsHistoryRefresh) {
				// 刷新播放列表
				needsHistoryRefresh = false;
				requestHistoryList();
			}
			if(needsCollectRefresh) {
				// 刷新收藏列表
				needsCollectRefresh = false;
				requestCollectionList();
			}
		}
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		// The base handler's result gates both cases: when it returns false, neither reply is
		// handled. This method returns false either way.
		boolean b = super.handleMessage(msg);

		if (b)
		switch (msg.what) {
			// Reply to requestCollectionList, which sends its request with the same code.
			case 5003: {
				// 收藏记录
				// Any other result code leaves the list and the row unchanged.
				switch(ResponseResult.fromValue(msg.arg1)) {
					case NOTNEWWORK:
					// On failure the favourites already shown are kept, and the strip is hidden
					// only if the list is empty.
					case FAILURE:
						if (this.collectList.isEmpty())
							this.favListView.setVisibility(View.GONE);
						break;

					case SUCCESS:
						// The list is emptied before parsing, so an empty or unparsable reply ends
						// in the catch block with an empty list and a hidden strip.
						this.collectList.clear();
						try {
							List ucJsonObjList = BeanConverter.fromJson(msg.obj.toString(), UCJsonObjListResponse.class).getUCJsonObjList();
							if (ucJsonObjList.isEmpty()) {
								// Thrown only to reach the shared empty-result handling in the
								// catch block.
								throw new Exception("无收藏记录");
							}

							this.collectList.clear();
							// AppUtils turns the raw server objects into CollectDO rows, and
							// setupCollectList then builds or refreshes the adapter over them.
							this.collectList.addAll(AppUtils.toCollectList(ucJsonObjList));

							setupCollectList();
							this.favListView.setVisibility(View.VISIBLE);

						} catch (Exception e) {
							if (collectList.isEmpty())
								this.favListView.setVisibility(View.GONE);
						}
						break;
				}
				break;
			}

			// Reply to requestHistoryList, handled the same way as favourites but with
			// PlayHistoryDO rows.
			case 5007: {
				// 历史记录
				switch(ResponseResult.fromValue(msg.arg1)) {
					case NOTNEWWORK:
					case FAILURE:
						if (historyList.isEmpty())
							this.historyListView.setVisibility(View.GONE);
						break;

					case SUCCESS:
						historyList.clear();
						try {
							List ucJsonObjList = BeanConverter.fromJson(msg.obj.toString(), UCJsonObjListResponse.class).getUCJsonObjList();
							if (ucJsonObjList.isEmpty()) {
								throw new Exception("无播放记录");
							}

							this.historyList.clear();
							this.historyList.addAll(AppUtils.toPlayHistoryList(ucJsonObjList));

							setupHistoryList();
							this.historyListView.setVisibility(View.VISIBLE);

						} catch (Exception e) {
							if (historyList.isEmpty())
								this.historyListView.setVisibility(View.GONE);
						}
						break;
				}
				break;
			}
		}
		return false;
	}

	private void initView() {
		topView.setCenterText("我的");

		userImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the avatar opens page 5 only while signed out; when signed in, the tap
				// does nothing.
				if(AppState.notLoggedIn) {
					PanelManager.getInstance().openPage(5, null);
				}
			}
		});

		// 用户退出
		logoutText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores null for the first two fields and the phone number for the next three,
				// then clears the saved UserInfo string and the in-memory session fields.
				AppConfig.setUserInfo(null, null, AppState.userPhone,
						AppState.userPhone, AppState.userPhone, 2);
				PlayerPreferences.getInstance().putValue("UserInfo", "");
				AppState.notLoggedIn = true;
				AppState.userPhone = "";
				AppState.openId = "";
				// The Filler handler below runs refreshLoginView, which redraws the tab in its
				// signed-out form.
				EventBus.getDefault().post(new Filler());
			}
		});

		// 订单信息
		orderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManager.getInstance().openPage(8, null);
			}
		});

		// 离线下载
		downloadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManager.getInstance().openPage(15, null);
			}
		});

		// 播放历史
		historyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManager.getInstance().openPage(14, null);
			}
		});

		// 收藏夹
		favLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManager.getInstance().openPage(11, null);
			}
		});

		// 预约
		bookingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManager.getInstance().openPage(18, null);
			}
		});

		// 设置
		settingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManager.getInstance().openPage(9, null);
			}
		});

		// 关于
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManager.getInstance().openPage(10, null);
			}
		});

		// 版本
		versionText.setText("LIVE " + AppState.appVersionName);
		versionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Draws the header and loads the lists for the current sign-in state.
		refreshLoginView();
	}

	private void refreshLoginView() {
		// When signed out, only the downloads strip can show, since it comes from the local
		// database. History, favourites and bookings are hidden and no server request is made.
		if(AppState.notLoggedIn) {
			//未登录，显示登录引导
			userImage.setImageResource(R.drawable.ico_user_n);
			userNameText.setText("点击登录");
			userNameText.setTextColor(getResources().getColor(R.color.text_757575));

			loginLayout.setVisibility(View.GONE);
			orderLayout.setVisibility(View.GONE);
			downloadListView.setVisibility(View.VISIBLE); // 离线缓存
			historyListView.setVisibility(View.GONE);    // 历史
			favListView.setVisibility(View.GONE);       // 收藏
			bookingListView.setVisibility(View.GONE);

			loadDownloadList();
		} else {
			//已登录，显示用户信息
			userImage.setImageResource(R.drawable.ico_user_p);
			userNameText.setText("欢迎你," + AppState.userPhone);
			userNameText.setTextColor(getResources().getColor(R.color.text_FF9800));

			loginLayout.setVisibility(View.VISIBLE);
			// The order row appears only when a province name is set; an empty name hides it.
			if("".equals(AppState.provinceName)){
				orderLayout.setVisibility(View.GONE);
			} else {
				orderLayout.setVisibility(View.VISIBLE);
			}
			downloadListView.setVisibility(View.VISIBLE); // 离线缓存
			historyLayout.setVisibility(View.VISIBLE);
			historyListView.setVisibility(View.VISIBLE);    // 历史
			favLayout.setVisibility(View.VISIBLE);
			favListView.setVisibility(View.VISIBLE);       // 收藏
			bookingLayout.setVisibility(View.VISIBLE);
			bookingListView.setVisibility(View.VISIBLE);

			// Downloads load at once from the database, while history and favourites fill in later
			// when handleMessage receives their replies.
			loadDownloadList();
			requestHistoryList();
			requestCollectionList();
		}
		// Runs in both states, so every redraw resets the order label.
		setOrderText();
	}
	
	private void setOrderText(){
		orderText.setText("我的订购");
	}

	private void setupDownloadList() {
		// The first call sets up a horizontal layout manager and the adapter. Later calls only
		// notify, which works because downloadList is refilled in place.
		if (downloadAdapter == null) {
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			downloadListView.setLayoutManager(linearLayoutManager);
			downloadAdapter = new BaseRecyclerViewAdapter<DownloadingDO>(
					downloadList
					, createDownloadClickListener()
					, R.layout.item_collection_h) {

				@Override
				public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH viewHolder, int position) {
					DownloadingDO downloadItem = downloadList.get(position);
					SimpleDraweeView imgView = (SimpleDraweeView) viewHolder.getView(R.id.item_img);
					TextView name = (TextView) viewHolder.getView(R.id.item_title);

					// An empty pic leaves the image view untouched.
					if (!TextUtils.isEmpty(downloadItem.pic)) {
						imgView.setImageURI(Uri.parse(downloadItem.pic));
					}
					name.setText(downloadItem.name);

					// Only item_img is returned, and the collect and history listeners act only on
					// that id.
					ArrayList<Integer> RId = new ArrayList<Integer>();
					RId.add(R.id.item_img);

					return RId;
				}

			};
			downloadListView.setAdapter(downloadAdapter);
		} else {
			downloadAdapter.notifyDataSetChanged();
		}
	}

	private BaseRecyclerViewAdapter.OnItemClickListener<DownloadingDO> createDownloadClickListener() {
		return new BaseRecyclerViewAdapter.OnItemClickListener<DownloadingDO>() {
			@Override
			public void onItemClick(View view, int position, DownloadingDO item) {
				Bundle bundle = new Bundle();
				// Plays the local file: a localUrl of movie/ep1 gives the path movie/ep1.m3u8,
				// sent with PlayFrom.Load as the source.
				bundle.putString("loadPath", item.localUrl+".m3u8");
				bundle.putInt("from", PlayFrom.Load.value());
				PanelManager.getInstance().openPage(4, bundle);
			}
		};
	}

	private void loadDownloadList() {
		try{
			downloadList.clear();
			// Only rows whose process column holds the download-finished marker string are read.
			List<DownloadingDO> dbList = dbUtils.findAll(Selector.from(DownloadingDO.class)
					.where("process", "==", "下载已完成"));
			if(dbList != null && dbList.size() > 0){
				// The result is reversed and then cut to ten. With 13 rows, the last 10 in query
				// order are kept, with the last one first.
				Collections.reverse(dbList);
				if(dbList.size() > 10){
					downloadList.addAll(dbList.subList(0, 10));
				} else{
					downloadList.addAll(dbList);
				}
				downloadListView.setVisibility(View.VISIBLE);
				setupDownloadList();
			}else{
				// Having no completed downloads, or hitting a database error below, hides the
				// strip.
				downloadListView.setVisibility(View.GONE);
			}
		}catch(DbException e){
			e.printStackTrace();
			downloadListView.setVisibility(View.GONE);
		}
	}

	// 收藏列表
	private void setupCollectList() {
		// Uses the same lazy setup as setupDownloadList, over collectList.
		if (collectAdapter == null) {
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			favListView.setLayoutManager(linearLayoutManager);
			collectAdapter = new BaseRecyclerViewAdapter<CollectDO>(
					collectList
					, createCollectClickListener()
					, R.layout.item_collection_h) {

				@Override
				public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH viewHolder, int position) {
					CollectDO collectItem = collectList.get(position);
					SimpleDraweeView imgView = (SimpleDraweeView) viewHolder.getView(R.id.item_img);
					TextView name = (TextView) viewHolder.getView(R.id.item_title);

					if (!TextUtils.isEmpty(collectItem.pic)) {
						imgView.setImageURI(Uri.parse(collectItem.pic));
					}
					name.setText(collectItem.name);

					ArrayList<Integer> RId = new ArrayList<Integer>();
					RId.add(R.id.item_img);

					return RId;
				}
			};
			favListView.setAdapter(collectAdapter);
		} else {
			collectAdapter.notifyDataSetChanged();
		}
	}

	private BaseRecyclerViewAdapter.OnItemClickListener<CollectDO> createCollectClickListener() {
		return new BaseRecyclerViewAdapter.OnItemClickListener<CollectDO>() {
			@Override
			public void onItemClick(View view, int position, CollectDO item) {
				// Only a tap on the picture opens content; a tap on the title is ignored.
				switch (view.getId()) {
					case R.id.item_img:
						Bundle bundle = new Bundle();
						Content content = new Content();
						// cid is used when it equals parent_folder_code, and parent_folder_code
						// otherwise, so the code holds parent_folder_code's value either way.
						// folder_code goes into the content and also into parent_code, and the
						// episode is passed as a string.
						if(item.cid.equals(item.parent_folder_code)){
							content.code = item.cid;
						}else{
							content.code = item.parent_folder_code;
						}
						content.type = item.type;
						content.folder_code = item.folder_code;
						bundle.putString("parent_code", item.folder_code);
						bundle.putSerializable("content", content);
						bundle.putString("position", String.valueOf(item.episode));
						PanelManager.getInstance().openPage(4, bundle);
						break;
					case R.id.item_title:
						break;
				}
			}
		};
	}


	/**
	 *	收藏列表
	 */
	private void requestCollectionList() {
		// The verification is built from the session openId, and its timestamp also stamps the
		// page request for page 1 with ten items.
		Verification verification = AppUtils.buildVerification(AppState.openId);
		String reqMsg = RequestBuilder.buildCmdVerificationJson(
				"collectionList"
				,new Gson().toJson(verification)
				, RequestBuilder.requestPage(1, 10, verification.getTimestamp()));

		// The reply reaches this fragment's handler with what set to 5003, which handleMessage
		// matches. The call is also registered under that code with the base fragment.
		RequestCall call = OkHttpHelper.getInstance().postXml(
				this.getActivity()
				, this.handler
				, "http://user-center.example/user_content/http/Server.do"
				, reqMsg
				, 5003);
		this.addRequest(5003, call);
	}

	// 播放历史
	private void setupHistoryList() {
		// Uses the same lazy setup as setupDownloadList, over historyList.
		if (historyAdapter == null) {
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			historyListView.setLayoutManager(linearLayoutManager);
			historyAdapter = new BaseRecyclerViewAdapter<PlayHistoryDO>(
					historyList
					, createHistoryClickListener()
					, R.layout.item_collection_h) {

				@Override
				public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH viewHolder, int position) {
					PlayHistoryDO historyItem = historyList.get(position);
					SimpleDraweeView imgView = (SimpleDraweeView) viewHolder.getView(R.id.item_img);
					TextView name = (TextView) viewHolder.getView(R.id.item_title);

					if (!TextUtils.isEmpty(historyItem.pic)) {
						imgView.setImageURI(Uri.parse(historyItem.pic));
					}
					name.setText(historyItem.name);

					ArrayList<Integer> RId = new ArrayList<Integer>();
					RId.add(R.id.item_img);

					return RId;
				}
			};
			historyListView.setAdapter(historyAdapter);
		} else {
			historyAdapter.notifyDataSetChanged();
		}

	}

	private BaseRecyclerViewAdapter.OnItemClickListener<PlayHistoryDO> createHistoryClickListener() {
		return new BaseRecyclerViewAdapter.OnItemClickListener<PlayHistoryDO>() {
			@Override
			public void onItemClick(View view, int position, PlayHistoryDO item) {
				// Builds the same playback arguments as the favourites listener, taken from the
				// history row.
				switch (view.getId()) {
					case R.id.item_img:
						Bundle bundle = new Bundle();
						Content content = new Content();
						if (item.cid.equals(item.parent_folder_code)) {
							content.code = item.cid;
						} else {
							content.code = item.parent_folder_code;
						}
						content.type = item.type;
						content.folder_code = item.folder_code;
						bundle.putString("parent_code", item.folder_code);
						bundle.putSerializable("content", content);
						bundle.putString("position", String.valueOf(item.episode));
						PanelManager.getInstance().openPage(4, bundle);
						break;
					case R.id.item_title:
						break;
				}
			}
		};
	}

	private void requestHistoryList() {
		// Same request as requestCollectionList, but for historyList, with its reply tagged 5007.
		Verification verification = AppUtils.buildVerification(AppState.openId);
		String reqMsg = RequestBuilder.buildCmdVerificationJson(
				"historyList"
				,new Gson().toJson(verification)
				, RequestBuilder.requestPage(1, 10, verification.getTimestamp()));

		RequestCall call = OkHttpHelper.getInstance().postXml(
				this.getActivity()
				, this.handler
				, "http://user-center.example/user_content/http/Server.do"
				, reqMsg
				, 5007);
		this.addRequest(5007, call);
	}

	/* ***** 事件 ***** */
	
	public void onEventMainThread(Sentinel sentinel) {
		// Sentinel and Filler both redraw the header and reload the lists for the current sign-in
		// state.
		refreshLoginView();
	}
	
	public void onEventMainThread(Filler filler){
		refreshLoginView();
	}
	
	/**
	 * Marks favourites stale only when signed in, and the reload waits until the tab is next
	 * shown.
	 */
	public void onEventMainThread(FlagState flagState){
		// 收藏状态修改后置位
		if(!AppState.notLoggedIn)
		needsCollectRefresh = true;
	}
	
	/**
	 * Marks history stale only when signed in, and the reload waits until the tab is next shown.
	 */
	public void onEventMainThread(BoolHolder refreshUserPageUI){
		// 观看历史更新后置位
		if(!AppState.notLoggedIn)
		needsHistoryRefresh = true;
	}
	
	public void onEventMainThread(DownloadEntry downloadEntry){
		// 下载完成状态置位
		if(downloadEntry.index == 2) {
			needsDownloadRefresh = true;
		} else if(downloadEntry.index == 3){
			needsDownloadRefresh = true;
		}
	}
	
	/**
	 * Resets the order label when an order event arrives.
	 */
	public void onEventMainThread(IntHolder intHolder){
		// 订购
		setOrderText();
	}
}
