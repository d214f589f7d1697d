/*
 * Gives pages built on the support FragmentActivity the same base as RootActivity: PanelManager
 * registration, page reporting, network tracking, EventBus subscription, a loading dialog and
 * cancelling requests by key. It reuses RootActivity.getNetType to classify the active network.
 * Teardown lives in releasePage, which both onDetachedFromWindow and onDestroy call and a flag
 * limits to one run; only onDestroy also closes the loading dialog. Unlike RootActivity, a switch
 * to noneNet clears the label and wifiConnected, and showNetTip stays silent for that empty label.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.buriedpoint.api.MobclickAgent;
import com.android.buriedpoint.api.no.NoUtil;
import com.velbeno.alpha.ningxia.state.Marker;
import com.velbeno.alpha.ningxia.navigation.PanelItem;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.utils.TANetWorkUtil;
import com.velbeno.alpha.ningxia.utils.TANetworkStateReceiver;
import com.velbeno.alpha.ningxia.utils.DialogUtil;
import com.velbeno.alpha.ningxia.utils.Initializer;
import com.velbeno.alpha.ningxia.utils.NetworkListener;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.req.ResponseResult;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用Activity父类
 */
public abstract class RootFragmentActivity extends FragmentActivity
        implements Handler.Callback, PanelItem {

    /**
     * 是否为Wifi网络
     */
    public boolean wifiConnected = false;
    /**
     * 网络变化监听
     */
    private NetworkListener networkListener;
    /**
     * Type this page last applied; the delayed check compares the shared receiver value against
     * it.
     */
    TANetWorkUtil.netType netType;

    /**
     * Cleared while a 3000 ms check is pending, so further change events in that window start
     * nothing.
     */
    boolean netTipEnabled = true;
    /**
     * Last applied label, either "Wifi", "net" or "wap", or empty after a disconnect or a switch
     * to noneNet.
     */
    String netTypeLabel = "";
    /**
     * 异步请求Handler
     */
    protected Handler handler;
    /**
     * 加载动画
     */
    protected Dialog loadingDialog;

    /**
     * One in-flight request per int key; the keys match Message.what so handleMessage can cancel
     * by message.
     */
    protected Map<Integer, RequestCall> pendingCalls = new HashMap<Integer, RequestCall>();

    /**
     * 获取当前界面的名称
     *
     * @return
     */
    public String getPageName() {
        // The runtime subclass name, which reportPage compares with "ActivityMain" to choose the
        // detail number.
        return this.getClass().getSimpleName();
    }

    /**
     * 上报界面日志
     */
    public void reportPage(String name) {
        String NO;
        // True goes to NoUtil.getDetailNo only for a page class named ActivityMain.
        if ("ActivityMain".equals(getPageName())) {
            NO = NoUtil.getDetailNo(true);
        } else {
            NO = NoUtil.getDetailNo(false);
        }
        // The caller's name fills the name slot; the other slots get -1 and empty strings.
        MobclickAgent.onAppPageLevel(getActivity(),
                NO, getPageName(), -1, "", name, "");
    }

    /**
     * 上报日志
     */
    private void reportPage(String previousPage, String currentPage) {
        String NO;
        if ("ActivityMain".equals(getPageName())) {
            NO = NoUtil.getDetailNo(true);
        } else {
            NO = NoUtil.getDetailNo(false);
        }
        // This page takes the page slot, as in the public overload; the previous page takes the
        // name slot.
        MobclickAgent.onAppPageLevel(getActivity(),
                NO, currentPage, -1, "", previousPage, "");
    }

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adding the page and reporting it happen before super.onCreate, and getPreviousTag is
        // read only after this page is in PanelManager's list.
        PanelManager.getInstance().addPanel(this);
        reportPage(PanelManager.getInstance()
                .getPreviousTag(), getPageName()); // 保存日志
        super.onCreate(savedInstanceState);
        // Runs on the UI thread, so the Handler uses its looper and passes each message to
        // handleMessage.
        this.handler = new Handler(this);
        // Reads the starting network state before the listener exists, so the listener's first
        // comparison has a baseline.
        initNetworkState();
        initNetworkListener();
        Initializer.init(this);
        EventBus.getDefault().register(this);

    }

    /**
     * 处理handler消息
     *
     * @param msg
     * @return
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean winUsable = true;
        // isDestroyed exists only from API 17, so older versions treat the page as usable here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            winUsable = !isDestroyed();
        }

        // Returning false leaves the message unhandled once the page is destroyed.
        if (!winUsable) {
            return false;
        }

        // For a finishing page, the request stored under the key equal to msg.what is cancelled
        // before the message is reported as handled.
        if (null == this || null == handler || isFinishing()) {
            try {
                cancelCall(msg.what);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the two onPause calls below for both analytics agents.
        com.umeng.analytics.MobclickAgent.onResume(this);
        MobclickAgent.onResume(this);
        // Same listener instance that onPause passes to removeRegisterObserver; onCreate builds it before this runs.
        TANetworkStateReceiver.registerObserver(networkListener);
    }

    /**
     * onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
        MobclickAgent.onPause(this);
        TANetworkStateReceiver.removeRegisterObserver(networkListener);
    }

    @Override
    public void onDetachedFromWindow() {
        // Cleanup runs when the window detaches or in onDestroy, whichever comes first.
        super.onDetachedFromWindow();
        releasePage();

    }

    /**
     * Set by the first releasePage call; any later call returns at once, so unregister,
     * removePanel and cancelAllCalls run only once per page.
     */
    private boolean pageReleased = false;

    private void releasePage() {
        if (pageReleased) {
            return;
        }
        pageReleased = true;
        EventBus.getDefault().unregister(this);
        PanelManager.getInstance().removePanel(this);
        cancelAllCalls();
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * onStop
     */
    @Override
    protected void onStop() {
        // Clearing with a null token drops every queued message and callback once the page is no
        // longer visible.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        releasePage();
        // The dialog is closed only here and not in releasePage, so a window detach alone leaves
        // it for onDestroy.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * finalize
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * getActivity
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * 拦截OnKeyDown事件，并执行关闭页面跳转
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Held-key repeats are swallowed so one long back press closes a single page; a true
        // result from interceptKeyDown also consumes the key.
        if (event.getRepeatCount() > 0 || interceptKeyDown(keyCode, event)) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the page through PanelManager rather than the framework's finish.
            PanelManager.getInstance().closePage(null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 界面控制接口
     *
     * @param marker
     */
    public void onEventMainThread(Marker marker) {
        // EventBus 2 needs at least one public onEvent method to register a subscriber; this empty
        // handler meets that, and subclasses may override it for Marker events.
        return;
    }

    /**
     * 拦截子控件的事件,优先于子控件响应事件 用于前台界面的一些快速响应
     *
     * @param keyCode
     * @param event
     * @return
     */
    protected abstract boolean interceptKeyDown(int keyCode, KeyEvent event);

    // -----------------------加载动画-------------------------

    /**
     * 显示加载动画
     */
    protected void showLoading() {
        boolean winUsable = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            winUsable = !isDestroyed();
        }

        // A dialog cannot be shown on a finishing or destroyed window, so both states are ruled
        // out first.
        if (winUsable && !isFinishing()) {

            // Created once and kept in loadingDialog; later calls reshow it only if it is hidden.
            if (loadingDialog == null) {
                loadingDialog = DialogUtil.createLoadingDialog(this, "");
                loadingDialog.setCancelable(true);
                loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Back key down on the dialog is passed to the page's onKeyDown and
                        // consumed, so back while loading behaves as page back.
                        if (event.getAction() == KeyEvent.ACTION_DOWN
                                && keyCode == KeyEvent.KEYCODE_BACK) {
                            getActivity().onKeyDown(keyCode, event);
                            return true;
                        }
                        return false;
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
     * 关闭加载动画
     */
    protected void hideLoading() {
        boolean winUsable = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            winUsable = !isDestroyed();
        }

        // Only a dialog that is showing on a live page is dismissed; a destroyed page relies on
        // onDestroy.
        if (winUsable && !isFinishing() && loadingDialog != null
                && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // --------------------------------------网络change------------------------------------

    private void initNetworkState() {
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        // 判断网络状态
        TANetworkStateReceiver.netType = RootActivity.getNetType(mNetworkInfo);
        wifiConnected = TANetworkStateReceiver.netType == TANetWorkUtil.netType.wifi;
        netType = TANetworkStateReceiver.netType;
    }

    private void initNetworkListener() {
        networkListener = new NetworkListener() {
            @Override
            public void onNetworkChanged(TANetWorkUtil.netType type) {
                super.onNetworkChanged(type);

                // Example: mobile switches to Wi-Fi and back within 3000 ms. The first event
                // schedules the check and the second is ignored. At the end the receiver holds the
                // original mobile type, equal to netType, so nothing changes.
                if (netTipEnabled) {
                    netTipEnabled = false;
                    // The delayed run reads the receiver's shared value rather than the type
                    // argument, so only the final state in the window is applied.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            if (TANetworkStateReceiver.netType != netType) {
                                applyNetType(TANetworkStateReceiver.netType);
                            }
                            netTipEnabled = true;
                        }
                    }, 3000);

                }

            }

            @Override
            public void onNetworkDisconnected() {
                super.onNetworkDisconnected();

                netTypeLabel = "";
                // Shown at once, unlike type changes, which wait out the 3000 ms delay.
                Toast.makeText(getActivity(), "连接网络失败", Toast.LENGTH_SHORT)
                        .show();
            }

            private void applyNetType(TANetWorkUtil.netType type) {
                // For noneNet the label is cleared and wifiConnected reset.
                netType = type;
                if (type == TANetWorkUtil.netType.wifi) {// 切换到Wifi
                    netTypeLabel = "Wifi";
                    wifiConnected = true;
                } else if (type == TANetWorkUtil.netType.CMNET) {// 切换到2g/3g/4g
                    netTypeLabel = "net";
                    wifiConnected = false;

                } else if (type == TANetWorkUtil.netType.CMWAP) {
                    netTypeLabel = "wap";
                    wifiConnected = false;
                } else if (type == TANetWorkUtil.netType.noneNet) {
                    netTypeLabel = "";
                    wifiConnected = false;
                }

                // Called for every applied type; showNetTip itself skips Wi-Fi and the empty label
                // left by noneNet.
                showNetTip();
            }
        };
    }

    /**
     * 网络切换提示
     */
    protected void showNetTip() {
        // 决定显示的文字
        if (!netTypeLabel.equals("Wifi") && !netTypeLabel.equals("")) {
            // Shown for every label except "Wifi" and the empty one.
            Toast.makeText(getActivity(), "网络正在切换至2G/3G/4G网络",
                    Toast.LENGTH_SHORT).show();

        }
    }

    // ------------------------------返回码校验
    // ----------------------------------
    /**
     * 判断返回码是否为成功
     *
     * @param returnCode
     * @return 成功则为true
     */
    protected boolean isSuccess(int returnCode) {
        // Converts the code with ResponseResult.fromValue and compares it with SUCCESS.
        return ResponseResult.fromValue(returnCode) == ResponseResult.SUCCESS;
    }

    // ------------------------------Request请求
    // ----------------------------------
    protected void putCall(Integer what, RequestCall call) {
        // A null call changes nothing; a non-null one first cancels the request already under that
        // key, so putCall(2, a) then putCall(2, b) leaves only b.
        if (null != call) {
            cancelCall(what);
            pendingCalls.put(what, call);
        }
    }

    protected void cancelCall(Integer what) {
        if (pendingCalls.containsKey(what)) {
            RequestCall rcall = pendingCalls.get(what);
            if (null != rcall) {
                // The stored RequestCall serves as the cancel tag; the key is removed even if its
                // value is null.
                OkHttpHelper.getInstance().cancelTag(rcall);
            }
            pendingCalls.remove(what);
        }
    }

    private void cancelAllCalls() {
        // Entries are dropped without per-entry cancellation; the one cancelTag call passes this
        // page as the tag.
        pendingCalls.clear();
        OkHttpHelper.getInstance().cancelTag(this);
    }

}
