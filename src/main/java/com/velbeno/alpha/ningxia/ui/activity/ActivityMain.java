/*
 * Hosts the main screen: a bottom bar with four tabs, each backed by a lazily created fragment
 * inside one container, plus a bar that shows the last played item. On creation it restores stored
 * login, settings, the download queue and today's live-program alarms, then starts requests for
 * play history, app updates, the ad image, and the user's subscriptions and products. Every
 * request is posted with a code that comes back as msg.what in handleMessage, which parses the
 * reply and may post follow-up codes (500, 501, 502) to the same handler. When the user is logged
 * in, the subscription reply (6001) stores AppState.subscriptions before it requests the product
 * list (6002), whose handler reads those subscriptions to choose a dialog.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.buriedpoint.api.MobclickAgent;
import com.android.buriedpoint.api.no.NoUtil;
import com.google.gson.Gson;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.model.Download;
import com.velbeno.alpha.ningxia.model.DownloadingDO;
import com.velbeno.alpha.ningxia.model.LiveProgramDO;
import com.velbeno.alpha.ningxia.model.PlayHistoryDO;
import com.velbeno.alpha.ningxia.receiver.AlarmNotificationReceiver;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.sys.MyApplication;
import com.velbeno.alpha.ningxia.ui.fragemnt.TabCategoryFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.TabHomeFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.TabLiveFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.TabUserFragment;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.ningxia.utils.DbHelper;
import com.velbeno.alpha.ningxia.utils.DownloadManager;
import com.velbeno.alpha.ningxia.utils.ExtraDialog;
import com.velbeno.alpha.ningxia.utils.ImageUtils;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;
import com.velbeno.alpha.ningxia.utils.TimeUtils;
import com.velbeno.alpha.ningxia.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.catalog.ContentResponse;
import com.nornezo.sdk.models.catalog.ImageFile;
import com.nornezo.sdk.models.catalog.UpdataInfo;
import com.nornezo.sdk.models.product.ProductListResponse;
import com.nornezo.sdk.models.product.SubscriptionResponse;
import com.nornezo.sdk.models.userCenter.LoginReturn;
import com.nornezo.sdk.models.userCenter.UCJsonObjListResponse;
import com.nornezo.sdk.models.userCenter.Verification;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;
import com.nornezo.sdk.util.Logger;
import com.nornezo.sdk.util.NetworkUtil;
import com.nornezo.sdk.util.RequestFactory;

import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

import shared.local.data.AppConfig;

public class ActivityMain extends RootFragmentActivity {
    
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static ActivityMain currentInstance = null;
    
    private TabHomeFragment homeFragment;
    private TabCategoryFragment categoryFragment;
    private TabLiveFragment liveFragment;
    private TabUserFragment userFragment;
    /**
     * Opened in onCreate before initData, because initDownloads and scheduleLiveAlarms query it.
     */
    private DbUtils dbUtils = null;
    @ViewInject(R.id.layout_history)
    RelativeLayout historyLayout;
    @ViewInject(R.id.tv_history_name)
    TextView historyNameView;
    @ViewInject(R.id.tv_history_close)
    ImageView historyCloseView;
    @ViewInject(R.id.tab_tv_main)
    TextView mainTab;
    @ViewInject(R.id.tab_tv_category)
    TextView categoryTab;
    @ViewInject(R.id.tab_tv_live)
    TextView liveTab;
    @ViewInject(R.id.tab_tv_user)
    TextView userTab;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be inflated and injected before initData and selectTab run, since both can
        // touch the injected tab and history views.
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        currentInstance = this;
        dbUtils = DbHelper.getDb(this);
        initData();
        // Restoring the saved fragments into the fields before selectTab matters: with null
        // fields, selectTab would build and add a fresh home fragment on top of the one the
        // manager already restored, leaving two overlapping.
        if (savedInstanceState != null) {
            homeFragment = (TabHomeFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, "mainFragment");
            categoryFragment = (TabCategoryFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, "categoryFragment");
            liveFragment = (TabLiveFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, "liveFragment");
            userFragment = (TabUserFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, "userFragment");
        }
        // The home tab is selected on every creation, including after a restore, whatever tab was
        // showing before.
        selectTab(0);
        // A "content" extra on the launching intent opens the content page right away; onNewIntent
        // reuses the same path.
        dispatchContentIntent(getIntent());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // putFragment only accepts fragments the manager currently holds, so each one is also
        // checked against this list, not just for null.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (homeFragment != null && fragments.contains(homeFragment)) {
            getSupportFragmentManager().putFragment(outState, "mainFragment",
                    homeFragment);
        }
        if (categoryFragment != null
                && fragments.contains(categoryFragment)) {
            getSupportFragmentManager().putFragment(outState,
                    "categoryFragment", categoryFragment);
        }
        if (liveFragment != null && fragments.contains(liveFragment)) {
            getSupportFragmentManager().putFragment(outState, "liveFragment",
                    liveFragment);
        }
        if (userFragment != null && fragments.contains(userFragment)) {
            getSupportFragmentManager().putFragment(outState, "userFragment",
                    userFragment);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getId() {
        // Returns the constant 1 to the base class.
        return 1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is always consumed here and handed to PanelManager, so the default Activity back
        // handling never runs for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PanelManager.getInstance().handleBackPress();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, not just the first.
        AppState.debugEnabled = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dispatchContentIntent(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every branch runs only when the base class accepts the message first; either way this
        // method returns false.
        if (super.handleMessage(msg)) {
            switch (msg.what) {
            // Reply to requestCatalog. The first content's first image URL is cached; with no
            // images its thumbnail is used instead; an empty content list caches nothing. Parse
            // errors are only logged.
            case 0: {
                if (isSuccess(msg.arg1)) {
                    String xml = msg.obj.toString();
                    try {
                        ContentResponse response = BeanConverter.fromXml(xml,
                                ContentResponse.class);
                        List<Content> contents = response.getContents();
                        if (!contents.isEmpty()) {
                            List<ImageFile> images = contents.get(0)
                                    .getImageFiles();
                            if (!images.isEmpty()) {
                                cacheAdImage(images.get(0).url);
                            } else {
                                cacheAdImage(contents.get(0).thumbnail);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logDebug(ContentResponse.class.getName(),
                                e.getMessage());
                    }
                }
                break;
            }
            case 2: {
                if (isSuccess(msg.arg1)) {
                    String json = msg.obj.toString();
                    // The raw reply text must contain the literal "code":0 before any parsing is
                    // tried.
                    if (json.contains("\"code\":0")) {
                        try {
                            UpdataInfo up = BeanConverter.fromJson(json,
                                    UpdataInfo.class);
                            // The server's version code is a string parsed to int. For example
                            // "12" against a local appVersionCode of 11 shows a dialog, while "11"
                            // does nothing. A non-numeric value throws and falls into the catch
                            // below.
                            if (Integer.parseInt(up.getVersionCode()) > AppState.appVersionCode) {
                                String tips = getString(R.string.update_message);
                                if (!TextUtils.isEmpty(up.getUpdate())) {
                                    tips = up.getUpdate();
                                }
                                // A forced update goes to 501, whose dialog has no cancel button;
                                // otherwise 500 offers cancel. In both, obj carries the download
                                // URL at index 0 and the message text at index 1.
                                if (up.getForce()) {
                                    Message m = new Message();
                                    m.what = 501;
                                    m.obj = new String[] { up.getUrl(), tips };
                                    handler.sendMessage(m);
                                } else {
                                    Message m = new Message();
                                    m.what = 500;
                                    m.obj = new String[] { up.getUrl(), tips };
                                    handler.sendMessage(m);
                                }
                            }
                        } catch (Exception e) {
                            Logger.logDebug(UpdataInfo.class.getName(),
                                    e.getMessage());
                        }
                    }
                }
                break;
            }
            case 500: {
                if (msg.obj != null) {
                    final String[] params = (String[]) msg.obj;
                    // Optional update: OK starts UpdateActivity with which_update 1 and finishes
                    // this activity; cancel just closes the dialog. Back and outside taps can't
                    // dismiss it.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.update_title)
                            .setMessage(params[1])
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Intent i = new Intent();
                                            i.setClass(ActivityMain.this,
                                                    UpdateActivity.class);
                                            i.putExtra("which_update", 1);
                                            i.putExtra("updateFile", params[0]);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    }).setCancelable(false).show();
                }

                break;
            }
            case 501: {
                if (msg.obj != null) {
                    final String[] params = (String[]) msg.obj;
                    // Forced update: the only way out is OK, which starts UpdateActivity with
                    // which_update 0 and finishes this activity.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.update_title)
                            .setMessage(params[1])
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Intent i = new Intent();
                                            i.setClass(ActivityMain.this,
                                                    UpdateActivity.class);
                                            i.putExtra("which_update", 0);
                                            i.putExtra("updateFile", params[0]);
                                            startActivity(i);
                                            finish();
                                        }
                                    }).setCancelable(false).show();
                }
                break;
            }
            // Sent delayed by showHistoryBar to hide the play-history bar automatically.
            case 502:
                historyLayout.setVisibility(View.GONE);
                break;
            // Reply to requestHistory. Only the first converted history entry is shown. A null
            // result or an empty list leaves the bar untouched.
            case 5007:
                if (isSuccess(msg.arg1)) {
                    String json = msg.obj.toString();
                    try {
                        UCJsonObjListResponse response = BeanConverter
                                .fromJson(json,
                                        UCJsonObjListResponse.class);
                        if (response.result != null) {
                            List<PlayHistoryDO> playHistoryList = AppUtils
                                    .toPlayHistoryList(
                                            response.getUCJsonObjList());
                            if (playHistoryList != null
                                    && playHistoryList.size() > 0) {
                                showHistoryBar(playHistoryList.get(0));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 6001:
                // Reply to requestSubscription, which is only sent when a stored login exists.
                switch (ResponseResult.fromValue(msg.arg1)) {
                case NOTNEWWORK:
                    ToastUtils.showToast("网络访问失败");
                    break;
                case SUCCESS:
                    try {
                        SubscriptionResponse response = BeanConverter
                                .fromJson(msg.obj.toString(),
                                        SubscriptionResponse.class);
                        // The subscriptions are stored before the product list is requested,
                        // because the 6002 handler reads them.
                        AppState.subscriptions = response.getSubInfoList();
                        requestProductList();
                    } catch (Exception e) {
                        ToastUtils.showToast("登录失败：查询用户订购关系失败");
                        // A parse failure still requests the product list, so
                        // AppState.subscriptions keeps whatever value it had before. A FAILURE
                        // result does not request it at all.
                        requestProductList();
                    }
                    break;
                case FAILURE:
                    ToastUtils.showToast("登录失败：查询用户订购关系失败");
                    break;
                default:
                    break;
                }
                break;
            // Reply to requestProductList, which can come from the subscription reply or straight
            // from loadUserInfo when no login is stored.
            case 6002:
                switch (ResponseResult.fromValue(msg.arg1)) {
                case NOTNEWWORK:
                    ToastUtils.showToast("网络访问失败");
                    break;
                case SUCCESS:
                    try {
                        ProductListResponse mProductListResponse = BeanConverter
                                .fromJson(msg.obj.toString(),
                                        ProductListResponse.class);
                        AppState.products = mProductListResponse
                                .getProductList();
                        if (AppState.products.isEmpty()) {
                            ToastUtils.showToast("查询省份产品包不存在");
                        } else {
                            // When not logged in, a non-empty product list shows nothing here; the
                            // login dialog from loadUserInfo covers that case.
                            if (!AppState.notLoggedIn) {
                                // Dialog choice: no subscriptions gives the no-order dialog;
                                // otherwise a non-empty AppState.getOrderTips() is shown as is;
                                // otherwise hasSubscribedProduct picks between message 8 and
                                // message 9.
                                if (AppState.subscriptions.isEmpty()) {
                                    showNoOrderDialog();
                                } else {
                                    String message = AppState.getOrderTips();
                                    if (!TextUtils.isEmpty(message)) {
                                        showMessageDialog(message);
                                    } else {
                                        if (AppState.hasSubscribedProduct(
                                                AppState.subscriptions)) {
                                            showMessageResDialog(
                                                    R.string.noorder_message_8);
                                        } else {
                                            showMessageResDialog(
                                                    R.string.noorder_message_9);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ToastUtils.showToast("查询省份产品包失败");
                    }
                    break;
                case FAILURE:
                    ToastUtils.showToast("查询省份产品包失败");
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            return false;
        }
        return false;
    }

    /**
     * 初始化用户信息、设置开关、缓存队列、预约，并发起启动请求
     */
    private void initData() {
        // Order matters. loadUserInfo sets openId, which requestHistory reads, and loadSettings
        // sets the switches, which initDownloads and scheduleLiveAlarms read.
        loadUserInfo();
        loadSettings();
        initDownloads();
        scheduleLiveAlarms();
        requestHistory();
        requestUpdate();
        requestCatalog();
    }
    
    /**
     * Index 0 to 3 maps to home, category, live and user; any other index only hides everything.
     * For example, selectTab(2) the first time hides whatever exists, creates the live fragment,
     * adds it to layout_container and shows it. Later calls reuse it, so its state survives tab
     * switches.
     */
    private void selectTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        hideAllFragments(ft);
        switch (index) {
        case 0:
            mainTab.setSelected(true);
            if (homeFragment == null) {
                homeFragment = new TabHomeFragment();
                ft.add(R.id.layout_container, homeFragment);
            }
            ft.show(homeFragment);
            // Reports the page change to MobclickAgent with a page number 1 to 4 that matches the
            // tab.
            MobclickAgent.onAppPageLevel(ActivityMain.this,
                    NoUtil.getDetailNo(true), "ActivityMain", 1, "", "首页", "");
            break;
        case 1:
            categoryTab.setSelected(true);
            if (categoryFragment == null) {
                categoryFragment = new TabCategoryFragment();
                ft.add(R.id.layout_container, categoryFragment);
            }
            ft.show(categoryFragment);
            MobclickAgent.onAppPageLevel(ActivityMain.this,
                    NoUtil.getDetailNo(true), "ActivityMain", 2, "", "频道", "");
            break;
        case 2:
            liveTab.setSelected(true);
            if (liveFragment == null) {
                liveFragment = new TabLiveFragment();
                ft.add(R.id.layout_container, liveFragment);
            }
            ft.show(liveFragment);
            MobclickAgent.onAppPageLevel(ActivityMain.this,
                    NoUtil.getDetailNo(true), "ActivityMain", 3, "", "直播", "");
            break;
        case 3:
            userTab.setSelected(true);
            if (userFragment == null) {
                userFragment = new TabUserFragment();
                ft.add(R.id.layout_container, userFragment);
            }
            ft.show(userFragment);
            MobclickAgent.onAppPageLevel(ActivityMain.this,
                    NoUtil.getDetailNo(true), "ActivityMain", 4, "", "我的", "");
            break;
        default:
            break;
        }
        // Unlike commit(), this does not throw when it runs after the state has been saved. The
        // trade-off is that the change can be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * 读取设置开关
     */
    private void loadSettings() {
        // A switch counts as on for any non-null, non-empty stored string. Even "0" or "false"
        // turns it on; only a missing or empty value turns it off.
        String isSwitchOn = PlayerPreferences.getInstance().getString("isSwitchOn_lixian");
        if (isSwitchOn == null || isSwitchOn.equals("")) {
            AppState.isOfflineSwitchOn = false;
        } else {
            AppState.isOfflineSwitchOn = true;
        }

        isSwitchOn = PlayerPreferences.getInstance().getString("isSwitchOn_zidong");
        if (isSwitchOn == null || isSwitchOn.equals("")) {
            AppState.isAutoSwitchOn = false;
        } else {
            AppState.isAutoSwitchOn = true;
        }

        isSwitchOn = PlayerPreferences.getInstance().getString("isSwitchOn_tongzhi");
        if (isSwitchOn == null || isSwitchOn.equals("")) {
            AppState.isNotifySwitchOn = false;
        } else {
            AppState.isNotifySwitchOn = true;
        }

        isSwitchOn = PlayerPreferences.getInstance().getString("isSwitchOn_tuisong");
        if (isSwitchOn == null || isSwitchOn.equals("")) {
            AppState.isPushSwitchOn = false;
        } else {
            AppState.isPushSwitchOn = true;
        }
        
        // Lead time in milliseconds, subtracted from each program's start in scheduleLiveAlarms. A
        // value that isn't a decimal number throws NumberFormatException, and nothing here catches
        // it.
        String bookingTime = PlayerPreferences.getInstance().getString("bookingTime");
        if (bookingTime == null || bookingTime.equals("")) {
            AppState.bookingLeadTime = 0L;
        } else {
            AppState.bookingLeadTime = Long.valueOf(bookingTime);
        }
    }

    /**
     * 缓存队列初始化
     */
    private void initDownloads() {
        // 下载完成通知
        com.velbeno.alpha.ningxia.receiver.DownloadCompleteReceiver.register(this);
        // The list is rebuilt from the database each time, so a second creation of the activity
        // does not duplicate entries.
        DownloadManager.downloadList.clear();// 清空下载列表后从数据库重新加载
        try {
            List<DownloadingDO> downloadings = dbUtils.findAll(DownloadingDO.class);
            if (downloadings != null && downloadings.size() > 0) {
                // Only one download resumes at a time. For three unfinished eligible records, the
                // first resumes and the second and third are marked paused. Records that fail the
                // condition are queued with their pause flag left as loaded.
                boolean started = false;//只启动一个缓存任务
                for (int i = 0; i < downloadings.size(); i++) {
                    // Records whose process text marks them as finished are skipped and stay only
                    // in the database.
                    if (!downloadings.get(i).process.equals("下载已完成")) {
                        Download download = new Download(downloadings.get(i));
                        DownloadManager.downloadList.add(download);
                        // 如果开关打开,且WIFI网络连接,启动下载
                        if (AppState.isAutoSwitchOn
                                && (AppState.isOfflineSwitchOn
                                        || NetworkUtil.isWifiConnected(MyApplication.instance))
                                && download.mPause != 1) {
                            if (!started) {
                                download.isPause = false;
                                download.resumeDownloading();
                            } else {
                                download.isPause = true;
                            }
                            // Set after the first eligible record as well, so every later eligible
                            // record goes to the paused branch.
                            started = true;
                        }
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 预约初始化
     */
    private void scheduleLiveAlarms() {
        try {
            // Only bookings whose beginDate matches today's formatted date are scheduled; those
            // for other days are not touched here.
            List<LiveProgramDO> programs = dbUtils.findAll(
                    Selector.from(LiveProgramDO.class).where(
                            "beginDate", "=", TimeUtils.formatDate(System.currentTimeMillis())));
            if (programs != null) {
                for (LiveProgramDO item : programs) {
                    // Only programs for which getProgramTimeStatus returns 1 get an alarm.
                    if (AppUtils.getProgramTimeStatus(item) == 1) {
                        Intent i = new Intent(MyApplication.instance, AlarmNotificationReceiver.class);
                        i.setAction("LIVE_TIMER");
                        Bundle bundle = new Bundle();
                        // If serialization fails the bundle goes out without these extras, and the
                        // alarm is still set.
                        try {
                            bundle.putSerializable("content",
                                    BeanConverter.toJson(AppUtils.liveProgramToContent(item)));
                            bundle.putSerializable("schedule", BeanConverter
                                    .toJson(AppUtils.liveProgramToScheduleItem(item)));
                        } catch (Exception e) {
                        }
                        // The same key is the PendingIntent request code and the notification ID.
                        // With FLAG_UPDATE_CURRENT, an equal intent with the same code replaces
                        // the earlier extras, and AlarmManager.set replaces the earlier alarm, so
                        // running this again does not stack alarms per program.
                        int requestCode = AppUtils.liveProgramSortKey(item);
                        bundle.putInt("notificationID", requestCode);
                        i.putExtras(bundle);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, i,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        // 执行闹钟
                        Calendar calendar = Calendar.getInstance();
                        // beginDateString is read as yyyyMMdd and beginTimeString as HHmmss. The
                        // month has 1 subtracted because Calendar months start at zero, so "03"
                        // becomes index 2. A time of "083000" gives 08:30:00. Strings that are too
                        // short or not numeric throw an exception that the DbException catch does
                        // not handle.
                        calendar.set(Integer.parseInt(item.beginDateString.substring(0, 4)),
                                Integer.parseInt(item.beginDateString.substring(4, 6)) - 1,
                                Integer.parseInt(item.beginDateString.substring(6, 8)),
                                Integer.parseInt(item.beginTimeString.substring(0, 2)),
                                Integer.parseInt(item.beginTimeString.substring(2, 4)),
                                Integer.parseInt(item.beginTimeString.substring(4, 6)));
                        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                        // The alarm fires bookingLeadTime milliseconds before the start. For
                        // example, a lead time of 300000 wakes the device five minutes early, and
                        // 0 fires at the start itself.
                        alarmManager.set(AlarmManager.RTC_WAKEUP,
                                calendar.getTimeInMillis() - AppState.bookingLeadTime,
                                pendingIntent);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转内容界面
     */
    private void dispatchContentIntent(Intent intent) {
        // A null intent, no extras, or no "content" key means nothing to open.
        if (intent == null || intent.getExtras() == null
                || !intent.getExtras().containsKey("content")) {
            return;
        }
        Content item = (Content) intent.getExtras().getSerializable("content");
        // Only the content item is passed on to page 4; the intent's other extras are dropped.
        Bundle bundle = new Bundle();
        bundle.putSerializable("content", item);
        PanelManager.getInstance().openPage(4, bundle);
    }

    /**
     * 隐藏Fragment
     */
    private void hideAllFragments(FragmentTransaction ft) {
        // Clears every tab's selected state, so selectTab only has to select one.
        mainTab.setSelected(false);
        categoryTab.setSelected(false);
        liveTab.setSelected(false);
        userTab.setSelected(false);
        // Fragments that were never created are skipped.
        if (homeFragment != null) {
            ft.hide(homeFragment);
        }
        if (categoryFragment != null) {
            ft.hide(categoryFragment);
        }
        if (liveFragment != null) {
            ft.hide(liveFragment);
        }
        if (userFragment != null) {
            ft.hide(userFragment);
        }
    }

    /**
     * 缓存广告图片
     */
    private void cacheAdImage(String imageUrl) {
        // Runs on a separate thread because it opens a network stream and decodes a bitmap.
        new Thread(new Runnable() {

            @Override
            public void run() {
                InputStream is = null;
                try {
                    is = ImageUtils.openUrlStream(imageUrl);
                    if (is != null) {
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        // Both preferences are written only after a bitmap has been decoded and
                        // saved. Any failure leaves the previously cached ad URL and path
                        // unchanged.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            String path = ImageUtils.saveWelcomeImage(bitmap);
                            PlayerPreferences.getInstance().putValue("ad_img_url", imageUrl);
                            PlayerPreferences.getInstance().putValue("ad_img", path);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed in finally, so it closes on success and on failure
                    // alike.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }).start();
    }
    
    private void loadUserInfo() {
        String userInfo = PlayerPreferences.getInstance().getString("UserInfo");
        // A stored login marks the user logged in and requests subscriptions; the product list is
        // then requested from the 6001 handler. Without one, the product list is requested
        // directly and the login prompt is shown.
        if (userInfo != null && userInfo.length() > 0) {
            try {
                LoginReturn lr = BeanConverter.fromJson(userInfo,
                        LoginReturn.class);
                AppConfig.setUserInfo(null, null, lr.phone, lr.phone, lr.phone, 1);
                AppState.notLoggedIn = false;
                AppState.userPhone = lr.phone;
                AppState.openId = lr.openId;
                // The subscription request is skipped when AppState.provinceName equals the empty
                // string.
                if (!"".equals(AppState.provinceName)) {
                    requestSubscription(AppState.userPhone);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppState.notLoggedIn = true;
            requestProductList();
            showLoginDialog();
        }
    }
    
    /**
     * 显示未登录对话框
     */
    private void showLoginDialog() {
        // Like the other dialogs below, it can't be closed with back or an outside tap, so only
        // its buttons dismiss it. The positive button opens page 5.
        ExtraDialog mLoginDialog = new ExtraDialog.Builder(getActivity(),
                R.layout.extra_dialog_two_btn).setMessage(R.string.login_message)
                .setPositiveButton(R.string.login_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                PanelManager.getInstance().openPage(5, null);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.login_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).create();
        mLoginDialog.setCancelable(false);
        mLoginDialog.setCanceledOnTouchOutside(false);
        mLoginDialog.show();
    }

    /**
     * 显示未订购对话框
     */
    private void showNoOrderDialog() {
        // The positive button opens page 8; the negative one only dismisses.
        ExtraDialog mNoOrderDialog = new ExtraDialog.Builder(getActivity(),
                R.layout.extra_dialog_two_btn).setMessage(R.string.noorder_message)
                .setPositiveButton("去订购", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PanelManager.getInstance().openPage(8, null);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        mNoOrderDialog.setCancelable(false);
        mNoOrderDialog.setCanceledOnTouchOutside(false);
        mNoOrderDialog.show();
    }

    /**
     * 网络请求提示信息
     */
    private void showMessageDialog(String message) {
        // Shows text that arrives at runtime, such as AppState.getOrderTips().
        ExtraDialog mShowDialog = new ExtraDialog.Builder(
                getActivity(), R.layout.extra_dialog_one_btn).setMessage(message).setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        mShowDialog.setCancelable(false);
        mShowDialog.setCanceledOnTouchOutside(false);
        mShowDialog.show();
    }

    /**
     * 显示资源文字提示
     */
    private void showMessageResDialog(int resId) {
        // Shows a string resource; the 6002 handler uses it for message 8 or message 9.
        ExtraDialog mShowDialog = new ExtraDialog.Builder(
                getActivity(), R.layout.extra_dialog_one_btn).setMessage(resId).setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        mShowDialog.setCancelable(false);
        mShowDialog.setCanceledOnTouchOutside(false);
        mShowDialog.show();
    }
    
    /**
     * 显示播放记录
     */
    private void showHistoryBar(final PlayHistoryDO playHistory) {
        // Null hides the bar. Otherwise the bar is shown and hides itself after 3000 ms through
        // message 502.
        if (playHistory == null) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            historyNameView.setText(playHistory.name);
            handler.sendEmptyMessageDelayed(502, 3000L);
            
            // Each call replaces both click listeners, so they always act on the latest history
            // entry.
            historyCloseView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    historyLayout.setVisibility(View.GONE);
                }
            });
            
            historyLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    historyLayout.setVisibility(View.GONE);
                    Bundle bundle = new Bundle();
                    Content item = new Content();
                    // Opens the enclosing folder when the item differs from it. For example, cid
                    // "A1" with parent_folder_code "F9" opens "F9", while cid "F9" with parent
                    // "F9" opens "F9" itself. The episode number is passed as a string under
                    // "position".
                    if (!playHistory.cid.equals(playHistory.parent_folder_code)) {
                      item.code = playHistory.parent_folder_code;
                    } else {
                      item.code = playHistory.cid;
                    }
                    item.type = playHistory.type;
                    bundle.putString("parent_code", playHistory.folder_code);
                    bundle.putSerializable("content", item);
                    bundle.putString("position", String.valueOf(playHistory.episode));
                    PanelManager.getInstance().openPage(4, bundle);
                }
            });
        }
    }

    /**
     * onClick
     */
    public void onMainClick(View view) {
        // Dispatches by view ID to the matching tab index 0 to 3, or hides the history bar; other
        // IDs are ignored.
        switch (view.getId()) {
        case R.id.tv_history_close:
            historyLayout.setVisibility(View.GONE);
            break;
        case R.id.tab_tv_main:
            selectTab(0);
            break;
        case R.id.tab_tv_category:
            selectTab(1);
            break;
        case R.id.tab_tv_live:
            selectTab(2);
            break;
        case R.id.tab_tv_user:
            selectTab(3);
            break;
        default:
            break;
        }
    }
    
    /**
     * 请求升级
     */
    private void requestUpdate() {
        // The reply comes back to handleMessage as code 2. putCall stores the call under that same
        // code.
        String sql = RequestBuilder.buildCodeJson("anhui");
        RequestCall call = OkHttpHelper.getInstance().postXml(getActivity(), handler,
                "http://cpvas.service.example:8090/cpvas/update", sql, 2);
        putCall(2, call);
    }
    
    /**
     * 请求广告图片
     */
    private void requestCatalog() {
        // The query uses fixed literal arguments. Its reply arrives as code 0 and feeds
        // cacheAdImage.
        String json = RequestBuilder.buildRelativeContentQuery("1002577",
                "", "", "", "", "",
                "1", "2");
        RequestCall call = OkHttpHelper.getInstance().postXml(getActivity(), handler,
                "http://catalog.service.example/app_catalog/catalog", json, 0);
        putCall(0, call);
    }

    /**
     * 请求浏览历史，最后一次一条
     */
    private void requestHistory() {
        // Uses AppState.openId as set by loadUserInfo, which initData calls first.
        Verification fequestVerification = AppUtils.buildVerification(AppState.openId);// 传参
        String fequestJobData_login = new Gson().toJson(fequestVerification);
        // Wraps the serialized verification as a "historyList" command with paging arguments 1 and
        // 1 and the verification's timestamp. The reply arrives as code 5007.
        String json = RequestBuilder.buildCmdVerificationJson("historyList",
                fequestJobData_login, RequestBuilder.requestPage(1, 1,
                        fequestVerification.getTimestamp()));
        RequestCall call = OkHttpHelper.getInstance().postXml(getActivity(), handler,
                "http://user.service.example/user_content/http/Server.do", json, 5007);
        putCall(5007, call);
    }
    
    /**
     * 请求用户省份所对应产品包
     */
    private void requestProductList() {
        // Uses AppState.userPhone, which stays at its prior value when no login is stored. The
        // reply arrives as code 6002.
        String sequence = AppUtils.nextRequestNumber();
        RequestCall call = RequestFactory.requestProductList(getActivity(), handler, sequence,
                AppState.userPhone, AppState.platformType, "", 6002);
        putCall(6002, call);
    }

    /**
     * 请求用户所订购的产品
     */
    private void requestSubscription(String username) {
        // Uses a different sequence generator from requestProductList. The reply arrives as code
        // 6001.
        String sequence = AppUtils.nextSequenceNumber();
        RequestCall call = RequestFactory.requestSubscription(getActivity(), handler, sequence,
                username, AppState.platformType, "", 6001);
        putCall(6001, call);
    }
}
