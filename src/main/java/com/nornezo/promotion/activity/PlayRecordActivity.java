/*
 * Shows the user's play history as a grid and lets the user page through it, delete entries, or
 * replay them. Each onResume reloads the full record list from the database into colList and
 * copies the first ten into show_ColList, which feeds the adapter. Pulling up from the end appends
 * the next ten from colList, with curLastIndex marking the last copied index. A delete toggle
 * flips isDel, which both the item click handler and the per-item views depend on: in delete mode
 * a click removes the record from the database and from all three lists, otherwise it opens the
 * player.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.velbeno.alpha.anhui.R;
import com.nornezo.platform.bean.PlayRecordBean;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.platform.util.WasuLog;
import com.nornezo.promotion.adapter.PlayRecordAdapter;

import java.util.ArrayList;

/**
 * 观看记录，网格显示
 * 
 */
public class PlayRecordActivity extends Activity
{
    private String TAG = "PlayRecordActivity";    
    private ArrayList<PlayRecordBean> colList;
    private PullToRefreshGridView gvFilms;
    private PlayRecordAdapter mAdapter;
    private DBUtil dbUtil;
    private ImageView imgvBack;
    /**
     * Public and static, so it is shared by every instance of this screen; onResume resets it to
     * false and resets the delete icon to match.
     */
    public static boolean isDel = false;
    private ImageView imgvDel;
    private int mScreenWidth;
    // 现只显示前10
    private ArrayList<PlayRecordBean> show_ColList;
    /**
     * Index in colList of the last record copied into show_ColList; 9 means records 0 to 9, the
     * first page of ten, are shown.
     */
    private int curLastIndex = 9;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mycollection_layout);
        gvFilms = (PullToRefreshGridView) findViewById(R.id.gvFilm);
        imgvBack = (ImageView) findViewById(R.id.imgvBack);
        imgvDel = (ImageView) findViewById(R.id.imgvDel);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("观看记录");
        btn_click();
    }

    @Override
    protected void onResume() {
        isDel = false;
        imgvDel.setImageResource(R.drawable.delele);
        // The database is opened only around each query or delete and closed right after, so no
        // connection is held between user actions.
        dbUtil = new DBUtil(this);
        dbUtil.open();
        colList = dbUtil.queryPlayRecord();
        dbUtil.close();
        getScreenWidthAndHeight();
        mAdapter = new PlayRecordAdapter(this, mScreenWidth);
        gvFilms.setAdapter(mAdapter);
        show_ColList = new ArrayList<PlayRecordBean>();
        // 显示数据
        if (null != colList && colList.size() > 0) {
            // 如果大于10.现显示10个
            if (colList.size() >= 10) {
                // With exactly 10 records this copies indexes 0 to 9; the size check only matters
                // if curLastIndex has grown past the list end.
                for (int i = 0; i <= curLastIndex && i < colList.size(); i++) {
                    show_ColList.add(colList.get(i));
                }
            } else {
                // Below ten records no copy is made, so show_ColList and colList are the same
                // list; the size comparison in onPullUpToRefresh is then never true and a pull
                // always shows the last-page toast.
                show_ColList = colList;
            }
            for (PlayRecordBean bean : show_ColList)
            {
                mAdapter.add(bean);
            }
            mAdapter.notifyDataSetChanged();
        }
        // 设置动作，底部弹起事件
        gvFilms.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gvFilms.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
            {
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
            {
                // Worked example with 25 records: the first pull adds indexes 10 to 19 and sets
                // curLastIndex to 19; the second pull takes the else branch, adds 20 to 24 and
                // sets curLastIndex to 25; on the third pull both lists hold 25, so the toast
                // appears.
                if (show_ColList != null && show_ColList.size() < colList.size()) {
                    // A full page of ten is taken only when an index past curLastIndex + 10 still
                    // exists; otherwise the remaining tail is copied.
                    if (curLastIndex + 10 < colList.size()) {
                        for (int i = curLastIndex + 1; i <= curLastIndex + 10; i++)
                        {
                            show_ColList.add(colList.get(i));
                            mAdapter.add(show_ColList.get(show_ColList.size() - 1));
                        }
                        curLastIndex = curLastIndex + 10;
                    } else {
                        for (int i = curLastIndex + 1; i < colList.size(); i++)
                        {
                            show_ColList.add(colList.get(i));
                            mAdapter.add(show_ColList.get(show_ColList.size() - 1));
                        }
                        curLastIndex = colList.size();
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(PlayRecordActivity.this, "已经到最后一页", Toast.LENGTH_SHORT).show();
                }
                // Called on every path, including the toast path, so the pull-to-refresh indicator
                // is always dismissed.
                gvFilms.onRefreshComplete();
            }
        });
        gvFilms.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            @Override
            public void onLastItemVisible()
            {
            }
        });
        gvFilms.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WasuLog.i(TAG, "POS=" + position);
                if (isDel) {
                    dbUtil.open();
                    // 删除数据
                    int ok = dbUtil.delPlayRecord(Integer.parseInt(((PlayRecordBean) mAdapter.getItem(position)).getFenji_id()));
                    WasuLog.i(TAG, "删除ok=" + ok);
                    dbUtil.close();
                    // Lists are updated only when the delete call returns 1; any other result
                    // leaves the grid unchanged.
                    if (ok == 1) {
                        show_ColList.remove(mAdapter.getItem(position));
                        // Decrementing keeps curLastIndex pointing at the same last shown record
                        // after an earlier index is removed, so the next page starts at the
                        // correct record.
                        if (colList.remove(mAdapter.getItem(position))) {
                            curLastIndex--;
                        }
                        // The adapter item is removed last because the two lines above still read
                        // it through getItem(position).
                        mAdapter.remove(mAdapter.getItem(position));
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    Intent intent = new Intent(PlayRecordActivity.this, WasuDetailPlayer.class);
                    intent.putExtra("detail_url", ((PlayRecordBean) mAdapter.getItem(position)).getAsset_url());
                    boolean[] f;
                    // The second flag passed to the player is true only when play_progress is
                    // above 90.
                    if(((PlayRecordBean) mAdapter.getItem(position)).getPlay_progress() > 90){
                        f = new boolean[] { false, true};
                    } else {
                        f = new boolean[] { false, false};
                    }
                    intent.putExtra("fromPlayRecord", f);
                    startActivity(intent);
                }
            }
        });
        super.onResume();
    }
    private void btn_click() {
        imgvBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgvDel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (isDel) {
                    isDel = false;
                    imgvDel.setImageResource(R.drawable.delele);
                } else {
                    isDel = true;
                    imgvDel.setImageResource(R.drawable.right);
                }
                // Loops over adapter items, not visible cells; findViewById returns null for items
                // with no view on screen, and the null check skips them.
                for (int i = 0; i < mAdapter.getCount(); i++)
                {
                    // Item views use fenji_id as their view id; the delete icon's id is fenji_id
                    // with the digit 2 appended as text, so id 123 gives 1232.
                    LinearLayout lly_ct = (LinearLayout) findViewById(Integer.parseInt(((PlayRecordBean) mAdapter.getItem(i)).getFenji_id()));
                    ImageView imv_del = (ImageView) findViewById(Integer.parseInt(((PlayRecordBean) mAdapter.getItem(i)).getFenji_id() + "2"));
                    if (lly_ct != null) {
                        if (lly_ct.getVisibility() == View.VISIBLE) {
                            lly_ct.setVisibility(View.GONE);
                            imv_del.setVisibility(View.VISIBLE);
                        } else {
                            lly_ct.setVisibility(View.VISIBLE);
                            imv_del.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    private void getScreenWidthAndHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Only the width is stored, and it is passed to the adapter in onResume.
        mScreenWidth = dm.widthPixels;
    }
}
