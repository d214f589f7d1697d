/*
 * Lets the user search a content catalog by typing, by tapping a history or hot-word chip, or with
 * the voice dialog, and shows matches in a SearchResultFragment. Every search path ends in
 * search(). search() records the query in a history of at most ten entries, kept as JSON in
 * preferences, and posts a request whose reply reaches handleMessage as message 802. The hot-word
 * request made at startup replies as message 801. The history and hot-word lists belong to this
 * activity and are shared with their adapters, so they are changed in place and the adapters are
 * then notified.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.buriedpoint.api.MobclickAgent;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.ui.components.VoiceSearchView;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.velbeno.alpha.ningxia.ui.fragemnt.SearchResultFragment;
import com.velbeno.alpha.ningxia.utils.JsonUtils;
import com.velbeno.alpha.ningxia.utils.PreferenceUtils;
import com.velbeno.alpha.ningxia.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.ContentResponse;
import com.nornezo.sdk.models.catalog.Hotword;
import com.nornezo.sdk.models.catalog.HotwordResponse;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;

import java.util.ArrayList;

public class SearchActivity extends RootFragmentActivity {

	@ViewInject(R.id.tv_cancel)
	TextView cancelText = null;
	@ViewInject(R.id.img_sound)
	ImageView soundImage = null;
	@ViewInject(R.id.edittext)
	EditText searchEdit = null;
	@ViewInject(R.id.layout)
	LinearLayout searchLayout = null;
	@ViewInject(R.id.result_layout)
	LinearLayout resultLayout = null;
	@ViewInject(R.id.tv_empty)
	TextView emptyText = null;
	@ViewInject(R.id.more_layout)
	RelativeLayout moreLayout = null;
	@ViewInject(R.id.history_layout)
	LinearLayout historyLayout = null;
	@ViewInject(R.id.dele_layout)
	LinearLayout deleteLayout = null;
	@ViewInject(R.id.listview)
	RecyclerView historyList = null;

	@ViewInject(R.id.tv_history)
	TextView historyText = null;

	@ViewInject(R.id.img_history)
	ImageView historyImage = null;
	@ViewInject(R.id.hot_listview)
	RecyclerView hotList = null;
	@ViewInject(R.id.tv_nodata)
	TextView noDataText = null;
	/**
	 * Hot-word names, appended on each successful 801 reply and read directly by the hot-word
	 * adapter.
	 */
	private ArrayList<String> hotwords = new ArrayList<String>();
	private BaseRecyclerViewAdapter<String> hotwordAdapter;
	/**
	 * The part of allHistory now on screen: the first four entries when collapsed, all of them
	 * when expanded. The history adapter holds this exact list, so it must only be cleared and
	 * refilled, never reassigned.
	 */
	private ArrayList<String> shownHistory = new ArrayList<String>();
	private BaseRecyclerViewAdapter<String> historyAdapter;
	/**
	 * Full history, newest first, at most ten entries; each loadHistory() call replaces it with a
	 * list parsed from the stored JSON.
	 */
	private ArrayList<String> allHistory = new ArrayList<String>();
	/**
	 * Created on the first non-empty result and reused afterwards by refreshing it with the new
	 * query.
	 */
	private SearchResultFragment resultFragment;

	@Override
	public boolean handleMessage(Message msg) {
		// Messages are processed here only when the base handler returns true; this method itself
		// always returns false.
		if (super.handleMessage(msg)) {
			switch (msg.what) {
			// Reply to the content search posted by search(). The search panel and result area are
			// made visible first, so a failure or an empty result leaves the empty-state text set
			// by search() on screen.
			case 802:
				hideLoading();
				searchLayout.setVisibility(View.VISIBLE);
				historyLayout.setVisibility(View.GONE);
				resultLayout.setVisibility(View.VISIBLE);
				switch (ResponseResult.fromValue(msg.arg1)) {

				case SUCCESS:
					try {
						ContentResponse response2 = BeanConverter.fromXml(msg.obj.toString(), ContentResponse.class);
						// When there are matches, the fragment takes over and both the search
						// panel and the empty-result panel are hidden. An empty list keeps them
						// and only shows a no-results toast. A parse failure shows the same toast
						// as a server failure.
						if (!response2.getContents().isEmpty()) {
							showResult();
							resultLayout.setVisibility(View.GONE);
							searchLayout.setVisibility(View.GONE);
						} else {
							ToastUtils.showToast("无搜索结果");
						}
					} catch (Exception e) {
						ToastUtils.showToast("搜索失败");
					}
					break;
				case NOTNEWWORK:
					ToastUtils.showToast("网络访问失败");
					break;
				case FAILURE:
					ToastUtils.showToast("搜索失败");
					break;
				default:
					break;

				}
				break;
			// Reply to requestHotwords(); failures are silent, so the hot-word area simply stays
			// empty.
			case 801:
				switch (ResponseResult.fromValue(msg.arg1)) {
				case FAILURE:
					break;
				case NOTNEWWORK:
					break;
				case SUCCESS:
					try {

						HotwordResponse response1 = BeanConverter.fromXml(msg.obj.toString(), HotwordResponse.class);
						if (response1.isSuccess()) {
							if (!response1.hotwordList.isEmpty()) {
								// The first hot word doubles as the input hint; for example, a
								// reply listing three names shows the first as the hint and all
								// three as chips.
								searchEdit.setHint(response1.hotwordList.get(0).name);
								for (Hotword Hotword : response1.hotwordList) {
									hotwords.add(Hotword.name);
								}
								showHotwords();
							}
						}
					} catch (Exception e) {
					}
					break;

				default:
					break;
				}
				break;
			// Message 1000 carries a query string, which is copied into the box and searched, just
			// like a chip tap.
			case 1000:
				searchEdit.setText(msg.obj.toString());
				search(msg.obj.toString());
				break;

			default:
				break;
			}
		}
		return false;
	}

	@Override
	public int getId() {
		return 13;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ViewUtils.inject(this);
		initViews();
	}

	private void initViews() {
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {

				}
			}
		});
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Search, Done, or a hardware Enter key all trigger a search, and the keyboard is
				// hidden first. Returning true consumes the action, even when the trimmed text is
				// empty and only a prompt toast is shown.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager manager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

					String searchKey = searchEdit.getText().toString().trim();
					if (!TextUtils.isEmpty(searchKey)) {
						search(searchKey);
					} else {
						ToastUtils.showToast("请输入内容");
					}
					return true;
				}
				return false;
			}
		});

		historyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the history list. When fewer entries are shown than exist, it expands to
				// all of them; otherwise it collapses back to at most four. For example, with
				// seven stored, four shown expands to seven, and a second tap trims back to four.
				// The label and arrow icon flip to match.
				if (allHistory.size() > shownHistory.size()) {
					shownHistory.clear();
					shownHistory.addAll(allHistory);
					historyAdapter.notifyDataSetChanged();
					historyText.setText("已无更多数据");
					historyImage.setImageResource(R.drawable.ico_up);

				} else {
					shownHistory.clear();
					for (int i = 0; i < 4; i++) {
						if (allHistory.size() > i) {
							shownHistory.add(allHistory.get(i));
						}
					}
					historyAdapter.notifyDataSetChanged();
					historyText.setText("更多搜索记录");
					historyImage.setImageResource(R.drawable.ico_down);
				}
			}
		});

		soundImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VoiceSearchView.show(SearchActivity.this, handler);
			}
		});

		deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wipes the stored history and the in-memory list, then swaps the list for the
				// no-data text and hides the expand row.
				PreferenceUtils.clearPreferences("searchhistory");
				allHistory.clear();
				historyList.setVisibility(View.GONE);
				noDataText.setVisibility(View.VISIBLE);
				moreLayout.setVisibility(View.GONE);
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManager.getInstance().closePage(null);
			}
		});
		// History is loaded from local storage right away; hot words arrive later as message 801.
		loadHistory();
		requestHotwords();
	}

	private void loadHistory() {
		// The stored value is a JSON array of strings, and a missing key yields an empty string. A
		// null parse result is replaced by an empty list, so later code can always call methods on
		// allHistory.
		String history = PreferenceUtils.getString("searchhistory", "keyword", "");
		allHistory = (ArrayList<String>) JsonUtils.getInstance().parseList(history, String.class);
		if (allHistory == null) {
			allHistory = new ArrayList<String>();
		}
		if (allHistory != null && allHistory.size() > 0) {
			// shownHistory gets the first four entries, or fewer if the history is shorter.
			shownHistory.clear();
			for (int i = 0; i < 4; i++) {
				if (allHistory.size() > i) {
					shownHistory.add(allHistory.get(i));
				}
			}

			historyLayout.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
			showHistory();
		} else {
			noDataText.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Puts a new query at the front of the history; a query already present stays where it is and
	 * nothing is written. After insertion, anything past ten entries is trimmed: with ten stored,
	 * adding one makes eleven, and index 10, the oldest, is removed. The list is then saved as
	 * JSON and reloaded so the visible chips refresh.
	 */
	private void saveHistory(String query) {
		boolean aBoolean = false;
		for (String str : allHistory) {
			if (query.equals(str)) {
				aBoolean = true;
				break;
			}
		}

		if (!aBoolean) {
			allHistory.add(0, query);
			if (allHistory.size() > 10) {
				allHistory.remove(10);
			}
			PreferenceUtils.putValue("searchhistory", "keyword", JsonUtils.getInstance().toJson(allHistory));
			loadHistory();
		}
	}

	private void showHistory() {
		// The adapter and its two-column grid are built once and bound to shownHistory; later
		// calls only notify the adapter of changes.
		if (historyAdapter == null) {
			GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
			gridLayoutManager.setAutoMeasureEnabled(true);
			historyList.setLayoutManager(gridLayoutManager);
			historyAdapter = new BaseRecyclerViewAdapter<String>(shownHistory, createItemClickListener(), R.layout.item_search) {
				@Override
				public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
					String s = shownHistory.get(position);
					ImageView localImageView = (ImageView) holder.getView(R.id.img_dot);
					TextView localTextView = (TextView) holder.getView(R.id.tv_word);
					// History chips hide the dot image that hot-word chips show; the returned list
					// holds only the word label's id.
					localImageView.setVisibility(View.GONE);
					localTextView.setText(s);
					ArrayList<Integer> localArrayList = new ArrayList<Integer>();
					localArrayList.add(R.id.tv_word);
					return localArrayList;
				}
			};
			historyList.setAdapter(this.historyAdapter);
		} else {
			historyAdapter.notifyDataSetChanged();
		}
		// The expand row appears only when some entries are hidden, and it is reset to its
		// collapsed label and down arrow.
		if (allHistory.size() > shownHistory.size()) {
			historyText.setText("更多搜索记录");
			historyImage.setImageResource(R.drawable.ico_down);
			moreLayout.setVisibility(View.VISIBLE);
		} else {
			moreLayout.setVisibility(View.GONE);
		}
	}

	private void showHotwords() {
		// Builds a fresh two-column grid and adapter on each call, over the shared hotwords list.
		hotList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		hotwordAdapter = new BaseRecyclerViewAdapter<String>(hotwords, createItemClickListener(), R.layout.item_search) {
			@Override
			public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
				String s = hotwords.get(position);
				ImageView localImageView = (ImageView) holder.getView(R.id.img_dot);
				TextView localTextView = (TextView) holder.getView(R.id.tv_word);
				localImageView.setVisibility(View.VISIBLE);
				localTextView.setText(s);
				ArrayList<Integer> localArrayList = new ArrayList<Integer>();
				localArrayList.add(R.id.tv_word);
				return localArrayList;
			}
		};
		hotList.setAdapter(hotwordAdapter);
	}

	/**
	 * Shared by both lists: the tapped chip's word fills the search box and is searched.
	 */
	private BaseRecyclerViewAdapter.OnItemClickListener<String> createItemClickListener() {
		return new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
			@Override
			public void onItemClick(View paramAnonymousView, int paramAnonymousInt, String paramAnonymousT) {
				searchEdit.setText(paramAnonymousT);
				search(paramAnonymousT);
			}
		};
	}

	private void showResult() {
		// The query is re-read from the search box, so the box must hold the searched text when
		// the reply arrives. Each caller of search() either sets the box text first or takes the
		// query from the box.
		String str = searchEdit.getText().toString().trim();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction trans = fragmentManager.beginTransaction();
		if (resultFragment == null) {
			resultFragment = SearchResultFragment.newInstance(str);
			trans.add(R.id.result_framelayout, resultFragment);
		} else {
			resultFragment.refreshFragments(str);
		}
		trans.show(resultFragment);
		// commitAllowingStateLoss lets the transaction go through even if the reply arrives after
		// the activity's state has been saved, where commit() would throw.
		trans.commitAllowingStateLoss();

	}

	private void requestHotwords() {
		// The reply is routed to handleMessage as message 801, and the call is stored under the
		// same code.
		String str = RequestBuilder.buildHotwordQuery("10");
		RequestCall call = OkHttpHelper.getInstance().postXml(getActivity(), handler,
				"http://catalog.example/tv_catalog/catalog", str, 801);
		putCall(801, call);
	}

	private void search(String query) {
		// The loading indicator and empty-state text are set, and the history is saved, before the
		// request is sent, so a query is remembered even if the search then fails.
		showLoading();
		query = query.trim();
		emptyText.setText("找不到“" + query + "”的相关视频");
		MobclickAgent.onUserSearch(this, query);
		saveHistory(query);
		// The reply comes back as message 802 and is handled in handleMessage; the call is stored
		// under that code.
		String str = RequestBuilder.buildContentSearch(query, "", "1", "1");
		RequestCall call = OkHttpHelper.getInstance().postXml(getActivity(), handler,
				"http://catalog.example/tv_catalog/catalog", str, 802);
		putCall(802, call);
	}

	@Override
	protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
