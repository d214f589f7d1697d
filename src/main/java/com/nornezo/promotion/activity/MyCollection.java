/*
 * Lists the user's saved collection items from the local database in a pull-to-refresh grid, ten
 * at a time. In browse mode a tap opens the item in the detail player; in delete mode a tap
 * removes it from the database and the grid. Each onResume queries the database again, builds a
 * new adapter and leaves delete mode, so the grid reflects changes made elsewhere. colList holds
 * every saved row, show_ColList the rows already given to the adapter, and curLastIndex the index
 * of the last shown row; pulling from the end appends the next page.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.velbeno.alpha.anhui.R;
import com.nornezo.platform.bean.CollectionBean;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.platform.util.WasuLog;
import com.nornezo.promotion.adapter.FilmItemAdapter;

import java.util.ArrayList;

public class MyCollection extends Activity {

	private String TAG = "MyCollection";

	private PullToRefreshGridView gvFilms;

	private FilmItemAdapter mAdapter;

	private DBUtil dbUtil;

	private ArrayList<CollectionBean> colList; // 收藏列表
	private ArrayList<CollectionBean> show_ColList; // 收藏列表用于展示

	/**
	 * Index of the last row shown; starting at 9 makes the first page indices 0 to 9, which is ten
	 * rows.
	 */
	private int curLastIndex = 9;

	/**
	 * Being static, the flag is held by the class rather than by one instance of this activity.
	 */
	public static boolean isDel = false; // 是否删除，true:是；false:否；

	private ImageView imgvBack;
	private ImageView imgvDel;

	private int mScreenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mycollection_layout);

		gvFilms = (PullToRefreshGridView) findViewById(R.id.gvFilm);
		imgvBack = (ImageView) findViewById(R.id.imgvBack);
		imgvDel = (ImageView) findViewById(R.id.imgvDel);
		btn_click();

	}

	@Override
	protected void onResume() {

		// Resetting delete mode and its icon here makes every return to this screen start in
		// browse mode.
		isDel = true;
		isDel = false;
		imgvDel.setImageResource(R.drawable.delele);

		// The database is open only for this query; the item click handler opens it again for each
		// delete.
		dbUtil = new DBUtil(this);

		dbUtil.open();
		colList = dbUtil.queryMyCollection();
		dbUtil.close();

		getScreenWidthAndHeight();

		mAdapter = new FilmItemAdapter(this, mScreenWidth);
		gvFilms.setAdapter(mAdapter);

		show_ColList = new ArrayList<CollectionBean>();
		if (colList != null && colList.size() > 0) {
			// Example: with 25 rows, indices 0 to 9 are copied and 15 are left for later pulls;
			// with 7 rows show_ColList becomes the same list object as colList, so a later pull
			// finds equal sizes and only shows the last-page toast.
			if (colList.size() >= 10) {
				for (int i = 0; i <= curLastIndex && i < colList.size(); i++) {
					show_ColList.add(colList.get(i));
				}
			} else {
				show_ColList = colList;
			}

			for (CollectionBean assetBean : show_ColList) {
				mAdapter.add(assetBean);
			}
			mAdapter.notifyDataSetChanged();
		}

		// Set a listener to be invoked when the list should be refreshed.
		gvFilms.setMode(Mode.PULL_FROM_END);
		// Only pulling from the end is enabled, so only onPullUpToRefresh does work.
		gvFilms.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {

				if ((show_ColList != null)
						&& (show_ColList.size() < colList.size())) {
					// Example: with 25 rows and curLastIndex 9, 19 is below 25, so indices 10 to
					// 19 are appended and curLastIndex becomes 19; the next pull finds 29 not
					// below 25 and the else branch appends indices 20 to 24.
					if ((curLastIndex + 10) < colList.size()) {
						for (int i = (curLastIndex + 1); i <= (curLastIndex + 10); i++) {
							show_ColList.add(colList.get(i));
							mAdapter.add(show_ColList.get(show_ColList.size() - 1));
						}
						curLastIndex += 10;
					} else {
						for (int i = curLastIndex + 1; i < colList.size(); i++) {
							show_ColList.add(colList.get(i));
							mAdapter.add(show_ColList.get(show_ColList.size() - 1));
						}
						curLastIndex = colList.size();
					}
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(MyCollection.this, "已经到最后一页",
							Toast.LENGTH_SHORT).show();
				}
				// Runs on every path so that the pull indicator is released even when no rows were
				// added.
				gvFilms.onRefreshComplete();
			}
		});
		gvFilms.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});

		gvFilms.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				WasuLog.i(TAG, "POS=" + arg2);
				// The row is deleted by its fenji id, parsed as an int; a non-numeric id makes
				// parseInt throw NumberFormatException.
				if (isDel) {
					dbUtil.open();
					int ok = dbUtil.delMyCollection(Integer
							.parseInt(((CollectionBean) mAdapter.getItem(arg2))
									.getFenji_id()));
					WasuLog.i(TAG, "删除ok=" + ok);
					dbUtil.close();
					// Only a result of 1 changes the lists, so a delete that fails leaves the grid
					// as it was. Removing the row from colList lowers curLastIndex by one, so the
					// next page starts at the row that moved into the freed index.
					if (ok == 1) {
						show_ColList.remove(mAdapter.getItem(arg2));
						if (colList.remove(mAdapter.getItem(arg2))) {
							curLastIndex--;
						}
						// The adapter removal comes last because each earlier removal finds the
						// item through the adapter at position arg2.
						mAdapter.remove(mAdapter.getItem(arg2));
						mAdapter.notifyDataSetChanged();
					}
				} else {

					Intent intent = new Intent(MyCollection.this, WasuDetailPlayer.class);
					intent.putExtra("detail_url", ((CollectionBean) mAdapter.getItem(arg2)).getAsset_url());
					startActivity(intent);
				}
			}
		});

		super.onResume();
	}

	private void btn_click() {

		// 返回
		imgvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 编辑
		imgvDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDel) {
					// 当前为可删除状态
					isDel = false;
					imgvDel.setImageResource(R.drawable.delele);
				} else {
					// 当前为删除状态
					isDel = true;
					imgvDel.setImageResource(R.drawable.right);
				}

				// Two views per item are looked up by ids built from its fenji id: the number
				// itself and the same digits with "2" appended, so id 57 gives views 57 and 572.
				int id,id2;
				ImageView imv,imv_del;
				for (int i = 0; i < mAdapter.getCount(); i++) {
					id = Integer.parseInt(((CollectionBean) mAdapter.getItem(i)).getFenji_id());
					id2 = Integer.parseInt(((CollectionBean) mAdapter.getItem(i)).getFenji_id() + "2");

					imv = (ImageView) findViewById(id);
					imv_del = (ImageView) findViewById(id2);
					// Items whose first view is not found in the window are skipped; for the rest,
					// both views switch together, following the first view's current visibility.
					if (imv != null) {
						if (imv.getVisibility() == View.VISIBLE) {
							imv.setVisibility(View.GONE);
							imv_del.setVisibility(View.GONE);
						} else {
							imv.setVisibility(View.VISIBLE);
							imv_del.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}

	// 计算屏幕分辨率
	private void getScreenWidthAndHeight() {
		// Only the width is read, and it is passed to the adapter's constructor.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
	}

}
