/*
 * Lists the episodes of one ContentDetail as download targets and starts their downloads.
 * Arguments from newInstance, or a later setSeriesData call, fill seriesItems and build the
 * adapter. Each episode's status comes from matching its code against the DownloadingDO rows
 * loaded from the database and against DownloadManager.downloadList. Tapping an episode, or
 * pressing the all button, hands a signed episode URL and the handler to
 * Download.parseStringFromUrl; a 9999 message with the parsed addresses then leads through
 * startDownload to createDownload. The all button also posts an identificationDownload request,
 * and its 5014 reply chooses between modifyDownload and addDownload. DownloadEntry events reload
 * or redraw the statuses.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.buriedpoint.api.MobclickAgent;
import com.google.gson.Gson;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.Download;
import com.velbeno.alpha.ningxia.model.DownloadingDO;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.state.DownloadEntry;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.sys.MyApplication;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.ningxia.utils.DbHelper;
import com.velbeno.alpha.ningxia.utils.DownloadManager;
import com.velbeno.alpha.ningxia.utils.StorageUtils;
import com.velbeno.alpha.ningxia.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.ContentDetail;
import com.nornezo.sdk.models.catalog.ImageFile;
import com.nornezo.sdk.models.catalog.MediaFile;
import com.nornezo.sdk.models.catalog.SeriesItem;
import com.nornezo.sdk.models.userCenter.UCCheakJsonObjResponse;
import com.nornezo.sdk.models.userCenter.UCJsonObj;
import com.nornezo.sdk.models.userCenter.Verification;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.util.BeanConverter;
import com.nornezo.sdk.util.NetworkUtil;
import signing.util.RequestSigner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下载剧集
 */
public class PlayDownLoadFragment extends BaseFragment implements Handler.Callback {

	/**
	 * These views are bound by ViewUtils.inject in onCreateView, so none of them can be used
	 * before that call.
	 */
	@ViewInject(R.id.listview) RecyclerView listView;
	@ViewInject(R.id.tv_size) TextView sizeText;
	@ViewInject(R.id.tv_all) TextView allButton;
	@ViewInject(R.id.tv_look) TextView lookButton;

	/**
	 * Holds the activity captured in onCreateView, which is used to open the database.
	 */
	protected Context context2;
	private BaseRecyclerViewAdapter<SeriesItem> adapter;
	private ContentDetail detail;

	/**
	 * Matched against SeriesItem.index, not the code, to mark the selected cell. The "curSeries"
	 * argument or setSeriesData replaces it.
	 */
	private String curSeries = "1";// 当前选中剧集
	private List<SeriesItem> seriesItems = new ArrayList<SeriesItem>();

	/**
	 * The column code and name go into every request, and the code is also normalized into the
	 * download URL.
	 */
	private String folderCode, folderName;
	
	private DbUtils dbUtils = null;
	/**
	 * Rows of the DownloadingDO table. An episode whose code is among their cids counts as
	 * downloaded or queued. createDownload appends to this list itself so the cell updates at
	 * once, and a DownloadEntry with index 1 or 3 reloads it from the database.
	 */
	private List<DownloadingDO> downloadingItems = new ArrayList<DownloadingDO>();
	
	private String freeSpace = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_download, null);
		context2 = getActivity();
		// Every request and parse call made here receives this handler, so it is created before
		// the listeners are set.
		handler = new Handler(this);
		ViewUtils.inject(this, view);
		dbUtils = DbHelper.getDb(context2);
		try {
			// If a DbException is thrown, the list keeps its empty initial value. A null result is
			// swapped for an empty list so that createDownload can always append to it.
			downloadingItems = dbUtils.findAll(DownloadingDO.class);
			if(downloadingItems == null){
				downloadingItems = new ArrayList<DownloadingDO>();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		initListeners();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without arguments, or without a detail, no list is built until setSeriesData is called.
		if (getArguments() != null) {
			curSeries = getArguments().getString("curSeries");
			detail = (ContentDetail) getArguments().getSerializable("contentDetail");
			folderCode = getArguments().getString("folder_code");
			folderName = getArguments().getString("folder_name");
			if (detail != null) {
				seriesItems.addAll(detail.getSeriesItems());
				refreshFreeSpace();
				setupList();
			}

		}

	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Only 9999 and 5014 are acted on here; replies posted under 5011 or 5013 fall through to
		// default.
		switch (msg.what) {
		case 9999:
			// parsed download addresses of one episode
			if(msg.obj != null) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				// Values that are not strings are dropped. For example, ["a", null, "b"] yields
				// two addresses, and an empty result shows the cannot-download toast.
				if(map.containsKey("originalUrl") && map.containsKey("contentCode")) {
					String code = String.valueOf(map.get("contentCode"));
					List<?> urls = (List<?>) map.get("originalUrl");
					List<String> downloadUrls = new ArrayList<String>();
					for(Object url : urls) {
						if(url instanceof String) {
							downloadUrls.add((String)url);
						}
					}
					if(downloadUrls.size() > 0) {
						startDownload(downloadUrls, code);
					}else {
						ToastUtils.showToast("该视频无法下载");
					}
				}
			}
			break;
		case 5014:
			if(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				try {
					UCCheakJsonObjResponse response = BeanConverter.fromJson(msg.obj.toString(), 
							UCCheakJsonObjResponse.class);
					// The episode is looked up by content_id, and one missing from seriesItems is
					// skipped. A download_id in the reply sends modifyDownload for that id;
					// without one, addDownload is sent.
					if(response.isSuccess() && response.result != null) {
						SeriesItem item = findSeriesItem(response.result.content_id);
						if(item != null) {
							if(response.result.download_id != null) {
								sendDownloadRequest(item, 5013, response.result.download_id);
							}else{
								sendDownloadRequest(item, 5011, "");
							}
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	
	private void initListeners(){
		allButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only episodes whose status is empty are started, so downloaded or queued ones
				// are skipped. Each started episode gets both the address parse and a 5014
				// identification request.
				for(SeriesItem item : seriesItems) {
					String status = getDownloadStatus(item.code);
					if(TextUtils.isEmpty(status)) {
						ArrayList<String> qArrayList=new ArrayList<String>();
						Download.parseStringFromUrl(buildDownloadUrl(item),qArrayList,handler,item.code);
						sendDownloadRequest(item, 5014, "");
					}
				}
			}
		});

		lookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PanelManager.getInstance().openPage(15, null);
			}
		});
	}
	
	/**
	 * Finds the episode by code and creates a download only when no Download with that id is in
	 * DownloadManager.downloadList, so a repeated 9999 for the same episode starts nothing.
	 */
	private void startDownload(List<String> urlList, String code) {
		for(SeriesItem item : seriesItems) {
			if(item.code.equals(code)) {
				boolean isEmpty = true;
				for(Download download : DownloadManager.downloadList){
					if(download.getId().equals(item.code)){
						isEmpty = false;
						break;
					}
				}
				if(isEmpty){
					createDownload(getMediaUrl(item.getMediaFiles()), code, urlList);
				}
				break;
			}
		}
	}
	
	private void createDownload(String url, String code, List<String> urlList) {
		// count ends as the episode's position in seriesItems, so that only that cell is redrawn.
		int count = 0 ;
		SeriesItem seriesItem = null;
		for(SeriesItem s : seriesItems){
			if(s.code.equals(code)){
				seriesItem = s;
				break;
			}
			count++;
		}
		String coverUrl = "";
		if (detail.getImageFiles() != null) {
			ImageFile image = AppUtils.pickImageFile(detail.getImageFiles(), "3", "2", "1");
			if (image != null) {
				coverUrl = image.url;
			}
		}


		Download download = null;
		// The two constructor calls differ only in the sixth argument: 0 when DownloadManager
		// reports no waiting download, 2 otherwise.
		if (DownloadManager.getFirstWaiting() == null) {
			download = new Download(DownloadManager.downloadDir + code, url, urlList, detail.code,code, 0, "", seriesItem.item_name, coverUrl,seriesItem.index);
		}else {
			download = new Download(DownloadManager.downloadDir + code, url, urlList, detail.code,code, 2, "", seriesItem.item_name, coverUrl, seriesItem.index);
		}
		// Adding to both downloadList and downloadingItems makes getDownloadStatus report "正在下载"
		// for this code immediately.
		DownloadManager.downloadList.add(download);
		DownloadingDO downloadingDO = new DownloadingDO();
		downloadingDO.cid = download.getId();
		downloadingItems.add(downloadingDO);
		adapter.notifyItemChanged(count);
		// On mobile data, with the offline switch off, the download is paused as soon as it is
		// created.
		if (!AppState.isOfflineSwitchOn) {
			if (!NetworkUtil.isWifiConnected(MyApplication.instance)) { // 若处于流量状态
				download.pauseDownloading();
			}
		}
	}
	
	private void refreshFreeSpace() {
		freeSpace = StorageUtils.getAvailableStorageSize();
		// The size is read in GB: "0.05" shows the toast and the label "剩余0.05GB". Unmounted
		// storage gives "" and shows the toast too.
		if(TextUtils.isEmpty(freeSpace) || Double.valueOf(freeSpace)<=0.1){
			ToastUtils.showToast("手机存储空间不足，无法完成下载");
		}
		sizeText.setText("剩余" + freeSpace + "GB");
	}

	private void setupList(){
		// Type "电视剧" or "2" gets a five-column grid of episode numbers; every other type gets a
		// list of item names. onBindItem makes the same test.
		if (detail.type.equals("电视剧") || detail.type.equals("2")) {
			listView.setHasFixedSize(false);
			listView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
		} else {
			listView.setHasFixedSize(false);
			listView.setLayoutManager(new LinearLayoutManager(getActivity()));
		}

		adapter = new BaseRecyclerViewAdapter<SeriesItem>(seriesItems,
				createItemClickListener(), R.layout.layout_series_view) {

			@Override
			public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
				SeriesItem item = seriesItems.get(position);
				TextView textView = (TextView) holder.getView(R.id.text);
				ImageView imgView = (ImageView) holder.getView(R.id.img);

				imgView.setVisibility(View.GONE);

				if (detail.type.equals("电视剧") || detail.type.equals("2")) {
					textView.setText(item.index);
				} else {
					textView.setText(item.item_name);
				}

				textView.setTextColor(getResources().getColorStateList(R.color.selector_red_gray));
				if (item.index.equals(curSeries)) {
					textView.setSelected(true);
				} else {
					textView.setSelected(false);
				}

				// Completed episodes show ico_ok_p when selected and ico_down_n otherwise, and
				// queued ones show ico_down_p in both cases. An empty status keeps the icon hidden
				// from the earlier GONE, which matters because holders are reused.
				String status = getDownloadStatus(item.code);
				if (status.equals("下载已完成")) {
					if (item.index.equals(curSeries)) {
						imgView.setImageResource(R.drawable.ico_ok_p);
						imgView.setVisibility(View.VISIBLE);
					} else {
						imgView.setImageResource(R.drawable.ico_down_n);
						imgView.setVisibility(View.VISIBLE);
					}

				} else if (status.equals("正在下载")) {
					if (item.index.equals(curSeries)) {
						imgView.setImageResource(R.drawable.ico_down_p);
						imgView.setVisibility(View.VISIBLE);
					}else {
						imgView.setImageResource(R.drawable.ico_down_p);
						imgView.setVisibility(View.VISIBLE);
					}
					
				} 

				// R.id.text is the only id returned to the adapter.
				ArrayList<Integer> arrayList=new ArrayList<Integer>();
				arrayList.add(R.id.text);
				return arrayList;
			}
		};
		listView.setAdapter(adapter);
	}

	private BaseRecyclerViewAdapter.OnItemClickListener<SeriesItem> createItemClickListener() {
		BaseRecyclerViewAdapter.OnItemClickListener<SeriesItem> listener = new BaseRecyclerViewAdapter.OnItemClickListener<SeriesItem>() {
			@Override
			public void onItemClick(View view, int position, SeriesItem value) {
				// Every cell is redrawn because the previously selected cell must be cleared too.
				curSeries = value.index;
				adapter.notifyDataSetChanged();
				String status = getDownloadStatus(value.code);
				if(status.equals("下载已完成")) {
					ToastUtils.showToast("已下载完成");
				}else if(status.equals("正在下载")) {
					ToastUtils.showToast("已开始下载，请在“离线下载”里查看");
				}else {
					// A tap only parses the addresses; unlike the all button, it sends no 5014
					// request.
					ArrayList<String> qArrayList=new ArrayList<String>();
					Download.parseStringFromUrl(buildDownloadUrl(value),qArrayList,handler,value.code);
					
				}
			}
		};
		return listener;
	}
	
	/**
	 * Combines the picked media URL, the ticket id from MobclickAgent, the series code, the
	 * episode code and the folder code passed through normalizeSevenDigitCode.
	 */
	private String buildDownloadUrl(SeriesItem item) {
		String orignalUrl = getMediaUrl(item.getMediaFiles());
		String authAction = MobclickAgent.getTicketId(getActivity());
		String containerCode = detail.code;
		String contentCode = item.code;
		return AppUtils.buildAuthenticatedUrl(orignalUrl, AppUtils.normalizeSevenDigitCode(folderCode), authAction, containerCode, contentCode);
	}
	
	// "" when the episode is neither downloaded nor queued
	private String getDownloadStatus(String code) {
		String status = "";
		if(downloadingItems != null) {
			for(DownloadingDO downloadingItem : downloadingItems) {
				// A code found in the table but not in DownloadManager.downloadList reads as done;
				// a code found in both reads as downloading.
				if(code.equals(downloadingItem.getCid())) {
					status = "下载已完成";
					for(Download download : DownloadManager.downloadList) {
						if(code.equals(download.getId())) {
							status = "正在下载";
							break;
						}
					}
					break;
				}
			}
		}
		return status;
	}
	
	/**
	 * Returns the first episode whose code matches, or null.
	 */
	private SeriesItem findSeriesItem(String code) {
		SeriesItem curItem = null;
		for(SeriesItem item : seriesItems) {
			if(item.code.equals(code)) {
				curItem = item;
				break;
			}
		}
		return curItem;
	}
	
	/**
	 * Returns "" when pickMediaFile finds nothing or the file has no URL, so callers never receive
	 * null.
	 */
	private String getMediaUrl(List<MediaFile> mediaFiles) {
		MediaFile file = AppUtils.pickMediaFile(mediaFiles);
		if (file != null && !TextUtils.isEmpty(file.url))
			return file.url;
		return "";
	}

	/**
	 * A null item sends nothing. The UCJsonObj payload is built every time but encoded only for
	 * 5011; 5013 signs just the id wrapper, 5014 sends just the two codes, and other codes send
	 * nothing.
	 */
	private void sendDownloadRequest(SeriesItem curItem, int requestCode, String downloadId) {
		if (curItem == null)
			return;

		// The verification built from AppState.openId is sent as JSON in the service field, and
		// its timestamp is reused to encode or sign the parameter.
		Verification v = AppUtils.buildVerification(AppState.openId);
		String serviceName = new Gson().toJson(v);
		
		UCJsonObj json1 = new UCJsonObj();
		json1.content_id = curItem.code;
		json1.content_name = curItem.item_name;
		json1.parent_content_id = detail.code;
		json1.parent_content_name = detail.name;
		json1.column_id = folderCode;
		json1.column_name = folderName;
		json1.content_url = getMediaUrl(curItem.getMediaFiles());
		if (detail.getImageFiles() != null) {
			ImageFile image = AppUtils.pickImageFile(detail.getImageFiles(), "3", "2", "1");
			if (image != null) {
				json1.icon = image.url;
			}
		}
		json1.content_sequence = curItem.index;
		json1.content_type = detail.type;
		
		switch(requestCode) {
		case 5011:
			String jsonObjA = RequestBuilder.encodeUCJsonObjA(json1, v.getTimestamp());
			postCatalogRequest("addDownload", serviceName, jsonObjA, requestCode);
			break;
		case 5013:
			// For example, downloadId "42" becomes "{ids:[42]}" before signing.
			String ids = "{ids:[" + downloadId + "]}";
			String jsonObjI = RequestSigner.sign(v.getTimestamp(), ids);
			postCatalogRequest("modifyDownload", serviceName, jsonObjI, requestCode);
			break;
		case 5014:
			String jsonObjR = RequestBuilder.requestContentById(new String[]{curItem.code, detail.code}, v.getTimestamp());
			postCatalogRequest("identificationDownload", serviceName, jsonObjR, requestCode);
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps the command name, service and parameter into one body and posts it to the catalog URL
	 * under code. The same code is given to addRequest.
	 */
	private void postCatalogRequest(String name, String service, String param, int code) {
		String xml = RequestBuilder.buildCmdValueJson(name, service, param);
		RequestCall call = OkHttpHelper.getInstance()
				.postXml(getActivity(), handler, "http://catalog.example/media_catalog/catalog", xml, code);
		addRequest(code, call);
	}


	/**
	 * Replaces the episodes and folder but not detail, which setupList still reads, so a detail
	 * from the arguments is needed first. Each call with items builds a new adapter.
	 */
	public void setSeriesData(List<SeriesItem> items, String series, String folderCode, String folderName) {
		curSeries = series;
		seriesItems.clear();
		seriesItems.addAll(items);
		this.folderCode = folderCode;
		this.folderName = folderName;
		refreshFreeSpace();
		if(seriesItems.size() > 0)
			setupList();
		
	}

	/**
	 * These keys are the ones onActivityCreated reads back.
	 */
	public static PlayDownLoadFragment newInstance(ContentDetail detail, String currentSeries, String code, String name) {
		PlayDownLoadFragment fragment = new PlayDownLoadFragment();
		Bundle args = new Bundle();
		args.putSerializable("contentDetail", detail);
		args.putString("curSeries", currentSeries);
		args.putString("folder_code", code);
		args.putString("folder_name", name);
		fragment.setArguments(args);
		return fragment;
	}

	public void onEventMainThread(DownloadEntry entry) {
		// Index 2 only redraws. Index 1, and 3 that the download pages post after deleting, first
		// reload the table so statuses follow the database; a DbException keeps the old list.
		if(entry.index == 2) {
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}else if(entry.index == 1 || entry.index == 3){
			try {
				downloadingItems = dbUtils.findAll(DownloadingDO.class);
				if(downloadingItems == null){
					downloadingItems = new ArrayList<DownloadingDO>();
				}
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}catch(DbException e) {
				e.printStackTrace();
			}
		}
	}

}
