/*
 * Builds one channel's landing screen: a scrolling list of content sections with an optional
 * banner header. A first request for the channel's headline item fills the banner. Its reply then
 * fires one request per sub item listed in ChannelConfig, and each reply is merged into a shared
 * list of HomeDO sections keyed by type. When ChannelConfig reports that every sub item of the
 * channel is flagged, the sections are deduplicated, sorted, cached and shown. Which per-channel
 * adapter, section binding and click routing is used depends on the category's type_name. Taps are
 * turned into Bundles and handed to PanelManager pages.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.buriedpoint.api.MobclickAgent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.CategoryDO;
import com.velbeno.alpha.ningxia.model.HomeDO;
import com.velbeno.alpha.ningxia.model.enums.DATA_STATE;
import com.velbeno.alpha.ningxia.model.enums.PlayFrom;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.sys.MyApplication;
import com.velbeno.alpha.ningxia.ui.components.BannerView;
import com.velbeno.alpha.ningxia.ui.components.floating.FloatingActionButton;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.PullRecyclerView;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.ningxia.utils.ChannelConfig;
import com.velbeno.alpha.ningxia.utils.ChannelConfig.ChannelItem;
import com.velbeno.alpha.ningxia.utils.StorageUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.catalog.ContentResponse;
import com.nornezo.sdk.models.catalog.ImageFile;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.util.BeanConverter;
import com.nornezo.sdk.util.Logger;
import com.nornezo.sdk.util.ProductIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment for one CategoryDO, built through newInstance. Its network replies come back as
 * Messages to handleMessage, and every adapter it creates reads from and writes into the same
 * homeList.
 */
public class CategoryListFragmentPro extends CategoryBaseFragment {
	/**
	 * Filled by ViewUtils.inject in onCreateView; null before that, so none of the listener or
	 * adapter setup may run earlier.
	 */
	@ViewInject(R.id.pullrecyclerview)
	PullRecyclerView pullRecyclerView;

	/**
	 * Scroll-to-top button; it is only attached to the list's scrolling for the "jx" channel,
	 * though its click listener is set for every channel.
	 */
	@ViewInject(R.id.img_top)
	FloatingActionButton topButton = null;
	@ViewInject(R.id.filter_layout)
	RelativeLayout filterLayout = null;
	@ViewInject(R.id.tv_filter)
	TextView filterText = null;

	/**
	 * Section models shown by the outer list. Every adapter built here is given this same list
	 * instance, so clearing, adding, removing and sorting it here and then calling
	 * notifyDataSetChanged is how the screen updates.
	 */
	private ArrayList<HomeDO> homeList = new ArrayList<HomeDO>();
	/**
	 * Holds the banner's contents. Its contentList is refilled from each headline reply and cached
	 * with the suffix "_banner" in saveHomeData.
	 */
	private HomeDO bannerData = new HomeDO();
	/**
	 * Created lazily by refreshBanner and then reused. The lifecycle methods check it for null
	 * because it may not exist yet.
	 */
	private BannerView bannerView;

	/**
	 * Read from the "category" argument in onActivityCreated or replaced by setCategory. Most
	 * methods read type_name or cid from it without a null check, so it must be set before any
	 * request or click.
	 */
	private CategoryDO category;

	/**
	 * Inflates the layout only on the first call and keeps it in rootView. Later calls return the
	 * same view, so view injection and the listeners in initListeners are set up once rather than
	 * stacked on every view recreation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_category_list,
					container, false);
			ViewUtils.inject(this, rootView);
			initListeners();
		}

		return rootView;
	}

	/**
	 * Runs after the view exists, so the injected views are usable here. Without arguments, the
	 * fragment does no setup at all.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getArguments() != null) {
			category = (CategoryDO) getArguments().getSerializable("category");

			// Only the "jx" channel ties the floating button to the inner RecyclerView; the other
			// channels keep the button unattached.
			if (category.type_name.equals("jx"))
				topButton.attachToRecyclerView(pullRecyclerView.getRecyclerView());

			// The adapter must be installed before any request goes out, because replies call
			// notifyDataSetChanged on the adapter returned by getBaseRecyclerViewAdapter.
			setupAdapter();

			// isDataReady reports false, so this shows the loading state and starts the request
			// chain with loadFirstPage.
			if (!isDataReady()) {
				showLoading();
				loadFirstPage();
			} else
				refreshBanner();
		}
	}

	/**
	 * Banner auto-scroll follows the fragment's visible state: it is started here and stopped in
	 * onPause and onDestroy.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (bannerView != null) {
			bannerView.startAutoScroll();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (bannerView != null) {
			bannerView.stopAutoScroll();
		}
	}

	/**
	 * Stops the banner scroll once more at destruction, in case the fragment is destroyed without
	 * the pause step having stopped it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (bannerView != null) {
			bannerView.stopAutoScroll();
		}
	}

	/**
	 * Receives every network reply. msg.what is compared with ChannelConfig ids to tell the
	 * headline reply from a section reply, and msg.arg1 carries the status given to isSuccess. A
	 * headline reply fans out into one request per sub item; section replies are merged until the
	 * channel is complete. Returns false on every path.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Nothing is processed unless the base class accepts the message first.
		if (super.handleMessage(msg)) {
			if (ChannelConfig.isHeadlineId(msg.what)) {
				// The old banner contents are cleared before parsing. A failed or empty headline
				// reply therefore leaves an empty banner, which refreshBanner later removes from
				// the headers.
				bannerData.contentList.clear();

				if (isSuccess(msg.arg1)) {
					try {
						// parsing response
						ContentResponse response = BeanConverter.fromXml(
								msg.obj.toString(), ContentResponse.class);
						List<Content> content = response.getContents();
						if (!content.isEmpty()) {
							bannerData.contentList.addAll(content);
							// update banner view
							refreshBanner();
						}

					} catch (Exception e) {
						Logger.logError(e.getLocalizedMessage());
					}
				}

				// The section list is reset and every sub item is requested whether or not the
				// headline reply succeeded, so a broken banner does not block the sections.
				if (homeList.size() > 0)
					homeList.clear();

				List<ChannelItem> lstItem = ChannelConfig.getSubList(category.type_name);
				for (int i = 0; i < lstItem.size(); i++) {
					ChannelItem item = lstItem.get(i);
					// Each item's flagged mark is reset before it is requested. The completion
					// check further down waits for all of them to be flagged again.
					item.flagged = false;
					requestPage(item);
				}
			} else {
				// a section request has succeeded or failed
				ChannelConfig.markFlagged(category.type_name, msg.what);
				// The reply's item was flagged just above, before the status is checked. A failed
				// reply or a parse exception still counts toward completion, so the loading state
				// cannot hang on one bad section. items[0].sort gives the section slot the reply
				// belongs to.
				ChannelItem[] items = ChannelConfig
						.getAdjacentItems(msg.what);
				if (isSuccess(msg.arg1)) {
					try {
						// parsing response
						ContentResponse response = BeanConverter.fromXml(msg.obj.toString(), ContentResponse.class);
						List<Content> content = response.getContents();
						if (!content.isEmpty()) {
							// Looks for a section already created for this slot. A slot can
							// receive two replies, one for its advert and one for its list, and
							// both must land in the same HomeDO.
							HomeDO home = null;
							for (HomeDO item : homeList) {
								if (item.type == items[0].sort) {
									home = item;
									break;
								}
							}

							// A secondary-id reply supplies only the section's advert, taken from
							// the first parsed Content. Any other reply appends all of its
							// contents to the section's list. Either reply may arrive first, so
							// each branch creates the section when it is missing.
							if (ChannelConfig.isSecondaryId(msg.what)) {
								if (home == null) {
									home = new HomeDO();
									home.type = items[0].sort;
									home.advContent = content.get(0);
									homeList.add(home);
								} else
									home.advContent = content.get(0);
							} else {
								if (home == null) {
									home = new HomeDO();
									home.type = items[0].sort;
									home.contentList.addAll(content);
									homeList.add(home);
								} else {
									home.contentList.addAll(content);
								}
							}
						}

					} catch (Exception e) {
						Logger.logError(e.getLocalizedMessage());
					}
				}

				// Finishing runs once ChannelConfig reports that every sub item of this channel is
				// flagged. Until then, replies only accumulate in homeList.
				if (ChannelConfig.isAllFlagged(category.type_name)) {
					try {
						// If no reply produced a section, the banner is refreshed, which drops its
						// header when the banner is empty, and the list shows the empty image with
						// the request-failed message.
						if (homeList.size() == 0) {
							isReady(true);
							refreshBanner();

							pullRecyclerView.showEmptyView(R.drawable.empty_data,
									"数据请求失败");

						} else {
							// 保存有数据
							saveHomeData();
						}

					} catch (Exception e) {
						Logger.logError(e.getLocalizedMessage());
					}

					// These three steps run whether saving succeeded or threw: the loading state
					// is hidden, the list rebinds from homeList, and the pull-to-refresh spinner
					// is ended.
					hideLoading();
					pullRecyclerView.getBaseRecyclerViewAdapter()
							.notifyDataSetChanged();
					pullRecyclerView.refreshComplete();
				}
			}
		}

		return false;
	}

	/**
	 * Returns the code of the channel's first configured item, or the category's cid when
	 * ChannelConfig has none. This is the same fallback loadFirstPage uses, so banner items carry
	 * the code of the request that filled them.
	 */
	private String getFolderCode() {
		ChannelItem item = ChannelConfig.getFirstItem(category.type_name);
		if (item == null) {
			return category.cid;
		} else
			return item.code;
	}

	/**
	 * Registers the three interactions: pull-to-refresh, the filter label and the top button.
	 * Called once from onCreateView, after injection, because each listener references an injected
	 * view.
	 */
	private void initListeners() {
		pullRecyclerView.setOnRequestRefresh(new PullRecyclerView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadFirstPage();
			}
		});

		filterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putSerializable("category", category);
				// The filter label opens page 3 with the current category, the same page and key
				// that openCategoryWithFilter uses without the area or filter extras.
				PanelManager.getInstance().openPage(3, data);
			}
		});

		topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				topButton.hide();
				// Hides the button first so it is not visible while the list scrolls back to the
				// top.
				pullRecyclerView.scrollToTop(-100);
			}
		});
	}

	/**
	 * Installs the section adapter that matches type_name. An unknown type_name gets a layout
	 * manager but no adapter from this method.
	 */
	private void setupAdapter() {
		pullRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		if (category.type_name.equals("jx")) {
			pullRecyclerView.setRecyclerViewAdapter(createJxAdapter());
		} else if (category.type_name.equals("dsj")) {
			// Only "dsj" and "dy" show the filter bar; loadFirstPage repeats the same rule on each
			// refresh.
			filterLayout.setVisibility(View.VISIBLE);
			pullRecyclerView.setRecyclerViewAdapter(createDsjAdapter());
		} else if (category.type_name.equals("dy")) {
			filterLayout.setVisibility(View.VISIBLE);
			pullRecyclerView.setRecyclerViewAdapter(createDyAdapter());
		} else if (category.type_name.equals("zy")) {
			pullRecyclerView.setRecyclerViewAdapter(createZyAdapter());
		} else if (category.type_name.equals("dm")) {
			pullRecyclerView.setRecyclerViewAdapter(createDmAdapter());
		} else if (category.type_name.equals("sr")) {
			pullRecyclerView.setRecyclerViewAdapter(createSrAdapter());
		} else if (category.type_name.equals("cw")) {
			pullRecyclerView.setRecyclerViewAdapter(createCwAdapter());
		} else if (category.type_name.equals("xw")) {
			pullRecyclerView.setRecyclerViewAdapter(createXwAdapter());
		} else if (category.type_name.equals("ty")) {
			pullRecyclerView.setRecyclerViewAdapter(createTyAdapter());
		} else if (category.type_name.equals("yx")) {
			pullRecyclerView.setRecyclerViewAdapter(createYxAdapter());
		} else if (category.type_name.equals("vr")) {
			pullRecyclerView.setRecyclerViewAdapter(createVrAdapter());
		} else if (category.type_name.equals("yy")) {
			pullRecyclerView.setRecyclerViewAdapter(createYyAdapter());
		}
	}

	/**
	 * Returns false, so onActivityCreated takes the loading path.
	 */
	private boolean isDataReady() {
		return false;
	}

	private boolean isReady(boolean forceSave) {
		return isDataReady();
	}

	/**
	 * Prepares homeList for display and caches it. Sections that share a type are reduced to one,
	 * the rest are sorted by type, and both the banner and the sections are stored under keys
	 * built from type_name. Empty collections are not cached.
	 */
	private void saveHomeData() {
		// drop sections that share a type
		for (int i = 0; i < homeList.size(); i++) {
			for (int j = i+1; j < homeList.size(); j++) {
				if (homeList.get(i).type == homeList.get(j).type) {
					// When entry i matches a later entry, entry i is removed and both indices step
					// back so the scan resumes correctly on the shifted list. For example, types
					// [1, 2, 1] give i=0, j=2 a match. Index 0 is removed, leaving [2, 1], and i
					// becomes -1, j becomes 1. j then reaches 2 and the inner loop ends. The outer
					// loop restarts at i=0, finds 2 and 1 differ, and keeps [2, 1]. The later
					// duplicate is the one kept.
					homeList.remove(i);
					i--;
					j--;
				}
			}
		}

		// Sorting puts sections in ascending slot order. The adapter reads homeList by position,
		// so this order is the on-screen order.
		Collections.sort(homeList, new TypeComparator());
		// The banner is cached under type_name plus "_banner" and the sections under type_name
		// alone, so the two entries for a channel never collide.
		if (!StorageUtils.isEmpty(bannerData.contentList))
			MyApplication.instance.putCache(category.type_name+"_banner", bannerData);
		if (!StorageUtils.isEmpty(homeList))
			MyApplication.instance.putCache(category.type_name, homeList);
	}

	/**
	 * Puts the banner at the top of the list when there is banner content and removes it when
	 * there is none. It is safe to call repeatedly: the view is created once and added as a header
	 * at most once.
	 */
	private void refreshBanner() {
		if (bannerView == null) {
			bannerView = new BannerView(getContext());
		}

		// Without the hasHeader check, every refresh would add the same banner view as another
		// header.
		if (!pullRecyclerView.getHeaderAdapter().hasHeader(bannerView)) {
			pullRecyclerView.getHeaderAdapter().addHeader(bannerView);
		}

		// An empty banner drops the headers, and with them the banner. Otherwise every banner item
		// is stamped with the channel's folder code so later clicks carry it.
		if (bannerData.contentList == null || bannerData.contentList.isEmpty()) {
			pullRecyclerView.getHeaderAdapter().clearHeaders();
		} else {
			for (Content content : bannerData.contentList) {
				content.folder_code = getFolderCode();
			}
		}

		// Contents are handed over even when empty. A banner tap goes through onContentClick with
		// the channel's first code and the position value "1", the same path that section items
		// use.
		bannerView.setContents(bannerData.contentList,
				new BannerView.OnBannerClickListener() {
					@Override
					public void onItemClick(Content content, int position,
											View view) {
						String code = ChannelConfig.getFirstCode(category.type_name);
						onContentClick(code, "1", content);
					}
				});
	}

	/**
	 * Starts the two-stage load: the first item's reply is handled as the headline in
	 * handleMessage, and that reply requests the rest. Also reapplies the filter bar rule because
	 * this runs on every pull-to-refresh.
	 */
	private void loadFirstPage() {
		filterLayout.setVisibility(category.type_name.equals("dsj")
				|| category.type_name.equals("dy") ? View.VISIBLE : View.GONE);
		ChannelItem item = ChannelConfig.getFirstItem(category.type_name);
		if (item == null) {
			// Channels without configuration are requested with a locally built item based on the
			// category's cid.
			item = new ChannelItem(2001, category.cid, "14", -2);
		}
		requestPage(item);
	}

	/**
	 * Switches the fragment to another category. The old sections are cleared first so they do not
	 * mix with the new channel's replies, then a pull refresh is started on the list.
	 */
	@Override
	public void setCategory(CategoryDO category) {
		homeList.clear();
		this.category = category;
		pullRecyclerView.startRefresh();
	}

	/**
	 * Adapter for the "jx" channel: 15 layout entries, a live list for type 0 and section rows for
	 * types 1 to 14. Each case binds with its own title, more-label, grid style and pair of codes.
	 */
	private BaseRecyclerViewAdapter createJxAdapter() {
		final ArrayList<Integer> layouts = new ArrayList<Integer>();
		layouts.add(R.layout.layout_recyclerview);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		// Backed by homeList itself, so the adapter sees every change made in handleMessage and
		// saveHomeData once notified.
		return new BaseRecyclerViewAdapter<HomeDO>(homeList, layouts) {
			@Override
			public ArrayList<Integer> onBindItem(VH holder, final int position) {
				final HomeDO home = homeList.get(position);

				// The view type returned by getItemType below is the section's type, which is set
				// from the channel item's sort value in handleMessage. A slot number therefore
				// selects both the row layout and the binding code.
				switch (pullRecyclerView.getBaseRecyclerViewAdapter().getItemViewType(position)) {
				case 0:
					// A row is bound only when it has an advert or a non-empty list. Sections are
					// created in handleMessage only from non-empty replies, so this guard matters
					// mainly for a section that holds only an advert and a still-null list.
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						setupLiveList(((RecyclerView) holder
								.getView(R.id.listview)), home,
								"1002532");
					break;
				case 1:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "热门推荐", "更多", View.GONE,
								DATA_STATE.To22, "1002561", "");
					break;
				case 2:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "电视剧", "更多热剧",
								View.VISIBLE, DATA_STATE.To22, "1002575",
								"1002562", true);
					break;
				case 3:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "综艺", "更多热门综艺",
								View.VISIBLE, DATA_STATE.To22, "1002564",
								"1002563", true);
					break;
				case 4:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "网络出品人", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002541", "",
								true);
					break;
				case 5:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "电影", "更多大片",
								View.VISIBLE, DATA_STATE.To22, "1002566",
								"1002565", true);
					break;
				case 6:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "动画城", "更多", View.GONE,
								DATA_STATE.To1n, "1002494", "");
					break;
				case 7:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "动漫", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002568",
								"1002567", true);
					break;
				case 8:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "电竞", "更多",
								View.VISIBLE, DATA_STATE.To22, "1004110",
								"1004103", true);
					break;
				case 9:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "宠物", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002718",
								"1002717", true);
					break;
				case 10:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "超感体验", "更多", View.GONE,
								DATA_STATE.To22, "1002569", "", true);
					break;
				case 11:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "纪录片", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002571",
								"1002570", true);
					break;
				case 12:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "靓女", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002555",
								"1002572");
					break;
				case 13:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "恶搞", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002553",
								"1002573");
					break;
				case 14:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "体育", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002486",
								"1002574");
					break;
				}

				// The outer rows return no id list, unlike the item adapters below, which return
				// the ids of views carrying a folder-code tag.
				return null;
			}

			// The section type doubles as the RecyclerView view type; every adapter in this class
			// uses this same rule.
			@Override
			public int getItemType(int position, HomeDO data) {
				return data.type;
			}
		};
	}

	/**
	 * Adapter for the "dsj" channel: nine layout entries, with type 0 as the live list and types 1
	 * to 8 as sections. Most sections use the three-column style.
	 */
	private BaseRecyclerViewAdapter createDsjAdapter() {
		final ArrayList<Integer> layouts = new ArrayList<Integer>();
		layouts.add(R.layout.layout_recyclerview);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		return new BaseRecyclerViewAdapter<HomeDO>(homeList, layouts) {
			@Override
			public ArrayList<Integer> onBindItem(VH holder, final int position) {
				final HomeDO home = homeList.get(position);

				switch (pullRecyclerView.getBaseRecyclerViewAdapter().getItemViewType(position)) {
				case 0:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						setupLiveList(((RecyclerView) holder
								.getView(R.id.listview)), home,
								"1002532");
					break;
				case 1:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "同步热播", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002449", "",
								true);
					break;
				case 2:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "剧鲜透", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002439", "");
					break;
				case 3:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "华语大剧", "更多",
								View.VISIBLE, DATA_STATE.To32, "1002440", "");
					break;
				case 4:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "精品网剧", "更多",
								View.VISIBLE, DATA_STATE.To32, "1002444", "");
					break;
				case 5:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "TVB", "更多",
								View.VISIBLE, DATA_STATE.To32, "1002443", "");
					break;
				case 6:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "美剧风暴", "更多",
								View.VISIBLE, DATA_STATE.To32, "1002441", "");
					break;
				case 7:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "热门韩剧", "更多",
								View.VISIBLE, DATA_STATE.To32, "1002442", "");
					break;
				case 8:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "独家策划", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002445", "");
					break;
				}

				return null;
			}

			@Override
			public int getItemType(int position, HomeDO data) {
				return data.type;
			}
		};
	}

	/**
	 * Adapter for the "dy" channel, types 0 to 7. Types 3 and 4 share the same code and differ
	 * only in folderCode ("" versus "1002463"), which is what lets handleDyClick send them to
	 * different area filters.
	 */
	private BaseRecyclerViewAdapter createDyAdapter() {
		final ArrayList<Integer> layouts = new ArrayList<Integer>();
		layouts.add(R.layout.layout_recyclerview);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		return new BaseRecyclerViewAdapter<HomeDO>(homeList, layouts) {
			@Override
			public ArrayList<Integer> onBindItem(VH holder, final int position) {
				final HomeDO home = homeList.get(position);

				switch (pullRecyclerView.getBaseRecyclerViewAdapter().getItemViewType(position)) {
				case 0:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						setupLiveList(((RecyclerView) holder
								.getView(R.id.listview)), home,
								"1002532");
					break;
				case 1:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "院线聚焦", "更多", View.GONE,
								DATA_STATE.To32, "1002459", "");
					// The first section in this channel hides its "more" link.
					break;
				case 2:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "全球风向标", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002451", "");
					break;
				case 3:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "华语好选", "更多",
								View.VISIBLE, DATA_STATE.To32, "1002452", "");
					break;
				case 4:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "欧美大赏", "更多",
								View.VISIBLE, DATA_STATE.To32, "1002452",
								"1002463");
					break;
				case 5:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "观影指南", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002464",
								"1002462", false);
					break;
				case 6:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "华谊专区", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002454", "",
								true);
					break;
				case 7:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "网络大电影", "更多",
								View.VISIBLE, DATA_STATE.To32, "1002465",
								"1002461");
					break;
				}

				return null;
			}

			@Override
			public int getItemType(int position, HomeDO data) {
				return data.type;
			}
		};
	}

	/**
	 * Adapter for the "zy" channel; the switch binds types 0 to 8, with type 0 as the live list.
	 */
	private BaseRecyclerViewAdapter createZyAdapter() {
		final ArrayList<Integer> layouts = new ArrayList<Integer>();
		layouts.add(R.layout.layout_recyclerview);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		return new BaseRecyclerViewAdapter<HomeDO>(homeList, layouts) {
			@Override
			public ArrayList<Integer> onBindItem(VH holder, final int position) {
				final HomeDO home = homeList.get(position);

				switch (pullRecyclerView.getBaseRecyclerViewAdapter().getItemViewType(position)) {
				case 0:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						setupLiveList(((RecyclerView) holder
								.getView(R.id.listview)), home,
								"1002532");
					break;
				case 1:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "最火", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002547", "",
								true);
					break;
				case 2:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "网络大咖", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002541", "",
								true);
					break;
				case 3:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "王牌综艺", "更多",
								View.VISIBLE, DATA_STATE.To32, "1002538", "");
					break;
				case 4:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "名人访谈", "更多",
								View.VISIBLE, DATA_STATE.To32, "1002540", "");
					break;
				case 5:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "喜剧幽默", "更多",
								View.VISIBLE, DATA_STATE.To32, "1002539", "");
					break;
				case 6:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "时尚生活", "更多",
								View.VISIBLE, DATA_STATE.To32, "1002542", "");
					break;
				case 7:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "戏曲", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002543", "");
					break;
				case 8:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "独家策划", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002549", "");
					break;
				}

				return null;
			}

			@Override
			public int getItemType(int position, HomeDO data) {
				return data.type;
			}
		};
	}

	/**
	 * Adapter for the "dm" channel, types 0 to 7. Type 1 is the only non-"jx" section bound with
	 * the horizontal To1n style.
	 */
	private BaseRecyclerViewAdapter createDmAdapter() {
		final ArrayList<Integer> layouts = new ArrayList<Integer>();
		layouts.add(R.layout.layout_recyclerview);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		return new BaseRecyclerViewAdapter<HomeDO>(homeList, layouts) {
			@Override
			public ArrayList<Integer> onBindItem(VH holder, final int position) {
				final HomeDO home = homeList.get(position);

				switch (pullRecyclerView.getBaseRecyclerViewAdapter().getItemViewType(position)) {
				case 0:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						setupLiveList(((RecyclerView) holder
								.getView(R.id.listview)), home,
								"1002532");
					break;
				case 1:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "动画城", "更多", View.VISIBLE,
								DATA_STATE.To1n, "1002494", "");
					break;
				case 2:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "火热连载", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002500", "",
								true);
					break;
				case 3:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "新动二次元", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002502", "");
					break;
				case 4:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "日漫专区", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002493",
								"1002501", true);
					break;
				case 5:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "国漫强档", "更多",
								View.VISIBLE, DATA_STATE.To32, "1002493", "");
					break;
				case 6:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "欧美动画", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002493", "",
								true);
					break;
				case 7:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "动画电影", "更多",
								View.VISIBLE, DATA_STATE.To32, "1002495", "");
					break;
				}

				return null;
			}

			@Override
			public int getItemType(int position, HomeDO data) {
				return data.type;
			}
		};
	}

	/**
	 * Adapter for the "sr" channel: four layout entries, a live list at type 0 and three
	 * large-poster sections.
	 */
	private BaseRecyclerViewAdapter createSrAdapter() {
		final ArrayList<Integer> layouts = new ArrayList<Integer>();
		layouts.add(R.layout.layout_recyclerview);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		return new BaseRecyclerViewAdapter<HomeDO>(homeList, layouts) {
			@Override
			public ArrayList<Integer> onBindItem(VH holder, final int position) {
				final HomeDO home = homeList.get(position);

				switch (pullRecyclerView.getBaseRecyclerViewAdapter().getItemViewType(position)) {
				case 0:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						setupLiveList(((RecyclerView) holder
								.getView(R.id.listview)), home,
								"1002532");
					break;
				case 1:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "少儿剧场", "更多",
								View.VISIBLE, DATA_STATE.To22, "1004010", "",
								true);
					break;
				case 2:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "少儿影院", "更多",
								View.VISIBLE, DATA_STATE.To22, "1004011", "",
								true);
					break;
				case 3:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "少儿栏目", "更多",
								View.VISIBLE, DATA_STATE.To22, "1004012", "",
								true);
					break;
				}

				return null;
			}

			@Override
			public int getItemType(int position, HomeDO data) {
				return data.type;
			}
		};
	}

	/**
	 * Adapter for the "cw" channel, types 0 to 7. Its more-clicks go to handleCwClick, which
	 * passes the section title through when the code is not in the matching ProductIds set.
	 */
	private BaseRecyclerViewAdapter createCwAdapter() {
		final ArrayList<Integer> layouts = new ArrayList<Integer>();
		layouts.add(R.layout.layout_recyclerview);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		return new BaseRecyclerViewAdapter<HomeDO>(homeList, layouts) {
			@Override
			public ArrayList<Integer> onBindItem(VH holder, final int position) {
				final HomeDO home = homeList.get(position);

				switch (pullRecyclerView.getBaseRecyclerViewAdapter().getItemViewType(position)) {
				case 0:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						setupLiveList(((RecyclerView) holder
								.getView(R.id.listview)), home,
								"1002532");
					break;
				case 1:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "铲屎官最爱", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002713", "",
								true);
					break;
				case 2:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "汪星人专区", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002714", "",
								true);
					break;
				case 3:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "喵星人专区", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002715", "",
								true);
					break;
				case 4:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "宠物萌翻天", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002707", "");
					break;
				case 5:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "宠物百科", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002708", "",
								true);
					break;
				case 6:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "宠物院线", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002709", "",
								true);
					break;
				case 7:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "独家策划", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002716", "");
					break;
				}

				return null;
			}

			@Override
			public int getItemType(int position, HomeDO data) {
				return data.type;
			}
		};
	}

	/**
	 * Adapter for the "ty" channel, types 0 to 5, with the live list at type 0.
	 */
	private BaseRecyclerViewAdapter createTyAdapter() {
		final ArrayList<Integer> layouts = new ArrayList<Integer>();
		layouts.add(R.layout.layout_recyclerview);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		return new BaseRecyclerViewAdapter<HomeDO>(homeList, layouts) {
			@Override
			public ArrayList<Integer> onBindItem(VH holder, final int position) {
				final HomeDO home = homeList.get(position);

				switch (pullRecyclerView.getBaseRecyclerViewAdapter().getItemViewType(position)) {
				case 0:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						setupLiveList(((RecyclerView) holder
								.getView(R.id.listview)), home,
								"1002532");
					break;
				case 1:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "体育栏目", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002485", "",
								true);
					break;
				case 2:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "体坛风云", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002486", "");
					break;
				case 3:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "赛事锦集", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002487", "",
								true);
					break;
				case 4:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "电子竞技", "更多",
								View.VISIBLE, DATA_STATE.To22, "1004055", "");
					break;
				case 5:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "独家策划", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002491", "");
					break;
				}

				return null;
			}

			@Override
			public int getItemType(int position, HomeDO data) {
				return data.type;
			}
		};
	}

	/**
	 * Adapter for the "xw" channel, types 0 to 8. Every section uses the two-column style, and
	 * only type 7 uses the large variant.
	 */
	private BaseRecyclerViewAdapter createXwAdapter() {
		final ArrayList<Integer> layouts = new ArrayList<Integer>();
		layouts.add(R.layout.layout_recyclerview);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		return new BaseRecyclerViewAdapter<HomeDO>(homeList, layouts) {
			@Override
			public ArrayList<Integer> onBindItem(VH holder, final int position) {
				final HomeDO home = homeList.get(position);

				switch (pullRecyclerView.getBaseRecyclerViewAdapter().getItemViewType(position)) {
				case 0:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						setupLiveList(((RecyclerView) holder
								.getView(R.id.listview)), home,
								"1002532");
					break;
				case 1:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "名嘴观点", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002468", "");
					break;
				case 2:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "国内视野", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002469", "");
					break;
				case 3:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "国际纵览", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002471", "");
					break;
				case 4:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "社会百态", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002470", "");
					break;
				case 5:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "军事话题", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002473", "");
					break;
				case 6:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "财经天下", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002472", "");
					break;
				case 7:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "新闻栏目", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002467", "",
								true);
					break;
				case 8:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "视点", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002477", "");
					break;
				}

				return null;
			}

			@Override
			public int getItemType(int position, HomeDO data) {
				return data.type;
			}
		};
	}

	/**
	 * Adapter for the "yx" channel, types 0 to 7. Every section after the live list is a large
	 * two-column poster grid with no folder code.
	 */
	private BaseRecyclerViewAdapter createYxAdapter() {
		final ArrayList<Integer> layouts = new ArrayList<Integer>();
		layouts.add(R.layout.layout_recyclerview);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		return new BaseRecyclerViewAdapter<HomeDO>(homeList, layouts) {
			@Override
			public ArrayList<Integer> onBindItem(VH holder, final int position) {
				final HomeDO home = homeList.get(position);

				switch (pullRecyclerView.getBaseRecyclerViewAdapter().getItemViewType(position)) {
				case 0:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						setupLiveList(((RecyclerView) holder
								.getView(R.id.listview)), home,
								"1002532");
					break;
				case 1:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "热门游戏", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002509", "",
								true);
					break;
				case 2:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "火爆节目", "更多",
								View.VISIBLE, DATA_STATE.To22, "1003965", "",
								true);
					break;
				case 3:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "欢乐主播", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002505", "",
								true);
					break;
				case 4:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "我的世界", "更多",
								View.VISIBLE, DATA_STATE.To22, "1003966", "",
								true);
					break;
				case 5:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "王者荣耀", "更多",
								View.VISIBLE, DATA_STATE.To22, "1003967", "",
								true);
					break;
				case 6:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "绝地求生", "更多",
								View.VISIBLE, DATA_STATE.To22, "1003968", "",
								true);
					break;
				case 7:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "电竞赛事", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002510", "",
								true);
					break;
				}

				return null;
			}

			@Override
			public int getItemType(int position, HomeDO data) {
				return data.type;
			}
		};
	}

	/**
	 * Adapter for the "yy" channel. It has no live row, so type 0 is already a content section and
	 * the five layout entries are all the horizontal layout.
	 */
	private BaseRecyclerViewAdapter createYyAdapter() {
		final ArrayList<Integer> layouts = new ArrayList<Integer>();
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		return new BaseRecyclerViewAdapter<HomeDO>(homeList, layouts) {
			@Override
			public ArrayList<Integer> onBindItem(VH holder, final int position) {
				final HomeDO home = homeList.get(position);

				switch (pullRecyclerView.getBaseRecyclerViewAdapter().getItemViewType(position)) {
				case 0:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "热门MV", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002523", "",
								true);
					break;
				case 1:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "演唱会", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002524", "",
								true);
					break;
				case 2:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "国语", "更多",
								View.VISIBLE, DATA_STATE.To22, "1004056", "",
								true);
					break;
				case 3:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "粤语", "更多",
								View.VISIBLE, DATA_STATE.To22, "1004057", "",
								true);
					break;
				case 4:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "欧美", "更多",
								View.VISIBLE, DATA_STATE.To22, "1004058", "",
								true);
					break;
				}

				return null;
			}

			@Override
			public int getItemType(int position, HomeDO data) {
				return data.type;
			}
		};
	}

	/**
	 * Adapter for the "vr" channel: four horizontal layouts and no live row, types 0 to 3.
	 */
	private BaseRecyclerViewAdapter createVrAdapter() {
		final ArrayList<Integer> layouts = new ArrayList<Integer>();
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		layouts.add(R.layout.layout_horizontal);
		return new BaseRecyclerViewAdapter<HomeDO>(homeList, layouts) {
			@Override
			public ArrayList<Integer> onBindItem(VH holder, final int position) {
				final HomeDO home = homeList.get(position);

				switch (pullRecyclerView.getBaseRecyclerViewAdapter().getItemViewType(position)) {
				case 0:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "女神", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002583", "");
					break;
				case 1:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "游戏.冒险", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002579",
								"1002583");
					break;
				case 2:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSectionStyled(holder, home, "3D大片", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002580",
								"1002584", true);
					break;
				case 3:
					if (home.advContent != null
							|| (home.contentList != null && home.contentList
									.size() != 0))
						bindSection(holder, home, "天下风景", "更多",
								View.VISIBLE, DATA_STATE.To22, "1002579", "");
					break;
				}

				return null;
			}

			@Override
			public int getItemType(int position, HomeDO data) {
				return data.type;
			}
		};
	}

	/**
	 * Binds a section row in the non-large poster style; it delegates to bindSectionStyled with
	 * isLarge set to false.
	 */
	private void bindSection(final BaseRecyclerViewAdapter.VH holder, final HomeDO home, final String title,
			String more, int visible, final DATA_STATE state, final String code,
			final String folderCode) {
		bindSectionStyled(holder, home, title, more, visible, state, code,
				folderCode, false);
	}

	/**
	 * Fills one section row. The optional advert block opens content under folderCode, the "more"
	 * link routes through onCategoryClick, and the inner RecyclerView gets a layout picked by
	 * state. code identifies the section for item clicks and category routing, while folderCode is
	 * used for the advert and the more-click.
	 */
	private void bindSectionStyled(BaseRecyclerViewAdapter.VH holder, final HomeDO home, final String title,
			String more, int visible, final DATA_STATE state, final String code,
			final String folderCode, boolean isLarge) {
		final TextView tv_title = (TextView) holder.getView(R.id.tv_title);
		FrameLayout adv_layout = (FrameLayout) holder.getView(R.id.adv_layout);
		SimpleDraweeView img_adv = (SimpleDraweeView) holder.getView(R.id.img_adv);
		TextView tv_adv_name = (TextView) holder.getView(R.id.tv_adv_name);
		ImageView img_title = (ImageView) holder.getView(R.id.img_title);
		LinearLayout more_layout = (LinearLayout) holder.getView(R.id.more_layout);
		final TextView tv_more = (TextView) holder.getView(R.id.tv_more);
		// The advert block is only configured when the section has advert content, which comes
		// from a secondary-id reply.
		if (home.advContent != null) {
			adv_layout.setVisibility(View.VISIBLE);
			ImageFile file = AppUtils.pickImageFile(home.advContent.getImageFiles(), "6", "5", "3");
			if (file != null) {
				img_adv.setImageURI(Uri.parse(file.url));
			}

			tv_adv_name.setText(home.advContent.name);
			adv_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The advert's folder code is set at click time rather than at bind time, so
					// the opened content carries this section's folderCode.
					home.advContent.folder_code = folderCode;
					onContentClick(folderCode, "1", home.advContent);
				}
			});
		}
		tv_title.setText(title);
		tv_more.setText(more);
		if (home.type == 6 && code.equals("1002443")) {
			img_title.setVisibility(View.VISIBLE);
		}
		// visible is a View visibility constant supplied by each adapter case, for example
		// View.GONE for the first "jx" and "dy" sections.
		more_layout.setVisibility(visible);
		more_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The section's title travels with the click because some handlers, such as
				// handleCwClick and handleYyClick, use it as the page name for codes outside their
				// ProductIds set.
				onCategoryClick(folderCode, code, title);
			}
		});

		RecyclerView listView = (RecyclerView) holder.getView(R.id.listview);
		// A section with only an advert hides its inner list, which avoids an empty grid under the
		// advert.
		if (home.contentList != null && home.contentList.size() != 0) {
			listView.setVisibility(View.VISIBLE);
			listView.setHasFixedSize(false);

			// Every item is stamped with the section code before its adapter is built, so each
			// Content knows which section it was opened from.
			setFolderCode(home, code);
			// To1n gives a horizontal single row, To32 a three-column grid and To22 a two-column
			// poster grid.
			if (state == DATA_STATE.To1n) {
				setupHorizontalList(listView, home, code);
			} else if (state == DATA_STATE.To32) {
				setupGridList(listView, home, code);
			} else if (state == DATA_STATE.To22) {
				setupPosterGrid(listView, home, isLarge, code);
			}
		} else
			listView.setVisibility(View.GONE);
	}

	/**
	 * Writes the given code into every Content of the section, replacing any earlier value. The
	 * list must not be null; callers check this first.
	 */
	private void setFolderCode(HomeDO home, String folder_code) {
		for (Content content : home.contentList) {
			content.folder_code = folder_code;
		}
	}

	/**
	 * Single horizontal row of small icons. Each bound icon carries folderCode as its tag, which
	 * createItemClickListener later reads to open the content.
	 */
	private void setupHorizontalList(RecyclerView view, final HomeDO home,
			final String folderCode) {
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		view.setLayoutManager(layoutManager);
		BaseRecyclerViewAdapter adapter = new BaseRecyclerViewAdapter<Content>(
				home.contentList, createItemClickListener(),
				R.layout.item_category_size) {
			@Override
			public ArrayList<Integer> onBindItem(VH holder, int position) {
				Content content = home.contentList.get(position);
				SimpleDraweeView img_ico = (SimpleDraweeView) holder
						.getView(R.id.img_ico);
				// The tag is the only link from a click back to the section code. An untagged view
				// is ignored by the click listener.
				img_ico.setTag(folderCode);
				TextView tv_title = (TextView) holder.getView(R.id.tv_name);
				tv_title.setText(content.name);
				ImageFile file = AppUtils.pickImageFile(content.getImageFiles(), "8", "7", "3");
				if (file != null) {
					img_ico.setImageURI(Uri.parse(file.url));
				}

				// Returns the ids of the views in this row that carry the folder-code tag, here
				// only the icon.
				ArrayList<Integer> array = new ArrayList<Integer>();
				array.add(R.id.img_ico);

				return array;
			}
		};
		view.setAdapter(adapter);
	}

	/**
	 * Vertical list used for type 0 in most channels. Each row shows an image, a name and schedule
	 * text built by loadSchedule from the content's tags, and the whole row layout is the tagged
	 * click target.
	 */
	private void setupLiveList(RecyclerView view, final HomeDO home,
			final String folderCode) {
		// Returns before touching the view when there is nothing to show, leaving any earlier
		// adapter on the recycled view in place.
		if (home.contentList == null || home.contentList.size() == 0)
			return;

		view.setHasFixedSize(false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		// Auto-measure lets this list, nested inside an outer RecyclerView row, size itself to its
		// contents; the two grid methods below set it for the same reason.
		layoutManager.setAutoMeasureEnabled(true);
		view.setLayoutManager(layoutManager);
		BaseRecyclerViewAdapter adapter = new BaseRecyclerViewAdapter<Content>(
				home.contentList, createItemClickListener(), R.layout.item_live) {
			@Override
			public ArrayList<Integer> onBindItem(VH holder, int position) {
				Content content = home.contentList.get(position);

				RelativeLayout layout1 = (RelativeLayout) holder.getView(R.id.layout1);
				layout1.setTag(folderCode);

				SimpleDraweeView img_ico1 = (SimpleDraweeView) holder.getView(R.id.img_ico1);
				TextView tv_title1 = (TextView) holder.getView(R.id.tv_title1);
				TextView tv_time1 = (TextView) holder.getView(R.id.tv_time1);
				TextView tv_name1 = (TextView) holder.getView(R.id.tv_name1);

				// When no image file is chosen, the content's thumbnail URL is used instead, so
				// live rows show a picture whenever one exists.
				ImageFile file = AppUtils.pickImageFile(content.getImageFiles(), "8", "7", "3");
				if (file != null) {
					img_ico1.setImageURI(Uri.parse(file.url));
				} else {
					img_ico1.setImageURI(Uri.parse(content.thumbnail));
				}
				tv_title1.setText(content.name);
				loadSchedule(content.tags, tv_time1, tv_name1);


				ArrayList<Integer> array = new ArrayList<Integer>();
				array.add(R.id.layout1);

				return array;
			}
		};
		view.setAdapter(adapter);
	}

	/**
	 * Three-column grid of vertical posters. Its episode label and folder-code tag work the same
	 * way as in the poster grid below.
	 */
	private void setupGridList(RecyclerView view, final HomeDO home,
			final String folderCode) {
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
		layoutManager.setAutoMeasureEnabled(true);
		view.setLayoutManager(layoutManager);
		BaseRecyclerViewAdapter adapter = new BaseRecyclerViewAdapter<Content>(
				home.contentList, createItemClickListener(), R.layout.item_img_vertical) {
			@Override
			public ArrayList<Integer> onBindItem(VH holder, int position) {
				Content content = home.contentList.get(position);
				SimpleDraweeView img_ico = (SimpleDraweeView) holder.getView(R.id.img_ico);
				img_ico.setTag(folderCode);
				TextView tv_series = (TextView) holder.getView(R.id.tv_series);
				TextView tv_name = (TextView) holder.getView(R.id.tv_name);
				// Only contents whose type is the TV-series value show the episode label. If items
				// equals update_items, for example both "40", it reads 共40集; if update_items is
				// "12" and items is "40", it reads 12/40.
				if ("电视剧".equals(content.type)) {
					if (content.items.equals(content.update_items))
						tv_series.setText("共"+content.items+"集");
					else
						tv_series.setText(content.update_items+"/"+content.items);

					tv_series.setVisibility(View.VISIBLE);
				}else
					tv_series.setVisibility(View.GONE);

				tv_name.setText(content.name);
				ImageFile file = AppUtils.pickImageFile(content.getImageFiles(), "2", "3", "1");
				if (file != null) {
					img_ico.setImageURI(Uri.parse(file.url));
				}

				ArrayList<Integer> array = new ArrayList<Integer>();
				array.add(R.id.img_ico);

				return array;
			}
		};
		view.setAdapter(adapter);
	}

	/**
	 * Two-column grid of horizontal posters. isLarge decides whether a second text line with
	 * viewpoints is shown.
	 */
	private void setupPosterGrid(RecyclerView view, final HomeDO home,
			final boolean isLarge, final String folderCode) {
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
		layoutManager.setAutoMeasureEnabled(true);
		view.setLayoutManager(layoutManager);
		BaseRecyclerViewAdapter adapter = new BaseRecyclerViewAdapter<Content>(
				home.contentList, createItemClickListener(), R.layout.item_img_horizontal) {
			@Override
			public ArrayList<Integer> onBindItem(VH holder, int position) {
				Content content = home.contentList.get(position);
				SimpleDraweeView img_ico = (SimpleDraweeView) holder.getView(R.id.img_ico);
				img_ico.setTag(folderCode);
				TextView tv_series = (TextView) holder.getView(R.id.tv_series);
				TextView tv_desc = (TextView) holder.getView(R.id.tv_desc);
				TextView tv_name = (TextView) holder.getView(R.id.tv_name);
				if ("电视剧".equals(content.type)) {
					if (content.items.equals(content.update_items))
						tv_series.setText("共"+content.items+"集");
					else
						tv_series.setText(content.update_items+"/"+content.items);

					tv_series.setVisibility(View.VISIBLE);
				}else
					tv_series.setVisibility(View.GONE);


				// The large style keeps the name to one line and adds viewpoints underneath. The
				// normal style lets the name wrap to two lines and hides the second field.
				if (isLarge) {
					tv_desc.setText(content.name);
					tv_desc.setMaxLines(1);
					tv_name.setVisibility(View.VISIBLE);
					tv_name.setText(content.viewpoints);
				} else {
					tv_desc.setText(content.name);
					tv_desc.setMaxLines(2);
					tv_name.setVisibility(View.GONE);
				}

				ImageFile file = AppUtils.pickImageFile(content.getImageFiles(), "3", "2", "1");
				if (file != null) {
					img_ico.setImageURI(Uri.parse(file.url));
				}

				ArrayList<Integer> array = new ArrayList<Integer>();
				array.add(R.id.img_ico);

				return array;
			}
		};
		view.setAdapter(adapter);
	}

	/**
	 * Shared click listener for all inner item adapters. It opens the clicked content using the
	 * section code stored in the view's tag.
	 */
	private BaseRecyclerViewAdapter.OnItemClickListener<Content> createItemClickListener() {
		return new BaseRecyclerViewAdapter.OnItemClickListener<Content>() {
			@Override
			public void onItemClick(View view, int position, Content object) {
				// Views without a tag are ignored; only the tagged views listed by each onBindItem
				// can lead anywhere.
				if (view.getTag() != null) {
					onContentClick(view.getTag().toString(), "1", object);
				}
			}
		};
	}

	/**
	 * Routes a content tap. Web-activity content opens page 21, live content opens page 4 with a
	 * fixed code, and anything else opens page 4 with the given folder and position codes.
	 */
	private void onContentClick(String folderCode, String subCode,
			Content content) {
		// The constant comes first in equals, so a null activity simply falls through to the next
		// check.
		if ("1".equals(content.activity)) {
			openWebContent(content);
		} else {
			// Live content ignores the passed folderCode and uses the fixed code that the live
			// rows also use.
			if (content.type.equals("直播")) {
				openLiveContent("1002532", content);
			} else
				openPlayer(folderCode, subCode, content);
		}
	}

	/**
	 * Web content is opened by its staticUrl, with its name passed as the page title.
	 */
	private void openWebContent(Content content) {
		Bundle data = new Bundle();
		data.putString("url", content.staticUrl);
		data.putString("name", content.name);
		PanelManager.getInstance().openPage(21, data);
	}

	/**
	 * Sends the live-source marker from PlayFrom along with the content, and also writes
	 * folderCode into the content itself.
	 */
	private void openLiveContent(String folderCode, Content content) {
		Bundle data = new Bundle();
		data.putString("parent_code", folderCode);
		data.putInt("from", PlayFrom.Live.value());
		data.putSerializable("content", content);

		content.folder_code = folderCode;

		PanelManager.getInstance().openPage(4, data);
	}

	/**
	 * Non-live playback; subCode is sent as "position", and it is "1" from every caller in this
	 * class.
	 */
	private void openPlayer(String folderCode, String subCode, Content content) {
		Bundle data = new Bundle();
		data.putString("parent_code", folderCode);
		data.putString("position", subCode);
		data.putSerializable("content", content);

		PanelManager.getInstance().openPage(4, data);
	}

	/**
	 * Dispatches a section's more-click to the handler for the current channel. A type_name
	 * without a branch makes the click do nothing.
	 */
	private void onCategoryClick(String folderCode, String subCode, String title) {
		if (category.type_name.equals("jx")) {
			handleJxClick(folderCode, subCode, title);
		} else if (category.type_name.equals("dsj")) {
			handleDsjClick(folderCode, subCode);
		} else if (category.type_name.equals("dy")) {
			handleDyClick(folderCode, subCode);
		} else if (category.type_name.equals("zy")) {
			handleZyClick(folderCode, subCode);
		} else if (category.type_name.equals("dm")) {
			handleDmClick(folderCode, subCode);
		} else if (category.type_name.equals("sr")) {
			handleSrClick(folderCode, subCode);
		} else if (category.type_name.equals("xw")) {
			handleXwClick(folderCode, subCode);
		} else if (category.type_name.equals("yx")) {
			handleYxClick(folderCode, subCode, title);
		} else if (category.type_name.equals("ty")) {
			handleTyClick(folderCode, subCode);
		} else if (category.type_name.equals("vr")) {
			handleVrClick(folderCode, subCode);
		} else if (category.type_name.equals("cw")) {
			handleCwClick(folderCode, subCode, title);
		} else if (category.type_name.equals("yy")) {
			handleYyClick(folderCode, subCode, title);
		}
	}

	/**
	 * More-clicks from the "jx" channel mostly jump to another channel's page, found through
	 * AppState.findCategory by its type key. Two codes are forwarded to the "cw" and "yx"
	 * handlers, and unknown codes open page 12 by code alone.
	 */
	private void handleJxClick(String folderCode, String subCode, String title) {
		CategoryDO item = null;
		if (subCode.equals("1002575")) {
			item = AppState.findCategory("", "", "dsj");
			openCategoryWithFilter(item, null, null);
		} else if (subCode.equals("1002564")) {
			item = AppState.findCategory("", "", "zy");
			openCategory(item.cid, item.name, true, null);
		} else if (subCode.equals("1002541")) {
			// This branch reports its own folder click because item stays null here and the shared
			// report at the end does not fire.
			MobclickAgent.onFolderClick(getActivity(), "1002537", "1002541", "网络出品人");
			openCategoryByName("1002541", "网络出品人");
		} else if (subCode.equals("1002566")) {
			item = AppState.findCategory("", "", "dy");
			openCategoryWithFilter(item, null, null);
		} else if (subCode.equals("1002568")) {
			item = AppState.findCategory("", "", "dm");
			openCategory(item.cid, item.name, true, null);
		} else if (subCode.equals("1002718")) {
			item = AppState.findCategory("", "", "cw");
			// Reuses the channel handler with the target channel's name as title, so a code
			// outside that handler's ProductIds set opens by name.
			handleCwClick("", subCode, item.name);
		} else if (subCode.equals("1004110")) {
			item = AppState.findCategory("", "", "yx");
			handleYxClick("", subCode, item.name);
		} else if (subCode.equals("1002571")) {
			item = AppState.findCategory("", "", "jlp");
			openCategory(item.cid, item.name, true, subCode);
		} else if (subCode.equals("1002555")) {
			item = AppState.findCategory("", "", "mn");
			openCategoryByName(item.cid, item.name);
		} else if (subCode.equals("1002553")) {
			item = AppState.findCategory("", "", "eg");
			openCategoryByName(item.cid, item.name);
		} else if (subCode.equals("1002486")) {
			item = AppState.findCategory("", "", "ty");
			openCategory(item.cid, item.name, true, "1002486");
		} else {
			openCategoryByCode(subCode);
		}

		// One analytics report covers every branch that resolved a category.
		if (item != null) {
			MobclickAgent.onFolderClick(getActivity(), item.cid, item.name);
		}
	}

	/**
	 * More-clicks in the "dsj" channel. Some codes open that channel's filter page with a preset
	 * area or filter value; the rest open page 12 by code and name, and only some of those report
	 * a folder click.
	 */
	private void handleDsjClick(String folderCode, String subCode) {
		CategoryDO item = null;
		if (subCode.equals("1002449")) {
			item = AppState.findCategory("", "", "dsj");
			openCategoryWithFilter(item, null, "最新");
		} else if (subCode.equals("1002439")) {
			MobclickAgent.onFolderClick(getActivity(), "1002438", "1002439", "剧鲜透");
			openCategoryByName(subCode, "剧鲜透");
		} else if (subCode.equals("1002440")) {
			item = AppState.findCategory("", "", "dsj");
			openCategoryWithFilter(item, "内地", null);
		} else if (subCode.equals("1002444")) {
			MobclickAgent.onFolderClick(getActivity(), "1002438", "1002444", "精品网剧");
			openCategoryByName(subCode, "精品网剧");
		} else if (subCode.equals("1002443")) {
			openCategoryByName(subCode, "TVB");
		} else if (subCode.equals("1002441")) {
			openCategoryByName(subCode, "美剧风暴");
		} else if (subCode.equals("1002442")) {
			openCategoryByName(subCode, "热门韩剧");
		} else if (subCode.equals("1002445")) {
			MobclickAgent.onFolderClick(getActivity(), "1002438", "1002445", "独家策划");
			openCategoryByName(subCode, "独家策划");
		} else {
			openCategoryByCode(subCode);
		}
	}

	/**
	 * More-clicks in the "dy" channel. Branches that only set a title fall through to the shared
	 * openCategoryByName at the end; filter and unknown-code branches return early.
	 */
	private void handleDyClick(String folderCode, String subCode) {
		String title = "";
		if (subCode.equals("1002451")) {
			title = "全球风向标";
			MobclickAgent.onFolderClick(getActivity(), "1002450", "1002451", "全球风向标");
		} else if (subCode.equals("1002452") && folderCode.equals("1002463")) {
			CategoryDO item = AppState.findCategory("", "", "dy");
			openCategoryWithFilter(item, "欧美", null);
			return;
		} else if (subCode.equals("1002452")) {
			CategoryDO item = AppState.findCategory("", "", "dy");
			openCategoryWithFilter(item, "内地", null);
			return;
		} else if (subCode.equals("1002464")) {
			MobclickAgent.onFolderClick(getActivity(), "1002450", "1002464", "观影指南");
			title = "观影指南";
		} else if (subCode.equals("1002454")) {
			MobclickAgent.onFolderClick(getActivity(), "1002450", "1002454", "华谊电影");
			title = "华谊电影";
		} else if (subCode.equals("1002465")) {
			MobclickAgent.onFolderClick(getActivity(), "1002450", "1002465", "网络大电影");
			title = "网络大电影";
		} else {
			openCategoryByCode(subCode);
			return;
		}

		// Reached only by the branches that set a title: one page-12 open by code and name for all
		// of them.
		openCategoryByName(subCode, title);
	}

	/**
	 * Codes in the "zy" ProductIds set open the channel's page with that code preselected; one
	 * code opens by name and the rest by code.
	 */
	private void handleZyClick(String folderCode, String subCode) {
		CategoryDO item = AppState.findCategory("", "", "zy");
		if (ProductIds.isSetThreeProduct(subCode)) {
			openCategory(item.cid, item.name, true, subCode);
		} else if (subCode.equals("1002549")) {
			MobclickAgent.onFolderClick(getActivity(), "1002537", "1002549", "独家策划");
			openCategoryByName(subCode, "独家策划");
		} else {
			openCategoryByCode(subCode);
		}
	}

	/**
	 * Same pattern for "dm": codes in its ProductIds set open the channel page with the code
	 * preselected, and others open by code.
	 */
	private void handleDmClick(String folderCode, String subCode) {
		CategoryDO item = AppState.findCategory("", "", "dm");
		if (ProductIds.isSetFourProduct(subCode)) {
			openCategory(item.cid, item.name, true, subCode);
		} else {
			openCategoryByCode(subCode);
		}
	}

	/**
	 * Same pattern for "sr", using its own ProductIds set.
	 */
	private void handleSrClick(String folderCode, String subCode) {
		CategoryDO item = AppState.findCategory("", "", "sr");
		if (ProductIds.isSetFiveProduct(subCode)) {
			openCategory(item.cid, item.name, true, subCode);
		} else {
			openCategoryByCode(subCode);
		}
	}

	/**
	 * Codes outside the "cw" set open by code and the section title rather than by code alone.
	 */
	private void handleCwClick(String folderCode, String subCode, String title) {
		CategoryDO item = AppState.findCategory("", "", "cw");
		if (ProductIds.isSetTenProduct(subCode)) {
			openCategory(item.cid, item.name, true, subCode);
		} else {
			openCategoryByName(subCode, title);
		}
	}

	/**
	 * "xw" codes in its set open the channel page. One code has a fixed title and analytics
	 * report, and the rest open by code.
	 */
	private void handleXwClick(String folderCode, String subCode) {
		CategoryDO item = AppState.findCategory("", "", "xw");
		if (ProductIds.isSetSixProduct(subCode)) {
			openCategory(item.cid, item.name, true, subCode);
		} else if (subCode.equals("1002477")) {
			MobclickAgent.onFolderClick(getActivity(), "1002466", "1002477", "视点");
			openCategoryByName(subCode, "视点");
		} else {
			openCategoryByCode(subCode);
		}
	}

	/**
	 * Same as the "cw" handler but for "yx"; handleJxClick also routes one code here.
	 */
	private void handleYxClick(String folderCode, String subCode, String title) {
		CategoryDO item = AppState.findCategory("", "", "yx");
		if (ProductIds.isSetSevenProduct(subCode)) {
			openCategory(item.cid, item.name, true, subCode);
		} else {
			openCategoryByName(subCode, title);
		}
	}

	/**
	 * "ty" codes in its set open the channel page. One code has a fixed title and report, and the
	 * rest open by code.
	 */
	private void handleTyClick(String folderCode, String subCode) {
		CategoryDO item = AppState.findCategory("", "", "ty");
		if (ProductIds.isSetEightProduct(subCode)) {
			openCategory(item.cid, item.name, true, subCode);
		} else if (subCode.equals("1002491")) {
			MobclickAgent.onFolderClick(getActivity(), "1002484", "1002491", "独家策划");
			openCategoryByName(subCode, "独家策划");
		} else {
			openCategoryByCode(subCode);
		}
	}

	/**
	 * Only codes in the "vr" set lead anywhere; any other code makes the more-click do nothing.
	 */
	private void handleVrClick(String folderCode, String subCode) {
		CategoryDO item = AppState.findCategory("", "", "vr");
		if (ProductIds.isSetOneProduct(subCode)) {
			openCategory(item.cid, item.name, true, subCode);
		}
	}

	/**
	 * Same shape as the "cw" and "yx" handlers, using the "yy" set.
	 */
	private void handleYyClick(String folderCode, String subCode,
			String title) {
		CategoryDO item = AppState.findCategory("", "", "yy");
		if (ProductIds.isSetTwoProduct(subCode)) {
			openCategory(item.cid, item.name, true, subCode);
		} else {
			openCategoryByName(subCode, title);
		}
	}

	/**
	 * Opens page 12 with the category code and name plus the isSecond flag. curFolderCode is added
	 * only when non-null, so callers pass null to leave the preselection unset.
	 */
	private void openCategory(String categoryId, String categoryName, boolean filter, String curFolderCode) {
		Bundle data = new Bundle();
		data.putString("categoryCode", categoryId);
		data.putString("categoryName", categoryName);
		data.putBoolean("isSecond", filter);
		if (curFolderCode != null)
			data.putString("curFolderCode", curFolderCode);
		PanelManager.getInstance().openPage(12, data);
	}

	/**
	 * Opens page 12 with a code and a display name, without the flag or preselection extras.
	 */
	private void openCategoryByName(String categoryId, String categoryName) {
		Bundle data = new Bundle();
		data.putString("categoryCode", categoryId);
		data.putString("categoryName", categoryName);

		PanelManager.getInstance().openPage(12, data);
	}

	/**
	 * Opens page 12 with only a category code, the fallback for codes without specific handling.
	 */
	private void openCategoryByCode(String categoryId) {
		Bundle data = new Bundle();
		data.putString("categoryCode", categoryId);

		PanelManager.getInstance().openPage(12, data);
	}

	/**
	 * Opens page 3, as the filter label does. The mArea and mFilter extras are set only when
	 * non-null, for example area "内地" with no filter for one "dsj" section.
	 */
	private void openCategoryWithFilter(CategoryDO category, String area, String filter) {
		Bundle data = new Bundle();
		data.putSerializable("category", category);
		if (area != null)
			data.putSerializable("mArea", area);
		if (filter != null)
			data.putSerializable("mFilter", filter);
		PanelManager.getInstance().openPage(3, data);
	}

	/**
	 * Orders sections ascending by type through subtraction. For types 3 and 1 it returns 2, so
	 * the type-1 section sorts first.
	 */
	private class TypeComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {
			HomeDO home1 = (HomeDO) obj1;
			HomeDO home2 = (HomeDO) obj2;
			return home1.type - home2.type;// 根据sort升序排列
		}
	}

	/**
	 * Stores the category under "category", the key onActivityCreated reads back. Without it the
	 * fragment skips all setup.
	 */
	public static CategoryListFragmentPro newInstance(CategoryDO category) {
		CategoryListFragmentPro frag = new CategoryListFragmentPro();
		Bundle arg = new Bundle();
		arg.putSerializable("category", category);
		frag.setArguments(arg);
		return frag;
	}

	/**
	 * Builds a content query from the channel item's fields and posts it to the catalog endpoint.
	 * The reply goes to this fragment's handler and is tagged with the item id that handleMessage
	 * matches on.
	 */
	private void requestPage(ChannelItem item) {
		// Skipped when the fragment is not attached to an activity, because the request needs the
		// activity as its context; in that case no reply arrives for this item.
		if (getActivity() != null) {
			String selectorXml = RequestBuilder.buildRelativeContentQuery(
					item.code,
					item.category, "", "", item.tags, item.tagsDesc, "1", item.typeCode);

			OkHttpHelper.getInstance();
			RequestCall call = OkHttpHelper.postXml(getActivity(),
					handler, "http://catalog.example/catalog", selectorXml, item.id);
			// Registers the call under the item id with the base class.
			addRequest(item.id, call);
		}
	}
}
