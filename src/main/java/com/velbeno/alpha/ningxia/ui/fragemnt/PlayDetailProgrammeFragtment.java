/*
 * Shows one channel's programme schedule for today and the next two days, marks which programme is
 * on air, and lets a logged-in user book or cancel reminders for upcoming programmes. Setup
 * requests the schedule and loads stored bookings. The response reaches handleMessage,
 * loadSchedule splits the items into day groups, addDayTabs adds one tab per non-empty group, and
 * refreshItems copies the chosen group into currentItems, the list the adapter shows. Each booking
 * is kept in the database, in livePrograms and as an alarm. While today is shown, a delayed task
 * moves the on-air mark when the next programme starts and informs the host activity.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.model.LiveProgramDO;
import com.velbeno.alpha.ningxia.receiver.AlarmNotificationReceiver;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.sys.MyApplication;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.PullRecyclerView;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.ningxia.utils.DbHelper;
import com.velbeno.alpha.ningxia.utils.ExtraDialog;
import com.velbeno.alpha.ningxia.utils.TimeUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.catalog.ScheduleItem;
import com.nornezo.sdk.models.catalog.ScheduleResponse;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlayDetailProgrammeFragtment extends PlayDetailBaseFragment {
	@ViewInject(R.id.pullrecyclerview)
	PullRecyclerView recyclerView;
	@ViewInject(R.id.detail_filter)
	LinearLayout filterLayout;
	/**
	 * Channel being shown; its tags serve as the catalog code for the request, and its name and
	 * code identify stored bookings.
	 */
	private Content content;
	private boolean compulsory;
	/**
	 * Host activity, set in onAttach; the refresh task reports each newly started programme to it.
	 */
	private ProgramUpdateListener listener;
	private Runnable refreshTask;
	private DbUtils dbUtils;
	/**
	 * Index into dayGroups and dayOffsets, equal to the id of the matching tab view; it is not a
	 * day offset, so when today has no items, index 0 means tomorrow.
	 */
	private int selectedDay = 0;
	/**
	 * Bookings for this channel that start after the moment they were loaded; it stays null until
	 * loadLocalPrograms runs, and isBooked and updateBooking iterate it.
	 */
	private List<LiveProgramDO> livePrograms;
	/**
	 * This same list instance is handed to the adapter, so it is cleared and refilled in place
	 * rather than reassigned.
	 */
	private List<ScheduleItem> currentItems = new ArrayList<ScheduleItem>();
	/**
	 * Parallel to dayOffsets: group i holds the items of the day whose offset from today is
	 * dayOffsets[i]; items only for tomorrow and the day after give two groups with offsets [1,
	 * 2].
	 */
	private List<List<ScheduleItem>> dayGroups = new ArrayList<List<ScheduleItem>>();
	private List<Integer> dayOffsets = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_play_detail_programme, null);
		ViewUtils.inject(this, view);
		// Booking writes use this handle; loadLocalPrograms fetches its own through DbHelper.
		this.dbUtils = DbHelper.getDb(context);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without arguments the list is never set up and nothing is requested; newInstance always
		// supplies them.
		if (getArguments() != null) {
			content = (Content) getArguments().getSerializable("content");
			compulsory = getArguments().getBoolean("compul");
			initRecyclerView();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement ProgramUpdateListener, otherwise attaching fails with a
			// ClassCastException.
			listener = (ProgramUpdateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IProgramUpdate");
		}
	}

	@Override
	public void onDestroy() {
		// Removing the pending refresh stops the runnable from touching the list and listener
		// after destruction.
		if (refreshTask != null) {
			recyclerView.getRecyclerView().removeCallbacks(refreshTask);
		}
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Acts only when the base class reports the message handled; arg1 carries the result code
		// and obj the XML body. It returns false in every case.
		boolean handled = super.handleMessage(msg);
		if (handled) {
			switch (ResponseResult.fromValue(msg.arg1)) {
			case SUCCESS:
				try {
					ScheduleResponse scheduleResponse = BeanConverter.fromXml(msg.obj.toString(), ScheduleResponse.class);
					ArrayList<ScheduleItem> scheduleItems = scheduleResponse.getScheduleItems();
					// An empty schedule is thrown into the catch block so it ends in the same
					// empty state as a parse failure.
					if (scheduleItems.isEmpty()) {
						throw new Exception("数据请求失败");
					} else {
						loadSchedule(scheduleItems);
						recyclerView.hideEmptyView();
					}
				} catch (Exception e) {
					// Loading an empty list clears the tabs and items and cancels any pending
					// refresh before the empty view is shown.
					loadSchedule(new ArrayList<ScheduleItem>());
					recyclerView.showEmptyView(R.drawable.empty_data, "数据请求失败");
				}
				break;
			case FAILURE:
				loadSchedule(new ArrayList<ScheduleItem>());
				recyclerView.showEmptyView(R.drawable.empty_data, "数据请求失败");
				break;
			case NOTNEWWORK:
				loadSchedule(new ArrayList<ScheduleItem>());
				recyclerView.showEmptyView(R.drawable.empty_net, "网络访问失败");
				break;
			}
		}
		return false;
	}

	private void initRecyclerView() {
		// Pull-to-refresh is off; the schedule is reloaded only through onContentItemSelected.
		recyclerView.setAllowPullToRefresh(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setRecyclerViewAdapter(createAdapter());
		requestCatalog(content.tags);
		// Bookings load synchronously here; isBooked iterates livePrograms, so this must have run
		// before any row is bound.
		loadLocalPrograms();
	}

	private void addDayTabs() {
		filterLayout.removeAllViews();
		// Labels are built for all three days; each tab takes its label through dayOffsets, so a
		// tab for tomorrow's group shows the second label even at position 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Calendar calendar = Calendar.getInstance();
		List<String> days = new ArrayList<String>();
		days.add("今天" + "\r\n" + sdf.format(calendar.getTime()));
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		days.add("明天" + "\r\n" + sdf.format(calendar.getTime()));
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		days.add("后天" + "\r\n" + sdf.format(calendar.getTime()));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1f;
		for (int i = 0; i < dayGroups.size(); i++) {
			TextView textView = new TextView(context);
			// The id equals the group index so the click handler can read the new selectedDay
			// straight from the view.
			textView.setId(i);
			textView.setText(days.get(dayOffsets.get(i)));
			textView.setTextColor(this.getResources().getColorStateList(R.color.selector_red_gray));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.VDP_15));
			textView.setGravity(Gravity.CENTER);
			// First tab starts selected, matching the reset of selectedDay to 0 in loadSchedule.
			textView.setSelected(i == 0);
			filterLayout.addView(textView, params);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedDay = v.getId();
					refreshItems();
				}
			});
		}
	}

	private void loadSchedule(ArrayList<ScheduleItem> scheduleItems) {
		dayGroups.clear();
		dayOffsets.clear();
		List<ScheduleItem> today = new ArrayList<ScheduleItem>();
		List<ScheduleItem> tomorrow = new ArrayList<ScheduleItem>();
		List<ScheduleItem> dayAfterTomorrow = new ArrayList<ScheduleItem>();
		// 今天、明天、后天的日期
		Calendar cal = Calendar.getInstance();
		// Dates are compared as yyyyMMdd strings, so begin_date must use the same format; items
		// dated outside the three days are dropped.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String startDate = sdf.format(new Date());
		cal.add(Calendar.DAY_OF_YEAR, 1);
		String endDate = sdf.format(cal.getTime());
		// 后天
		cal.add(Calendar.DAY_OF_YEAR, 1);
		String afterTomorrow = sdf.format(cal.getTime());
		for (int i = 0; i < scheduleItems.size(); i++) {
			String date = scheduleItems.get(i).begin_date;
			if (date.equals(startDate)) {
				today.add(scheduleItems.get(i));
			} else if (date.equals(endDate)) {
				tomorrow.add(scheduleItems.get(i));
			} else if (date.equals(afterTomorrow)) {
				dayAfterTomorrow.add(scheduleItems.get(i));
			}
		}

		// Only days with items get a group, and the recorded offset lets tabs and isTodaySelected
		// know which calendar day each group is.
		if (!today.isEmpty()) {
			dayGroups.add(today);
			dayOffsets.add(0);
		}
		if (!tomorrow.isEmpty()) {
			dayGroups.add(tomorrow);
			dayOffsets.add(1);
		}
		if (!dayAfterTomorrow.isEmpty()) {
			dayGroups.add(dayAfterTomorrow);
			dayOffsets.add(2);
		}

		if (dayGroups.isEmpty()) {
			filterLayout.removeAllViews();
			currentItems.clear();
			// With currentItems empty, this call only cancels a pending refresh.
			scheduleNextRefresh();
			recyclerView.showEmptyView(R.drawable.empty_data, "数据请求失败");
		} else {
			// Reset to the first group because the old index may exceed the new group count.
			selectedDay = 0;
			addDayTabs();
			refreshItems();
		}
	}

	private void refreshItems() {
		// Tab highlight follows selectedDay by child position, which equals the group index.
		for (int i = 0; i < filterLayout.getChildCount(); i++) {
			filterLayout.getChildAt(i).setSelected(i == selectedDay);
		}
		currentItems.clear();
		currentItems.addAll(dayGroups.get(selectedDay));
		if (currentItems.size() > 0) {
			// 重定向滚动列表
			recyclerView.getRecyclerView().scrollToPosition(getCurrentIndex());
			// Rescheduling cancels the previous day's task; on a tab other than today it stops
			// after cancelling.
			scheduleNextRefresh();
			recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
		}
	}

	private BaseRecyclerViewAdapter<ScheduleItem> createAdapter() {
		// Rows come from currentItems; onBindItem returns tv_state only for upcoming rows, and an
		// empty list for aired and on-air rows.
		return new BaseRecyclerViewAdapter<ScheduleItem>(currentItems, createItemClickListener(), R.layout.item_live_detail) {
			@Override
			public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
				ScheduleItem item = dataList.get(position);
				ArrayList<Integer> layouts = new ArrayList<Integer>();
				TextView timeTextView = (TextView) holder.getView(R.id.tv_time);
				TextView nameTextView = (TextView) holder.getView(R.id.tv_name);
				TextView stateTextView = (TextView) holder.getView(R.id.tv_state);
				StringBuffer time = new StringBuffer(item.begin_time);
				// begin_time is HHmmss, so "193000" is shown as 19:30.
				timeTextView.setText(time.substring(0, 2) + ":" + time.substring(2, 4));
				nameTextView.setText(item.name);
				// State -1 is aired, 0 on air, 1 upcoming; every item on a day other than today
				// counts as upcoming.
				int state = getItemState(item);
				if (state == -1) {
					stateTextView.setText("已播出");
					timeTextView.setTextColor(getResources().getColorStateList(R.color.text_9e9e9e));
					nameTextView.setTextColor(getResources().getColorStateList(R.color.text_9e9e9e));
					stateTextView.setTextColor(getResources().getColorStateList(R.color.text_9e9e9e));
					stateTextView.setBackgroundResource(R.color.transparent);
				} else if (state == 0) {
					stateTextView.setText("正在播出");
					timeTextView.setTextColor(getResources().getColorStateList(R.color.text_FF9800));
					nameTextView.setTextColor(getResources().getColorStateList(R.color.text_FF9800));
					stateTextView.setTextColor(getResources().getColorStateList(R.color.text_FF9800));
					stateTextView.setBackgroundResource(R.color.transparent);
				} else {
					// Upcoming rows show a cancel label when booked and a book label otherwise;
					// the click listener flips between the two.
					if (isBooked(item)) {
						stateTextView.setText("取消预约");
						stateTextView.setTextColor(getResources().getColorStateList(R.color.text_424242));
						stateTextView.setBackgroundResource(R.drawable.shape_corner);
					} else {
						stateTextView.setText("预约");
						stateTextView.setTextColor(getResources().getColorStateList(R.color.white));
						stateTextView.setBackgroundResource(R.drawable.shape_corner_filter);
					}
					timeTextView.setTextColor(getResources().getColorStateList(R.color.text_424242));
					nameTextView.setTextColor(getResources().getColorStateList(R.color.text_424242));
					layouts.add(R.id.tv_state);
				}
				return layouts;
			}
		};
	}

	private BaseRecyclerViewAdapter.OnItemClickListener<ScheduleItem> createItemClickListener() {
		return new BaseRecyclerViewAdapter.OnItemClickListener<ScheduleItem>() {
			@Override
			public void onItemClick(View view, int position, ScheduleItem item) {
				// While not logged in, a click opens the login dialog and changes no booking.
				if (AppState.notLoggedIn) {
					showLoginDialog();
				} else {
					// Booking and alarm change together; the redraw picks up the new label because
					// isBooked reads the updated livePrograms.
					if (isBooked(item)) {
						updateBooking(item, false);
						cancelAlarm(item);
					} else {
						updateBooking(item, true);
						setAlarm(item);
					}
					recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
				}
			}
		};
	}

	/**
	 * 安排下次刷新当前播放节目
	 */
	private void scheduleNextRefresh() {
		// Cancelling first, before any early return, keeps at most one refresh pending.
		if (refreshTask != null) {
			recyclerView.getRecyclerView().removeCallbacks(refreshTask);
		}
		if (currentItems.size() == 0) {
			return;
		}
		// 如果当前播放的是最后一个，则不再刷新
		if (getCurrentIndex() == currentItems.size() - 1) {
			return;
		}
		// 如果不是今天的日历，则不刷新
		if (!isTodaySelected()) {
			return;
		}
		final int nextIdx = getCurrentIndex() + 1;
		if (nextIdx >= currentItems.size()) {
			return;
		}
		// 计算下个节目开播的时间和当前时间的差值
		String currentTime = String.format("%06d", TimeUtils.formatHourMinuteSecondAsInt(System.currentTimeMillis()));
		int nextInSeconds = Integer.parseInt(currentItems.get(nextIdx).begin_time.substring(0, 2)) * 3600
				+ Integer.parseInt(currentItems.get(nextIdx).begin_time.substring(2, 4)) * 60 + Integer.parseInt(currentItems.get(nextIdx).begin_time.substring(4, 6));
		int nowInSeconds = Integer.parseInt(currentTime.substring(0, 2)) * 3600 + Integer.parseInt(currentTime.substring(2, 4)) * 60 + Integer.parseInt(currentTime.substring(4, 6));
		int delayInSeconds = nextInSeconds - nowInSeconds;
		// No task is posted when the next start is not later than now.
		if (delayInSeconds <= 0) {
			return;
		}
		// The task reschedules itself, and any earlier task is removed first, so at most one
		// refresh chain is pending. Only the latest task is kept for removal in onDestroy.
		refreshTask = new Runnable() {
			@Override
			public void run() {
				// 刷新列表并通知外部
				recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
				// nextIdx was fixed when the task was created, so this reports the programme that
				// was next at that time.
				listener.onProgramUpdate(currentItems.get(nextIdx));
				// 安排下次的刷新
				scheduleNextRefresh();
			}
		};
		// 延迟多加1秒
		recyclerView.getRecyclerView().postDelayed(refreshTask, (delayInSeconds + 1) * 1000);
	}

	private void showLoginDialog() {
		// Positive button opens a page through PanelManager and closes the dialog; the dialog
		// cannot be dismissed by back or an outside touch, so the user must pick a button.
		ExtraDialog dialog = new ExtraDialog.Builder(getActivity(), R.layout.extra_dialog_two_btn).setMessage(R.string.login_message).setPositiveButton(R.string.login_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PanelManager.getInstance().openPage(5, null);
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.login_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private boolean isBooked(ScheduleItem item) {
		boolean isBooked = false;
		// Matches on begin time, name, date and duration strings; the channel is not compared
		// because livePrograms is already filtered to this channel.
		for (LiveProgramDO liveProgram : livePrograms) {
			if (item.begin_time.equals(liveProgram.beginTimeString) && item.name.equals(liveProgram.nameSchedule)
					&& item.begin_date.equals(liveProgram.beginDateString) && item.duration.equals(liveProgram.duration)) {
				isBooked = true;
				break;
			}
		}
		return isBooked;
	}

	private void loadLocalPrograms() {
		try {
			// Selects this channel's bookings that are today with a start time after now, or on a
			// later date, so bookings already begun are not loaded.
			livePrograms = DbHelper.getDb(getActivity())
					.findAll(Selector.from(LiveProgramDO.class).where("nameTVStation", "=", content.name)
							.and(WhereBuilder.b("beginDate", "=", TimeUtils.formatDate(System.currentTimeMillis()))
									.and("beginTime", ">", TimeUtils.formatHourMinuteSecondAsInt(System.currentTimeMillis()))
									.or("beginDate", ">", TimeUtils.formatDate(System.currentTimeMillis()))));
			// findAll may return null; it and a DbException both leave an empty list so later
			// loops can iterate.
			if (livePrograms == null) {
				livePrograms = new ArrayList<LiveProgramDO>();
			}
		} catch (DbException e) {
			livePrograms = new ArrayList<LiveProgramDO>();
			e.printStackTrace();
		}
	}

	private void updateBooking(ScheduleItem item, boolean saved) {
		if (saved) {
			LiveProgramDO liveProgram = new LiveProgramDO();
			// Date and time are stored as integers for the range queries and as strings for
			// matching in isBooked; a non-numeric value throws NumberFormatException.
			liveProgram.beginDate = Integer.parseInt(item.begin_date);
			liveProgram.beginDateString = item.begin_date;
			liveProgram.beginTime = Integer.parseInt(item.begin_time);
			liveProgram.beginTimeString = item.begin_time;
			liveProgram.duration = item.duration;
			liveProgram.nameSchedule = item.name;
			liveProgram.description = item.descrition;
			liveProgram.code = content.code;
			liveProgram.nameTVStation = content.name;
			liveProgram.type = content.type;
			liveProgram.createTime = content.create_time;
			liveProgram.thumbnail = content.thumbnail;
			liveProgram.tags = content.tags;
			liveProgram.originalCountry = content.original_country;
			liveProgram.folderID = content.folder_code;
			try {
				dbUtils.save(liveProgram);
				// The in-memory list grows only after the save succeeds, so it and the database
				// agree; a failed save leaves the item unbooked.
				livePrograms.add(liveProgram);
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// Deletion matches date, time, name, channel code and channel name; duration,
				// which isBooked compares, is not part of it.
				dbUtils.delete(
						LiveProgramDO.class,
						WhereBuilder.b("beginDate", "=", Integer.parseInt(item.begin_date))
								.and("beginTime", "=", Integer.parseInt(item.begin_time)).and("nameSchedule", "=", item.name)
								.and("code", "=", content.code).and("nameTVStation", "=", content.name));
				// Only the first matching in-memory entry is removed.
				for (int i = 0; i < livePrograms.size(); i++) {
					if (livePrograms.get(i).beginDateString.equals(item.begin_date) && livePrograms.get(i).beginTimeString.equals(item.begin_time)
							&& livePrograms.get(i).nameSchedule.equals(item.name) && livePrograms.get(i).code.equals(content.code)
							&& livePrograms.get(i).nameTVStation.equals(content.name)) {
						livePrograms.remove(i);
						break;
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	private void setAlarm(ScheduleItem item) {
		Intent intent = new Intent(MyApplication.instance, AlarmNotificationReceiver.class);
		intent.setAction("LIVE_TIMER");
		Bundle bundle = new Bundle();
		try {
			// Content and schedule go in as JSON strings; a conversion failure is swallowed, so
			// the extras may lack them.
			bundle.putSerializable("content", BeanConverter.toJson(content));
			bundle.putSerializable("schedule", BeanConverter.toJson(item));
		} catch (Exception e) {
		}
		// The sort key is both the PendingIntent request code and the notification id; cancelAlarm
		// rebuilds the same key, action and receiver, and extras do not count when the system
		// matches PendingIntents.
		int notificationId = AppUtils.scheduleItemSortKey(item);
		bundle.putInt("notificationID", notificationId);
		intent.putExtras(bundle);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.instance, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
		// begin_date is yyyyMMdd and begin_time HHmmss; the month has 1 subtracted because
		// Calendar months start at zero. Milliseconds keep the value from getInstance.
		calendar.set(Integer.parseInt(item.begin_date.substring(0, 4)), Integer.parseInt(item.begin_date.substring(4, 6)) - 1,
				Integer.parseInt(item.begin_date.substring(6, 8)), Integer.parseInt(item.begin_time.substring(0, 2)),
				Integer.parseInt(item.begin_time.substring(2, 4)), Integer.parseInt(item.begin_time.substring(4, 6)));
		AlarmManager alarmManager = (AlarmManager) MyApplication.instance.getSystemService(Context.ALARM_SERVICE);
		// Fires AppState.bookingLeadTime milliseconds before the start and wakes the device.
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() - AppState.bookingLeadTime, pendingIntent);
	}

	private void cancelAlarm(ScheduleItem item) {
		Intent intent = new Intent(getActivity(), AlarmNotificationReceiver.class);
		// 与 setAlarm 中的 Intent 保持一致，才能匹配到已设置的闹钟
		intent.setAction("LIVE_TIMER");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), AppUtils.scheduleItemSortKey(item), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	private int getItemState(ScheduleItem item) {
		int state = 0;
		// indexOf finds the first element equal to the item.
		int reqItemIdx = currentItems.indexOf(item);
		if (!isTodaySelected()) {
			state = 1;
		} else {
			int curItemIdx = getCurrentIndex();
			if (reqItemIdx == curItemIdx) {
				state = 0;
			} else if (reqItemIdx < curItemIdx) {
				state = -1;
			} else {
				state = 1;
			}
		}
		return state;
	}

	/**
	 * On today's tab finds i with begin(i) ≤ now ≤ begin(i+1): for starts 080000, 120000, 180000
	 * and now 130000 the result is 1; at 190000 no pair matches and the last index, 2, is
	 * returned. Other days give 0.
	 */
	private int getCurrentIndex() {
		int index = 0;
		if (!isTodaySelected()) {
			return index;
		}
		int item1;
		int item2;
		int time = TimeUtils.formatHourMinuteSecondAsInt(System.currentTimeMillis());
		for (int i = 0; i < currentItems.size(); i++) {
			item1 = Integer.valueOf(currentItems.get(i).begin_time);
			if (i == currentItems.size() - 1) {
				index = currentItems.size() - 1;
				break;
			}
			item2 = Integer.valueOf(currentItems.get(i + 1).begin_time);
			if (time >= item1 && item2 >= time) {
				index = i;
				break;
			}
		}
		return index;
	}

	private boolean isTodaySelected() {
		// The size check keeps this false when there are no groups, as after an empty response.
		return selectedDay < dayOffsets.size() && dayOffsets.get(selectedDay) == 0;
	}

	@Override
	public void onContentItemSelected(Content content, boolean notified, String catalogCode) {
		super.onContentItemSelected(content, notified, catalogCode);
		this.content = content;
		this.compulsory = (notified);
		if (notified) {
			requestCatalog(content.tags);
		}
	}

	/**
	 * Argument keys match those read in onActivityCreated.
	 */
	public static PlayDetailProgrammeFragtment newInstance(Content content, boolean compulsory) {
		PlayDetailProgrammeFragtment fragment = new PlayDetailProgrammeFragtment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("content", content);
		bundle.putBoolean("compul", compulsory);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void requestCatalog(String catalogCode) {
		// The end value is the date three days from today. The same id, 90, is used for the
		// request and for its registration.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_YEAR, 3);
		// Query built from the catalog code and the end date, with null for the second value.
		String query = RequestBuilder.buildChannelScheduleQuery(catalogCode, null, TimeUtils.formatDate(end.getTimeInMillis()));
		RequestCall requestCall = OkHttpHelper.getInstance().postXml(getActivity(), handler, "http://catalog.example/catalog_service/catalog", query, 90);
		addRequest(90, requestCall);
	}

	/**
	 * Implemented by the host activity; called from the refresh task when the next programme
	 * starts.
	 */
	public interface ProgramUpdateListener {
		public void onProgramUpdate(ScheduleItem item);
	}

}
