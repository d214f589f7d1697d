/*
 * Lists live-programme bookings stored in the local database from today onward, grouped under day
 * headers, and lets the user open a programme or cancel its booking. onCreate opens the database
 * and sets up the pull-to-refresh list, whose refresh callback runs loadBookings, and then starts
 * a refresh. programList is the one list shared by the loader, the adapter and the click listener,
 * so it is cleared and refilled in place. Cancelling a booking deletes its database row, cancels
 * the matching alarm and removes the item from the list.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.LiveProgramDO;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.receiver.AlarmNotificationReceiver;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.PullRecyclerView;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.ningxia.utils.DbHelper;
import com.velbeno.alpha.ningxia.utils.TimeUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.sdk.models.catalog.Content;

import java.util.ArrayList;
import java.util.List;

public class BookingActivity extends RootActivity {
    @ViewInject(R.id.topView)
    TopView topView;
    @ViewInject(R.id.pullrecyclerview)
    PullRecyclerView pullRecyclerView;

    private DbUtils dbUtils;
    /**
     * The adapter holds this exact list, so it must be changed in place and never reassigned, or
     * the adapter would keep drawing the old one.
     */
    private List<LiveProgramDO> programList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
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
        return 18;
    }

    private void initViews() {
        topView.setCenterText("节目预约");
        topView.setLeftClickListener(new TopView.LeftClickListener() {

            @Override
            public void onClick(View v) {
                PanelManager.getInstance().closePage(null);
            }
        });
        pullRecyclerView.setOnRequestRefresh(new PullRecyclerView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadBookings();
            }
        });
        // The layout manager and adapter are set before startRefresh, because loadBookings ends by
        // notifying getBaseRecyclerViewAdapter().
        pullRecyclerView.setLayoutManager(new LinearLayoutManager(
                getActivity()));
        pullRecyclerView.setRecyclerViewAdapter(createAdapter());
        pullRecyclerView.startRefresh();
    }

    /**
     * Runs synchronously on the calling thread. It selects rows whose beginDate is at or after
     * today's formatted date, ordered by beginDate ascending. A DbException is printed and leaves
     * the list empty.
     */
    private void loadBookings() {
        try {
            programList.clear();
            List<LiveProgramDO> temp = dbUtils
                    .findAll(Selector
                            .from(LiveProgramDO.class)
                            .where("beginDate", ">=",
                                    TimeUtils.formatDate(System
                                            .currentTimeMillis()))
                            .orderBy("beginDate"));
            if (temp != null && !temp.isEmpty()) {
                programList.addAll(temp);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

        // An empty result shows the empty view and does not call refreshComplete here. With rows,
        // the adapter redraws and the refresh indicator is stopped.
        if (programList.isEmpty()) {
            pullRecyclerView
                    .showEmptyView(
                            R.drawable.ico_live_empty,
                            "在直播播放页面点击预约按钮\n\n播放第一时间提醒\n最新节目不怕错过");
        } else {
            pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
            pullRecyclerView.refreshComplete();
        }
    }

    private BaseRecyclerViewAdapter createAdapter() {
        BaseRecyclerViewAdapter adapter = new BaseRecyclerViewAdapter<LiveProgramDO>(
                programList, createItemClickListener(), R.layout.item_booking) {
            @Override
            public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
                final LiveProgramDO item = programList.get(position);
                TextView tv_day = (TextView) holder.getView(R.id.tv_day);
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                TextView tv_time = (TextView) holder.getView(R.id.tv_time);
                TextView tv_channel = (TextView) holder.getView(R.id.tv_channel);
                TextView tv_state = (TextView) holder.getView(R.id.tv_state);

                tv_name.setText(item.nameSchedule);
                // beginTimeString is read as four digits HHmm; for example 0930 becomes 09:30. A
                // string shorter than four characters throws StringIndexOutOfBoundsException.
                tv_time.setText(item.beginTimeString.substring(0, 2) + ":"
                        + item.beginTimeString.substring(2, 4));
                tv_channel.setText(item.nameTVStation);

                // 根据时间状态来处理相应的按钮显示与颜色
                // A booking of a later day is still to come, whatever its time of day.
                int state = item.beginDateString.equals(TimeUtils.formatDate(System.currentTimeMillis()))
                        ? AppUtils.getProgramTimeStatus(item) : 1;
                // For today's items, getProgramTimeStatus returns -1 for aired or 0 for airing.
                // Any other value, and every later day (forced to 1), takes the last branch, whose
                // button cancels the booking.
                if (state == -1) {
                    // 已播放
                    tv_state.setText("已播放");
                    tv_name.setTextColor(getResources().getColorStateList(
                            R.color.text_9e9e9e));
                    tv_time.setTextColor(getResources().getColorStateList(
                            R.color.text_9e9e9e));
                    tv_channel.setTextColor(getResources().getColorStateList(
                            R.color.text_9e9e9e));
                    tv_state.setBackgroundResource(R.color.transparent);
                } else if (state == 0) {
                    // 播放中
                    tv_state.setText("播放中");
                    tv_name.setTextColor(getResources().getColorStateList(
                            R.color.text_FF9800));
                    tv_time.setTextColor(getResources().getColorStateList(
                            R.color.text_FF9800));
                    tv_channel.setTextColor(getResources().getColorStateList(
                            R.color.text_FF9800));
                    tv_state.setBackgroundResource(R.drawable.shape_corner_filter);
                } else {
                    // 待预约
                    tv_state.setText("取消预约");
                    tv_name.setTextColor(getResources().getColorStateList(
                            R.color.text_9e9e9e));
                    tv_time.setTextColor(getResources().getColorStateList(
                            R.color.text_9e9e9e));
                    tv_channel.setTextColor(getResources().getColorStateList(
                            R.color.text_9e9e9e));
                    tv_state.setBackgroundResource(R.drawable.shape_corner);
                }

                // A day header appears on the first row and wherever beginDate differs from the
                // previous row's. Because rows are sorted by beginDate, each day gets exactly one
                // header.
                if (position == 0) {
                    tv_day.setVisibility(View.VISIBLE);
                    tv_day.setText(formatDateLabel(item));
                } else {
                    if (programList.get(position - 1).beginDate == item.beginDate) {
                        // 与上一条同一天，不重复显示日期
                        tv_day.setVisibility(View.GONE);
                    } else {
                        tv_day.setVisibility(View.VISIBLE);
                        tv_day.setText(formatDateLabel(item));
                    }
                }

                // The two ids returned here are the same two that createItemClickListener switches
                // on.
                ArrayList<Integer> ids = new ArrayList<Integer>();
                ids.add(R.id.tv_state);
                ids.add(R.id.root_layout);
                return ids;
            }

        };
        return adapter;
    }

    private BaseRecyclerViewAdapter.OnItemClickListener<LiveProgramDO> createItemClickListener() {
        BaseRecyclerViewAdapter.OnItemClickListener<LiveProgramDO> listener = new BaseRecyclerViewAdapter.OnItemClickListener<LiveProgramDO>() {
            @Override
            public void onItemClick(View view, int position,
                    final LiveProgramDO programDO) {
                // A row click converts the programme to Content, opens page 4 with it under parent
                // code 1002532, and then finishes this screen.
                switch (view.getId()) {
                case R.id.root_layout:
                    Bundle bundle = new Bundle();
                    Content temp = AppUtils.liveProgramToContent(programDO);
                    bundle.putString("parent_code", "1002532");
                    bundle.putSerializable("content", temp);
                    PanelManager.getInstance().openPage(
                            4, bundle);
                    finish();
                    break;
                case R.id.tv_state:
                    // Recomputes the same state as onBindItem. An aired or airing programme opens
                    // page 4 just as a row click does. One still to come has its booking cancelled
                    // instead.
                    int timeState = programDO.beginDateString.equals(TimeUtils.formatDate(System.currentTimeMillis()))
                            ? AppUtils.getProgramTimeStatus(programDO) : 1;
                    if (timeState == -1 || timeState == 0) {
                        bundle = new Bundle();
                        temp = AppUtils.liveProgramToContent(programDO);
                        bundle.putString("parent_code", "1002532");
                        bundle.putSerializable("content", temp);
                        PanelManager.getInstance().openPage(
                                4, bundle);
                        finish();
                    } else {
                        // remove the program
                        removeBooking(programDO);
                        // The row is deleted and the alarm cancelled before the item leaves
                        // programList. The list is then redrawn without a new query.
                        cancelAlarm(programDO);
                        programList.remove(programDO);
                        pullRecyclerView.getBaseRecyclerViewAdapter()
                                .notifyDataSetChanged();
                    }
                    break;
                }
            }
        };
        return listener;
    }

    /**
     * Deletes every row that matches all five fields, so duplicate rows with the same values are
     * removed together. A failure is printed and ignored, and the row shows up again on the next
     * refresh.
     */
    private void removeBooking(final LiveProgramDO programDO) {
        try {
            dbUtils.delete(LiveProgramDO.class, WhereBuilder.b("beginDate", "=",
                    programDO.beginDate).and("beginTime", "=",
                    programDO.beginTime).and("nameSchedule", "=",
                    programDO.nameSchedule).and("code", "=", programDO.code)
                    .and("nameTVStation", "=", programDO.nameTVStation));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * AlarmManager.cancel matches an equal PendingIntent. The receiver class, the LIVE_TIMER
     * action and the request code from liveProgramSortKey must therefore equal the ones used when
     * the alarm was set, or nothing is cancelled.
     */
    private void cancelAlarm(final LiveProgramDO programDO) {
        Intent intent = new Intent(getActivity(),
                AlarmNotificationReceiver.class);
        intent.setAction("LIVE_TIMER");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getActivity(), AppUtils.liveProgramSortKey(programDO), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager AM = (AlarmManager) getActivity().getSystemService(
                Context.ALARM_SERVICE);
        AM.cancel(pendingIntent);
    }

    /**
     * Returns the today label for today's date. Otherwise it splits the first eight characters of
     * beginDateString 4-2-2 and joins them with dashes. A shorter string throws
     * StringIndexOutOfBoundsException.
     */
    private String formatDateLabel(final LiveProgramDO programDO) {
        String today = TimeUtils.formatDate(System.currentTimeMillis());
        if (programDO.beginDateString.equals(today)) {
            return "今天";
        } else {
            return programDO.beginDateString.substring(0, 4) + "-"
                    + programDO.beginDateString.substring(4, 6) + "-"
                    + programDO.beginDateString.substring(6, 8);
        }
    }
}
