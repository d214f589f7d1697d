/*
 * Base for support fragments that ties the lifecycle to analytics, EventBus and a Handler, and
 * tracks network calls by integer key. onActivityCreated sets context, creates a Handler that
 * calls handleMessage, and registers with EventBus. onDetach and onDestroy clear the handler
 * queue, unregister, drop the tracked calls and dismiss the loading dialog. handleMessage reads
 * msg.what as a request key and cancels that call, so subclasses gate their own handling on
 * super.handleMessage. Two loaders post catalog queries and write the parsed reply into TextViews
 * that the caller supplies.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.buriedpoint.api.MobclickAgent;
import com.android.buriedpoint.api.no.NoUtil;
import com.velbeno.alpha.ningxia.state.Marker;
import com.velbeno.alpha.ningxia.utils.DialogUtil;
import com.velbeno.alpha.ningxia.utils.TimeUtils;
import com.nornezo.okhttp.callback.StringCallback;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.ContentDetailResponse;
import com.nornezo.sdk.models.catalog.ScheduleItem;
import com.nornezo.sdk.models.catalog.ScheduleResponse;
import com.nornezo.sdk.models.catalog.SeriesItem;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;
import com.nornezo.sdk.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

public abstract class BaseFragment extends Fragment implements Handler.Callback {
    protected Context context;
    /**
     * Created in onActivityCreated and null before it, which is why the cleanup paths check it.
     */
    protected Handler handler;
    protected View rootView;
    /**
     * Created on first use by showLoading and reused after that.
     */
    protected Dialog loadingDialog;
    /**
     * Read only in onCreate, so it must be set before the fragment is created to take effect.
     */
    public boolean retainInstance = false;

    /**
     * Static, so one value is shared by every instance of every subclass.
     */
    public static SavedState savedState=null;

    //存储所有的请求
    protected Map<Integer, RequestCall> requestCalls = new HashMap<Integer, RequestCall>();

    // ============
    // 统计数据
    // ============
    public int pageLevel = -1;

    /**
     * pageLevel, pageName and pageExtra are sent to reportPageLevel as level, cid and name
     * whenever the page becomes visible; they stay -1 and empty until a subclass sets them.
     */
    public String pageName = "";

    public String pageExtra = "";

    /**
     * 当层名称
     */
    public String getPageName() {
        // Uses the runtime class, so each subclass reports under its own simple name; the reports
        // compare this name with ActivityMain.
        return getClass().getSimpleName();
    }

    /**
     * 默认统计页面
     */
    public void reportPage(String extra) {
        // getDetailNo gets true only when the simple class name is exactly ActivityMain.
        String pageNo = "ActivityMain".equals(getPageName()) ? NoUtil.getDetailNo(true) : NoUtil.getDetailNo(false);
        // Sends level -1 and an empty cid, with extra in the position that reportPageLevel uses
        // for name.
        MobclickAgent.onAppPageLevel(getActivity(), pageNo, getPageName(), -1, "", extra, "");
    }

    /**
     * 统计带层级的页面
     *
     * @param level 页层
     */
    public void reportPageLevel(int level, String cid, String name) {
        String pageNo = "ActivityMain".equals(getPageName()) ? NoUtil.getDetailNo(true) : NoUtil.getDetailNo(false);
        MobclickAgent.onAppPageLevel(getActivity(), pageNo, getPageName(), level, cid, name, "");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back after super stores it, so each call with true sends a report,
        // repeats included.
        if (getUserVisibleHint()) {
            // 露出了,进行统计
            reportPageLevel(pageLevel, pageName, pageExtra);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (retainInstance) {
            setRetainInstance(true);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // Messages sent to this handler are dispatched to handleMessage on the thread that runs
        // onActivityCreated.
        handler = new Handler(this);

        try {
            // A failed registration is only logged, and the fragment then gets no bus events.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onFragmentResume(getActivity(), getClass());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onFragmentPause(getActivity(), getClass());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding or showing through a fragment transaction does not pause or resume the fragment,
        // so it is reported as a pause or a resume here.
        super.onHiddenChanged(hidden);
        if (hidden) {
            MobclickAgent.onFragmentPause(getActivity(), getClass());
        } else {
            MobclickAgent.onFragmentResume(getActivity(), getClass());
        }
    }

    @Override
    public void onDetach() {
        try {
            // Dropping queued messages keeps delayed ones from reaching the fragment after it
            // detaches; unregistering pairs with the register in onActivityCreated.
            if (handler != null) {
                //清空所有要处理发送到该handler消息队列中的Callbacks和Messages
                handler.removeCallbacksAndMessages(null);
            }
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            Logger.logError(e);
        }
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If a subclass stores rootView, it is detached from its parent here, which requires it to
        // still have one.
        if(rootView!=null) ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onDestroy() {
        // The map is only cleared here. Cancellation goes through cancelTag with this fragment as
        // the tag.
        cancelAllRequests();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // The dialog is dismissed here so none stays on screen after the fragment is destroyed.
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean isHandled = false;
        // The result is true only with a live handler and an attached fragment;
        // CategoryFashionFragment acts only when it is true.
        if ((this != null) && (handler != null) && !isDetached()) {
            try {
                //处理请求取消
                Integer requestKey = msg.what;
                // The message's what is taken as a request key, so a reply delivered with what
                // 2004 cancels and forgets the call stored under 2004.
                cancelRequest(requestKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isHandled = true;
        }
        return isHandled;
    }

    // 事件总线回调，不做处理
    public void onEventMainThread(Marker event) {
    }

    /**
     * 显示loading
     */
    protected void showLoading() {
        if (!isDetached()) {
            if (loadingDialog == null) {
                // Created once and reused; later calls show it again only if it is hidden.
                loadingDialog = DialogUtil.createLoadingDialog(getActivity(), "");
                loadingDialog.setCancelable(true);
                loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // 做默认返回键处理
                        boolean handled = false;
                        // Back on key-down goes to the activity's onKeyDown and is consumed; other
                        // keys and key-up fall through to the dialog.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                            getActivity().onKeyDown(keyCode, event);
                            handled = true;
                        }
                        return handled;
                    }
                });
                loadingDialog.show();
            } else {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        }
    }

    /**
     * 隐藏loading
     */
    protected void hideLoading() {
        if (!isDetached()) {
            // Like showLoading, this does nothing once the fragment is detached.
            if ((loadingDialog != null) && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    protected boolean isSuccess(int result) {
        // The raw code is mapped through ResponseResult, so any value it maps to SUCCESS counts.
        return ResponseResult.fromValue(result) == ResponseResult.SUCCESS;
    }

    /**
     * 添加请求到缓存队列中，其中已存在的会自动关闭
     */
    protected void addRequest(Integer requestKey, RequestCall requestCall) {
        // A null call is ignored and leaves an earlier one in place. Otherwise the earlier call
        // for the key is cancelled first, so one call per key is tracked.
        if (requestCall != null) {
            cancelRequest(requestKey);
            requestCalls.put(requestKey, requestCall);
        }
    }

    /**
     * 取消请求
     */
    protected void cancelRequest(Integer requestKey) {
        // containsKey is checked so that a key mapped to null is still removed.
        if (requestCalls.containsKey(requestKey)) {
            RequestCall requestCall = requestCalls.get(requestKey);
            if (requestCall != null) {
                // The RequestCall object itself is the tag passed to cancelTag.
                OkHttpHelper.getInstance().cancelTag(requestCall);
            }
            requestCalls.remove(requestKey);
        }
    }

    /**
     * 取消所有请求
     */
    private void cancelAllRequests() {
        requestCalls.clear();
        OkHttpHelper.getInstance().cancelTag(this);
    }

    protected void loadSchedule(final String channelCode, final TextView tvSchedule, final TextView channelTitleTextView) {
        // Passes no layout and no tag, so only the two TextViews are updated.
        loadScheduleInfo(channelCode, tvSchedule, channelTitleTextView, null, null);
    }

    protected void loadScheduleInfo(final String channelCode, final TextView tvSchedule, final TextView channelTitleTextView, final View schedulolayout , final String channeltag) {
        // The end date is the formatted date of the following day.
        String xmlParams = RequestBuilder.buildChannelScheduleQuery(channelCode, null,
                TimeUtils.formatDate(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)));
        // 读取播表
        OkHttpHelper.getInstance().postString(getActivity(), "http://catalog.example/catalog", xmlParams, new StringCallback() {
            @Override
            public void onResponse(Object object, int key) {
                handleResponse((String) object, key);
            }

            @Override
            public void onError(Call call, Exception ex, int key) {
                // On error both texts are cleared; tvSchedule may be null but channelTitleTextView
                // may not.
                channelTitleTextView.setText("");
                if(tvSchedule!=null)    tvSchedule.setText("");
            }

            public void handleResponse(String response, int key) {
                // 节目名称、开始时间、频道标记；先挂到布局上，成功后再填入
                String[] scheduleTag = new String[3];
                // The array is attached before parsing, so after any failure the layout still
                // carries the channel tag with a null name and time.
                scheduleTag[2] = channeltag;
                if(schedulolayout!=null) schedulolayout.setTag(scheduleTag);
                // A null response changes nothing but the layout tag.
                if (response != null) {
                    try {
                        // 隐藏请稍后
                        channelTitleTextView.setVisibility(View.GONE);
                        ScheduleResponse schRes = BeanConverter.fromXml(response, ScheduleResponse.class);
                        if (!schRes.getScheduleItems().isEmpty()) {
                            ArrayList<ScheduleItem> schItems = schRes.getScheduleItems();
                            int schCnt = schItems.size();
                            String curTime = TimeUtils.formatHourMinute(System.currentTimeMillis());
                            int w1 = 0;
                            // At 14:05 curTime becomes 140500; begin_time strings are compared
                            // with it as text, which orders correctly only when both are
                            // fixed-width digits.
                            curTime = curTime.replace(":", "") + "00"; // hhmmss
                            // With begin times 120000, 140000 and 160000, index 0 fails because
                            // 140000 is before 140500, and the loop stops at index 1.
                            for (int i = 0; i < schCnt; i++) {
                                String schTime = schItems.get(i).begin_time;
                                String nextTime;
                                w1 = i;
                                // When no slot brackets the current time, including a time before
                                // the first item, w1 ends on the last item.
                                if (w1 == schCnt - 1) {
                                    // 得找下天的时间,这里找最后一条即可
                                    w1 = schCnt - 1;
                                    break;
                                } else {
                                    nextTime = schItems.get(i + 1).begin_time;
                                }
                                if (curTime.compareTo(schTime) >= 0 && nextTime.compareTo(curTime) >= 0) {
                                    break;
                                }
                            }
                            String liveTime = schItems.get(w1).begin_time;
                            // The first four characters become HH:mm, so 140000 becomes 14:00; a
                            // begin time shorter than four characters throws into the catch.
                            liveTime = liveTime.substring(0, 2) + ":" + liveTime.substring(2, 4);
                            channelTitleTextView.setVisibility(View.VISIBLE);
                            channelTitleTextView.setText(schItems.get(w1).name);
                            if(tvSchedule!=null) tvSchedule.setText(liveTime);
                            scheduleTag[0] = schItems.get(w1).name;
                            scheduleTag[1] = liveTime;
                            // Returning skips the clearing below, which runs after a failure or an
                            // empty list.
                            return;
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                    channelTitleTextView.setText("");
                    if(tvSchedule!=null) tvSchedule.setText("");
                }
            }
        });
    }

    protected void loadLatestUpdate(final String channelCode, final TextView channelTitleTextView) {
        String videoDetailsRequestParams = RequestBuilder.buildContentQuery(channelCode, "-1", "", "-1");
        // 请求读取的数据
        OkHttpHelper.getInstance().postString(getActivity(), "http://catalog.example/catalog",
                videoDetailsRequestParams,new StringCallback(){
            @Override
            public void onResponse(Object object, int key) {
                handleResponse((String)object,key);
            }

            @Override
            public void onError(Call call, Exception ex, int key) {
                channelTitleTextView.setText("");
            }

            public void handleResponse(String response, int key) {
                // A null response leaves the title unchanged.
                if (response != null) {
                    try {
                        ContentDetailResponse contentsDetailRes = BeanConverter.fromXml(response,
                                ContentDetailResponse.class);
                        // Takes the first series item's name; an empty series list or a null
                        // detail throws, and the title is cleared.
                        String seriesSegInfo = ((SeriesItem) contentsDetailRes.getContentDetail().getSeriesItems().get(0)).item_name;

                        channelTitleTextView.setText("最近更新:" + seriesSegInfo);
                    }catch (Exception ex){
                        channelTitleTextView.setText("");
                        Logger.logError(ex);
                    }
                }
            }
        });


    }
}
