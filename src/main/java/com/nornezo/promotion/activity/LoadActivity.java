/*
 * Runs the app's launch screen: it starts push registration, shows a stored or cached splash
 * image, checks the network and runs system initialisation, then routes to the update flow, an
 * error dialog or the next screen. Two AsyncTasks carry the background work. SystemInitTask
 * initialises the shared mWasuColumn and reports its outcome, and DataTask then fetches the
 * launch-page column and writes it to load.dat for loadBgImage to read. Every UI step goes back
 * through mHandler as a message code handled in handleMessage, so dialogs, retries and navigation
 * all run on the main thread. A three-tick countdown driven by mRunnable ends in toMainActivity,
 * which picks the guide or main web screen.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.velbeno.alpha.anhui.R;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.anhui.service.PushMessageRegister;
import com.velbeno.alpha.anhui.service.UpdateService;
import com.velbeno.alpha.anhui.service.WasuPushMessageService21;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nornezo.platform.WasuColumn;
import com.nornezo.platform.bean.Column;
import com.nornezo.platform.bean.UserInfo;
import com.nornezo.platform.bean.WasuError;
import com.nornezo.platform.bean.parse.FolderBean;
import com.nornezo.platform.bean.parse.ShowBean;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.nornezo.platform.mmstack.MMUpdateVerify;
import com.nornezo.platform.util.AsyncTaskUtil;
import com.nornezo.platform.util.WasuLog;
import com.nornezo.promotion.anim.ActivitySwitcher;
import com.nornezo.promotion.bean.AppConstant;
import com.nornezo.promotion.bean.LoadPageBean;
import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManagerImpl;
import com.nornezo.promotion.player.PlayerCommonFeatures.CDownloader;
import com.nornezo.promotion.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.promotion.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.promotion.utils.AsyncCountImg;
import com.nornezo.promotion.utils.AsyncImageLoader;
import com.nornezo.promotion.utils.File2ObjectUtils;
import com.nornezo.promotion.utils.ImageConfig;
import com.nornezo.promotion.utils.PackageInfoUtils;
import com.nornezo.promotion.utils.PersonUtil;
import com.nornezo.promotion.utils.ServiceUtil;
import com.nornezo.promotion.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Acts as its own Handler.Callback, so every sendMessage call below ends up in handleMessage on
 * the main thread.
 */
public class LoadActivity extends Activity implements Handler.Callback {
    public static final String zhifubao_firstlogin_url = "http://203.0.113.10:8080/batoss/OauthTokenAction.action";
    public static final String zhifubao_checktoken_url = "http://203.0.113.10:8080/batoss/AuthTokenExp.action";
    public static String AlipayUserId;
    /**
     * Message codes carried in Message.what through mHandler; handleMessage acts on ERROR,
     * UPDATE_MUST_HANDLE, UPDATE_SELECT_HANDLE, CONTINUE_PROGRESS, LOAD_BG_IMG and
     * TO_MAINACTIVITY, and any other value falls to the default branch and does nothing.
     */
    public static final int CONTINUE_PROGRESS = 9;
    public static final int ERROR = 6;
    public static final int LOAD_BG_IMG = 98;
    public static final int NONETWORK_ERROR = 10;
    private static final String TAG = "LoadActivity";
    public static final int RESOURCE_ERROR = 11;
    public static final int SELECT_UPDATE_REQUEST_CODE = 100;
    public static final int SELECT_UPDATE_RESULT_CODE = 101;
    /**
     * Delay in milliseconds used both for the first splash-image load after onCreate and for the
     * first countdown tick posted by beginMainActivity.
     */
    private static final int SKIP_TIME = 1000;
    public static final int START = 1;
    public static final int SUCCESS = 4;
    public static final int SYSINITIAL_ERROR = 2;
    public static final int TO_MAINACTIVITY = 99;
    public static final int UPDATE_MUST_HANDLE = 7;
    public static final int UPDATE_SELECT_HANDLE = 8;
    public static final int WAIT_SETTING_NETWORK = 3;
    public static final int XIEYI = 5;
    private Button btnSkip;
    DBUtil dbUtil;
    private ImageView imgvWelcomeBg;
    private AlertDialog mAlertDialog;
    private DataTask mDataTask;
    private AlertDialog.Builder mDialogBuilder;
    private Handler mHandler;
    private SystemInitTask mInitTask;
    private AlertDialog mSettingDialog;
    private WasuColumn mWasuColumn;
    private DisplayImageOptions options;
    private TextView tvTime;
    /**
     * Countdown in seconds before leaving this screen; mRunnable lowers it once per tick, so
     * starting at 3 the next screen opens about three seconds after beginMainActivity.
     */
    int mSkipTimes = 3;
    Intent mMainIntent = null;
    /**
     * Set only when the user leaves for the wireless settings from the no-network dialog, so that
     * onResume retries startLoading once on return and then clears it.
     */
    private boolean reLoad = false;

    private CPlayer m_cPlayer = null;
    private CDownloader m_cDownloader = null;

        /**
         * One countdown tick: it lowers mSkipTimes, shows it, and reposts itself every 1000 ms
         * until the count reaches zero. Traced from 3, the screen shows 2, then 1, then 0, and on
         * the third tick TO_MAINACTIVITY is sent.
         */
        private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mSkipTimes--;
            tvTime.setText(mSkipTimes + "");
            // Drops any other pending copy of this runnable, so a second call to beginMainActivity
            // cannot start a second, faster countdown chain.
            mHandler.removeCallbacks(mRunnable);
            if (mSkipTimes > 0) {
                mHandler.postDelayed(mRunnable, 1000);
            } else {
                sendMessage(TO_MAINACTIVITY);
            }
        }
    };

    /**
     * 加载引导页背景图
     */
    private Runnable mLoadBgRunnable = new Runnable() {
        @Override
        public void run() {
            sendMessage(LOAD_BG_IMG);
        }
    };

    /**
     * Main-thread dispatcher for all message codes; background tasks and dialog buttons never
     * touch the UI directly but post a code here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ERROR:
                // ERROR messages carry the WasuError from mWasuColumn.getInitError() in msg.obj;
                // its description becomes the dialog text.
                WasuError error = (WasuError) msg.obj;

                mDialogBuilder = new AlertDialog.Builder(this);
                mDialogBuilder.setTitle(R.string.error_title)
                        .setMessage(error.getDescription())
                        .setPositiveButton(R.string.tryAgain,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mAlertDialog.cancel();
                                        // Retry reruns the whole network check and initialisation
                                        // from the start rather than resuming a half-finished
                                        // step.
                                        startLoading();
                                    }
                                })
                        .setNegativeButton(R.string.exit,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mAlertDialog.cancel();
                                        // 退出
                                        System.exit(0);
                                    }
                                }).setCancelable(false);
                mAlertDialog = mDialogBuilder.create();
                mAlertDialog.show();
                break;
            case UPDATE_MUST_HANDLE:
                // The default update text is replaced by the update-tip column's icon path field
                // when the local database has that column, with each literal backslash-n pair
                // turned into a real line break; for example the stored text "A\nB" shows as two
                // lines.
                String tipMsg = getString(R.string.update_message);
                Column updateCol = dbUtil.queryColumnByName("升级提示");
                if (updateCol != null) {
                    tipMsg = updateCol.getColumn_icon_path().replace("\\n", "\n");
                }
                // Forced update: the dialog can't be cancelled and its only button leaves for
                // UpdateActivity, so initialisation never continues past this point.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.update_title)
                        .setMessage(tipMsg)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        // 跳到升级提示页面
                                        Intent updateIntent = new Intent();
                                        updateIntent.setClass(LoadActivity.this, UpdateActivity.class);
                                        // which_update 0 marks the forced path; the optional path
                                        // below passes 1 to UpdateService instead.
                                        updateIntent.putExtra("which_update", 0);
                                        startActivity(updateIntent);

                                        // Finishing here keeps Back from returning to a launch
                                        // screen whose initialisation was stopped for the forced
                                        // update.
                                        finish();

                                    }
                                })
                        .setCancelable(false)
                        .show();
                break;
            case UPDATE_SELECT_HANDLE:
                String selectTipMsg = getString(R.string.update_message);
                Column selectUpdateCol = dbUtil.queryColumnByName("升级提示");
                if (selectUpdateCol != null) {
                    selectTipMsg = selectUpdateCol.getColumn_icon_path().replace("\\n", "\n");
                }
                // Optional update: the builder is kept in mDialogBuilder and the dialog in
                // mAlertDialog, because the button handlers dismiss or cancel mAlertDialog by that
                // field.
                mDialogBuilder = new AlertDialog.Builder(this)
                        .setTitle(R.string.update_title)
                        .setMessage(selectTipMsg)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        // 启动后台升级服务
                                        Intent updateIntent = new Intent();
                                        updateIntent.setClass(LoadActivity.this, UpdateService.class);
                                        updateIntent.putExtra("which_update", 1);
                                        // Passes the update file that MMUpdateVerify holds in a
                                        // static field, so it must already be set by the earlier
                                        // initialisation.
                                        updateIntent.putExtra("updateFile", MMUpdateVerify.updateFile);
                                        updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startService(updateIntent);
                                        // Either button ends with CONTINUE_PROGRESS, so accepting
                                        // starts the download in the background while
                                        // initialisation carries on.
                                        mAlertDialog.dismiss();
                                        // 继续系统初始化
                                        sendMessage(CONTINUE_PROGRESS);
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining skips the download but continues
                                        // initialisation in the same way as accepting.
                                        mAlertDialog.cancel();
                                        Message mmsg = new Message();
                                        mmsg.what = CONTINUE_PROGRESS;
                                        sendMessage(mmsg);
                                    }
                                }).setCancelable(false);

                mAlertDialog = mDialogBuilder.create();
                mAlertDialog.show();
                break;
            case CONTINUE_PROGRESS:
                // Cancels any running init task before replacing it, so two initialisations never
                // report back at once.
                if (mInitTask != null) {
                    mInitTask.cancel(true);
                }
                // 系统初始化任务
                mInitTask = new SystemInitTask(this.getApplicationContext(), 1);
                // Passing 1 makes the task call afterUpdateInit instead of Init; its onPostExecute
                // then checks the status and chooses the next step again.
                AsyncTaskUtil.startTaskWithString(mInitTask);
                break;

            case LOAD_BG_IMG:
                loadBgImage();
                // The background-image runnable is meant to run once per launch, so any pending
                // copy is removed after it has run.
                mHandler.removeCallbacks(mLoadBgRunnable);
                break;
            case TO_MAINACTIVITY:
                // Stops the countdown before navigating, so no further tick fires while the next
                // activity is opening.
                mHandler.removeCallbacks(mRunnable);
                toMainActivity();
                break;
            default:
                break;
        }
        // Returning false also lets the Handler's own handleMessage run, per the Handler.Callback
        // contract.
        return false;
    }

    /**
     * Order matters here: mHandler must exist before WasuColumn is built with it and before
     * startLoading can post messages, and the image-loader config is initialised before any image
     * is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_layout);
        ImageConfig.initImageConfig(this);
        mHandler = new Handler(this);
        // Starts Baidu push work with the api_key read from the app's manifest metadata.
        PushManager.startWork(getApplicationContext(), 0, AppUtils.readMetaData(this, "api_key"));
        dbUtil = new DBUtil(this.getBaseContext());

        imgvWelcomeBg = (ImageView) this.findViewById(R.id.imgvBg);
        SharedPreferences preferences = getSharedPreferences("first_pref",MODE_PRIVATE);
        boolean isFirstIn = false;

        // Fetches the splash image address off the main thread; any network or JSON failure is
        // printed and ignored, so the launch goes on without it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // 获取启动页背景图地址
                    String resp = WasuWebUtils.doGet(AppConstant.GET_LOADPAGE_LOADING_IMG, null);
                    Log.d("loadingactivity", "pic resp"+resp);
                    if (resp != null && resp.length() > 0) {
                        JSONObject jsonObj = new JSONObject(resp);
                        // JSONObject.getString throws when recImg is absent; the catch below
                        // absorbs this and nothing is stored.
                        String picUrl = jsonObj.getString("recImg");
                        if (picUrl != null && picUrl.length() > 0) {
                            Log.d("loadingactivity", "loadpic url= "+picUrl);

                            // 存储启动页背景图地址
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("LOADPAGE_LOADING_IMG", picUrl);
                            // The display step below reads the URL already stored before this
                            // thread finishes, so a newly fetched address may only show on a later
                            // launch.
                            editor.apply();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        if (!isFirstIn) {
            // 显示已存储的启动页背景图
            final String url = preferences.getString("LOADPAGE_LOADING_IMG", "");
            // An empty or missing stored URL leaves the layout's own background in place.
            if (url != null && url.length() > 0) {
                AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
                asyncImageLoader.loadDrawable(url, imgvWelcomeBg);
            }
        }

        tvTime = (TextView) findViewById(R.id.tvTime);

        // 显示引导页图片
        options = new DisplayImageOptions.Builder()
                .displayer(
                        new FadeInBitmapDisplayer(300)).cacheInMemory()
                .cacheOnDisc().build();

        // Only logs the screen density and size; nothing else uses the values.
        getDensity();
        // WasuColumn shares mHandler, so it can post messages that end up in handleMessage.
        mWasuColumn = new WasuColumn(this.getBaseContext(), mHandler);
        // 根据URL请求数据
        startLoading();
        // The launch-page image from load.dat is shown one second after startup via LOAD_BG_IMG.
        mHandler.postDelayed(mLoadBgRunnable, SKIP_TIME);
        // Sets up the global player and downloader at startup; onDestroy releases both.
        initPlayer();
    }

    /**
     * Resumes the flow after the user returns from the network settings opened by the no-network
     * dialog; on an ordinary resume reLoad is false and nothing runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (reLoad) {
            reLoad = false;
            WasuLog.i(TAG, "Reloading...");
            // 根据URL请求数据
            startLoading();
        }
    }

    /**
     * 获取屏幕分辨率
     */
    private void getDensity() {
        // The DisplayMetrics created first is replaced at once by the resources' own metrics
        // object.
        DisplayMetrics dm = new DisplayMetrics();

        dm = getResources().getDisplayMetrics();

        float density = getResources().getDisplayMetrics().density;

        int densityDPI = getResources().getDisplayMetrics().densityDpi;

        WasuLog.i(TAG, "density=" + density + ",densityDPI=" + densityDPI);

        int screenWidth = dm.widthPixels;

        int screenHeight = dm.heightPixels;

        WasuLog.i(TAG + "  DisplayMetrics(111)", "screenWidth=" + screenWidth
                + "; screenHeight=" + screenHeight);
    }

    /**
     * Stops the countdown and the init task so neither fires into a destroyed activity, then
     * releases the player and downloader created in initPlayer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        WasuLog.v(TAG, "onDestroy");
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        if (mInitTask != null) {
            mInitTask.cancel(true);
        }
        m_cPlayer.destroyPlayer();
        m_cDownloader.destroy();
    }

    /**
     * Sets up the shared CPlayer and CDownloader: it copies the two config files, loads appcfg.xml
     * into one AppBehaviorManager and hands that manager to both objects before registering them
     * with CommonFunc.
     */
    private void initPlayer(){
        // 从assets目录复制文件到在内部存储(/data/data/<应用包名>/files下 )
        CommonFunc.copyfile(this,"cap.xml","cap.xml");
        CommonFunc.copyfile(this,"appcfg.xml","appcfg.xml");

        // CommonFunc keeps the default shared preferences, so this must run before the player
        // objects that read settings through it are built.
        CommonFunc.setApplicationSharedPreference(PreferenceManager.getDefaultSharedPreferences(this));

        AppBehaviorManager abManager = new AppBehaviorManagerImpl(this);
        String filePath = CommonFunc.getUserPath(this) + "/appcfg.xml";
        // Reads the copy of appcfg.xml just made in the user path, which is why the copies come
        // first.
        abManager.loadCfgFile(filePath);

        m_cPlayer = new CPlayer(this);
        m_cPlayer.setBehavior(abManager);
        CommonFunc.setCPlayer(m_cPlayer);

        File localFile = new File("/sdcard/SamplePlayer");
        File downloadFile = new File("/sdcard/SamplePlayer/Downloader");
        // 创建播放器所需的目录
        if (!localFile.exists()) localFile.mkdir();
        // mkdir creates only one level, so the Downloader folder can be made only after its parent
        // SamplePlayer folder above.
        if (!downloadFile.exists()) downloadFile.mkdir();

        //建立下载器并设置到应用程序中
        m_cDownloader = new CDownloader(this);
        // The downloader shares the same behavior manager and config as the player.
        m_cDownloader.setBehavior(abManager);
        CommonFunc.setCDownloader(m_cDownloader);
    }

    /**
     * Shows one launch-page image from the folder list that DataTask last serialised to load.dat,
     * moving through the list one step per launch.
     */
    private void loadBgImage() {
        // 显示引导页图片
        File fileDir = getFilesDir();
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        // 查询对象是否序列化到文件，即分析引导页文件是否存在
        String loadPath = fileDir.getAbsolutePath() + "/load.dat";
        File loadFile = new File(loadPath);
        // A null result means there is no serialised list yet, and then nothing is shown.
        Object obj = File2ObjectUtils.readFromFile(loadFile);
        if (obj != null) {
            LoadPageBean showBean = (LoadPageBean) obj;
            List<FolderBean> folders = showBean.getFolders();
            if (folders != null && folders.size() > 0) {
                int index = SharedPreferencesUtils.getLoadingPage(
                        getSharedPreferences("guide_settings", Context.MODE_PRIVATE));
                // The stored index moves on by one and wraps around; with three folders a stored 1
                // becomes 2, and a stored 2 becomes 0.
                if (folders.size() > index + 1) {
                    index++;
                } else {
                    index = 0;
                }
                FolderBean folder = folders.get(index);
                if (folder != null
                        && folder.getFolder_imgurl() != null
                        && folder.getFolder_imgurl().length() > 0) {

                    DiskCache diskCache = ImageLoader
                            .getInstance().getDiskCache();
                    File cacheFile = diskCache.get(folder
                            .getFolder_imgurl());
                    if (cacheFile != null && cacheFile.exists()) {
                        // When the image is already in the disk cache the default background is
                        // cleared first, so only the cached picture shows once it fades in.
                        imgvWelcomeBg.setBackgroundResource(0);
                    }

                    // Shows the image with the 300 ms fade-in and memory and disk caching set in
                    // onCreate.
                    ImageLoader.getInstance().displayImage(
                            folder.getFolder_imgurl(), imgvWelcomeBg, options);

                    // The new index is saved only when a folder with a usable image URL was found,
                    // so the next launch starts from it.
                    SharedPreferencesUtils.setLoadingPage(getSharedPreferences(
                            "guide_settings", Context.MODE_PRIVATE), index);
                }
            }
        }
    }

    /**
     * 开始加载数据
     */
    private void startLoading() {
        // 获取网络状态

        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case goes to the
        // no-network dialog.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            if (mInitTask != null) {
                mInitTask.cancel(true);
            }
            // The one-argument constructor leaves which_init at 0, so this path runs the full
            // Init.
            mInitTask = new SystemInitTask(getApplicationContext());
            AsyncTaskUtil.startTaskWithString(mInitTask);
        } else {
            // 弹出设置网络窗
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // The dialog offers three ways on: refresh runs this check again, the settings button
            // opens the wireless settings and relies on onResume, and exit finishes the activity.
            builder.setTitle("提示");
            builder.setMessage("当前无网络连接！");
            builder.setPositiveButton("刷新", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startLoading();
                }
            });
            builder.setNeutralButton("设置网络", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Must be set before leaving, so that onResume knows to reload on return.
                    reLoad = true;
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            });
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            builder.show();

        }
    }

    /**
     * A result for SELECT_UPDATE_REQUEST_CODE continues initialisation whatever resultCode it
     * carries; other request codes are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        WasuLog.i(TAG, "request=" + requestCode);
        WasuLog.i(TAG, "result=" + resultCode);
        if (requestCode == SELECT_UPDATE_REQUEST_CODE) {
            WasuLog.i(TAG, "可选升级取消返回，继续进入客户端");
            sendMessage(CONTINUE_PROGRESS);
        }
    }

    /**
     * 执行主界面
     */
    private void beginMainActivity() {
        // Starts the countdown chain in mRunnable; the first tick comes after SKIP_TIME and shows
        // the value below minus one.
        mHandler.postDelayed(mRunnable, SKIP_TIME);
        if (mSkipTimes > 0) {
            tvTime.setText(mSkipTimes + "");
        } else {
            tvTime.setText("");
        }
    }

    /**
     * Runs system initialisation in the background and, on the main thread, turns its result and
     * the system status into the next message or step. which_init chooses which WasuColumn call is
     * made.
     */
    class SystemInitTask extends AsyncTask<String, Integer, Integer> {
        private int which_init = 0;

        /**
         * The context argument is not kept, and which_init stays 0.
         */
        public SystemInitTask(Context context) {

        }

        public SystemInitTask(Context context, int which) {
            which_init = which;
        }

        @Override
        protected void onPreExecute() {
            WasuLog.i("timetag", "系统初始化-请求开始");
            super.onPreExecute();
        }

        /**
         * Returns 1 on success, 0 on failure and -1 when cancelled; cancellation is checked both
         * before and after the blocking call.
         */
        @Override
        protected Integer doInBackground(String... params) {
            if (isCancelled()) {
                return -1;
            } else {
                boolean result = false;
                // 启动初始化任务，读取各栏目ID
                if (which_init == 0) {
                    // A blocking call on the worker thread; mWasuColumn keeps the status and error
                    // that onPostExecute reads afterwards.
                    result = mWasuColumn.Init();

                } else if (which_init == 1) {
                    result = mWasuColumn.afterUpdateInit();
                }

                // AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so -1
                // does not reach the branching below.
                if (isCancelled()) {
                    return -1;
                } else if (result) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Status 1 forces the update, status 2 offers an optional one, and any other status goes
         * straight to the countdown. A failed initialisation posts ERROR with the WasuError it
         * recorded.
         */
        @Override
        protected void onPostExecute(Integer result) {
            if (result == 1) {
                // 1：必须升级，2：可选升级
                if (mWasuColumn.getSysStatus() == 1) {
                    // No countdown starts here; the forced-update dialog becomes the only way
                    // forward.
                    sendMessage(UPDATE_MUST_HANDLE);
                } else if (mWasuColumn.getSysStatus() == 2) {
                    ServiceUtil serviceUtil = new ServiceUtil();
                    // The optional-update dialog is skipped while UpdateService is already
                    // running, for example after the user accepted it and CONTINUE_PROGRESS ran
                    // the init again.
                    boolean isLurn = serviceUtil.isServiceRunning(getApplicationContext(), UpdateService.class.getName());
                    if (!isLurn) {
                        WasuLog.i(TAG, "UpdateService run again.");
                        sendMessage(UPDATE_SELECT_HANDLE);
                    } else {
                        // 执行主界面
                        beginMainActivity();
                    }
                } else {
                    // 执行主界面
                    beginMainActivity();
                }
            } else {
                // Failure goes through the handler so the retry/exit dialog is built on the main
                // thread.
                Message msg = new Message();
                msg.what = ERROR;
                msg.obj = mWasuColumn.getInitError();
                sendMessage(msg);
            }
            super.onPostExecute(result);

            WasuLog.i("timetag", "系统初始化-请求完成");
            // 开始获取栏目数据
            if (result == 1 && mDataTask == null) {
                // Started only once per activity: after retries or the second init pass mDataTask
                // is already set and is not replaced.
                mDataTask = new DataTask(getApplicationContext());
                AsyncTaskUtil.startTaskWithString(mDataTask);
            }

        }
    }

    /**
     * Loads the launch-page column and saves its folder list to load.dat for later launches. Its
     * main-thread callbacks also report login, start the push service, prefetch the splash images
     * and start the statistics task.
     */
    class DataTask extends AsyncTask<String, Integer, ShowBean> {
        private Context mContext;

        private LoadPageBean mLoadbean = null;

        public DataTask(Context context) {
            mContext = context;
        }

        /**
         * Runs on the main thread before the background work: it reports the login through
         * mWasuColumn and makes sure the push service is running.
         */
        @Override
        protected void onPreExecute() {
            WasuLog.i("timetag", "主页-请求开始");
            super.onPreExecute();
            // 上报登陆
            mWasuColumn.reportLogin();
            initService();
        }

        /**
         * Returns the launch-page ShowBean, or null when cancelled, when the column is missing, or
         * when fetching fails.
         */
        @Override
        protected ShowBean doInBackground(String... params) {
            if (isCancelled()) {
                WasuLog.i(TAG, "isCancelled=1");
                return null;
            } else {

                // 发送设备注册信息
                // 处理发生异常，跳过,继续执行
                try {
                    // A failed device registration is printed and skipped, so the launch-page
                    // fetch still runs.
                    PushMessageRegister.httpRegister(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isCancelled()) {
                    WasuLog.i(TAG, "isCancelled=1");
                    return null;
                } else {
                    ShowBean showBean = null;

                    //获取启动页列表
                    Column column = mWasuColumn.getColumnByName("启动页");
                    // Without a launch-page column no file is written and the previous load.dat
                    // stays in place for loadBgImage.
                    if (column != null) {
                        try {
                            showBean = mWasuColumn.getAssetList(column);
                            WasuLog.i(TAG, "========启动页=========");
                            if (showBean != null) {
                                if (showBean.getFolders() != null) {
                                    WasuLog.i(TAG, showBean.toString());
                                    // 写入文件
                                    mLoadbean = new LoadPageBean();
                                    // Only the folder list is stored, wrapped in a LoadPageBean;
                                    // loadBgImage reads back the same type from the same path.
                                    mLoadbean.setFolders(showBean.getFolders());
                                    File fileDir = getFilesDir();
                                    //创建对象序列化文件
                                    String loadPath = fileDir.getAbsolutePath() + "/load.dat";
                                    File2ObjectUtils.writeToFile(loadPath, mLoadbean);
                                }
                            }
                        } catch (NullPointerException e) {
                            // Any exception while fetching or writing is printed and the bean
                            // fetched so far is still returned.
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // mLoadbean is set only after a successful fetch with folders, and
                    // onPostExecute relies on that to decide on prefetching.
                    return showBean;
                }

            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the main thread. It first prefetches splash images into the disk cache, then
         * reports a statistics image if the result has one.
         */
        @Override
        protected void onPostExecute(ShowBean result) {

            if (mLoadbean != null && mLoadbean.getFolders() != null) {
                // 缓存引导页图片
                List<FolderBean> folders = mLoadbean
                        .getFolders();
                // Warms the cache so that loadBgImage on a later launch finds the image on disk
                // and can clear the placeholder background.
                for (FolderBean folder : folders) {
                    if (folder != null
                            && folder.getFolder_imgurl() != null
                            && folder.getFolder_imgurl().length() > 0) {
                        DiskCache diskCache = ImageLoader.getInstance()
                                .getDiskCache();
                        File cacheFile = diskCache.get(folder
                                .getFolder_imgurl());

                        // Only images missing from the disk cache are fetched; loadImage is given
                        // a null listener, so the result is just cached.
                        if (cacheFile != null && !cacheFile.exists()) {
                            ImageLoader.getInstance().loadImage(
                                    folder.getFolder_imgurl(), null);
                        }
                    }
                }
            }

            if (result != null) {
                // 异步上报统计图片
                if (result.getCount_img() != null
                        && result.getCount_img().length() > 0) {
                    // The statistics image is sent in its own task, with the page's base URI and
                    // the app's code name.
                    AsyncCountImg countImage = new AsyncCountImg(mWasuColumn,
                            result.getCount_img(), result.getDocument()
                            .baseUri(), PackageInfoUtils.getmCodeName());
                    AsyncTaskUtil.startTaskWithInt(countImage);
                }
            }
            super.onPostExecute(result);

            WasuLog.i("timetag", "主页-请求完成");

        }
    }

    /**
     * Wraps a code in a new Message and queues it on mHandler; it is safe to call from any thread
     * once onCreate has created the handler.
     */
    public void sendMessage(int type) {
        Message msg = new Message();
        msg.what = type;
        mHandler.sendMessage(msg);
    }

    /**
     * For messages that carry an object, such as the ERROR case with its WasuError.
     */
    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    /**
     * Starts WasuPushMessageService21 only when it isn't already running, so repeated launches
     * don't start it twice.
     */
    private void initService() {

        Context mContext = getApplicationContext();
        ServiceUtil serviceUtil = new ServiceUtil();
        boolean isLurn = serviceUtil.isServiceRunning(mContext,
                WasuPushMessageService21.class.getName());
        if (!isLurn) {
            Intent pushIntent = new Intent(mContext,
                    WasuPushMessageService21.class);
            pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startService(pushIntent);
        }
    }

    /**
     * Leaves the launch screen: it checks the stored login, then opens the guide on first entry or
     * the main web screen with one of five randomly chosen transitions.
     */
    private void toMainActivity() {
        Random random = new Random();
        // nextInt(5) gives 0 to 4; 0 picks the two-stage ActivitySwitcher animation, and 1 to 4
        // pick a slide pair.
        int animal = random.nextInt(5);
        verifyLogin();
        //首先使用SharedPreferences读取配置文件，判断是否已经存在“isFirstIn”这个值
        SharedPreferences preferences =
                getSharedPreferences("first_pref", MODE_PRIVATE);
        // A missing flag counts as first entry, because the default here is true.
        boolean isFirstIn = preferences.getBoolean("isFirstIn", true);

        //判断如果没有取到值，则认为是首次进入，跳转到GuideActivity
        if (!isFirstIn) {
            mMainIntent = new Intent(this, MainWebActivity.class);
            // With the switcher animation the next activity starts only after both the out and in
            // animations have finished, and then it fades.
            if (animal == 0) {
                ActivitySwitcher.animationOut(findViewById(R.id.mainwin),
                        getWindowManager(),
                        new ActivitySwitcher.AnimationFinishedListener() {
                            @Override
                            public void onAnimationFinished() {
                                // Start the second half of the animation.
                                ActivitySwitcher.animationIn(
                                        findViewById(R.id.mainwin),
                                        getWindowManager(),
                                        new ActivitySwitcher.AnimationFinishedListener() {
                                            @Override
                                            public void onAnimationFinished() {
                                                startActivity(mMainIntent);
                                                finish();
                                                overridePendingTransition(
                                                        android.R.anim.fade_in,
                                                        android.R.anim.fade_out);
                                            }
                                        });
                            }
                        });
            } else {
                // The activity starts first, and overridePendingTransition must follow
                // startActivity to set that transition.
                startActivity(mMainIntent);
                if (animal == 1) {
                    overridePendingTransition(R.anim.animal_in_from_left,
                            R.anim.animal_out_to_right);
                } else if (animal == 2) {
                    overridePendingTransition(R.anim.animal_in_from_right,
                            R.anim.animal_out_to_left);
                } else if (animal == 3) {
                    overridePendingTransition(R.anim.animal_in_from_top,
                            R.anim.animal_out_to_bottom);
                } else if (animal == 4) {
                    overridePendingTransition(R.anim.animal_in_from_bottom,
                            R.anim.animal_out_to_top);
                }
                finish();
            }

        } else {
            //如果是第一次，则跳转到引导界面
            mMainIntent = new Intent(this, GuideActivity.class);
            // The guide opens with the default transition.
            startActivity(mMainIntent);
            finish();
        }
    }

    /**
     * Keeps the login only when a stored phone number exists and the stored IMSI equals
     * UserInfo.imsi; a null IMSI, a mismatch or a missing phone logs out.
     */
    private void verifyLogin() {
        String phone = PersonUtil.getPhoneNum(this);
        String imsi = PersonUtil.getLoginImsi(this);
        if (imsi == null || !imsi.equals(UserInfo.imsi) || phone == null) {
            PersonUtil.logout(this);
        } else {
            // The phone number goes into the portal cookie used by WasuColumn's requests.
            WasuColumn.setCookie("hscq_portal_iphone_name", phone);
            WasuLog.i(TAG, "已经设置cookie");
        }
    }
}
