/*
 * Sets up the process when the app starts. onCreate stores the singleton, prepares the log and
 * data-cache directories, and copies brand, version, telephony, Wi-Fi and screen data into
 * AppState. It then registers the network-state receiver, chooses the download directory, and
 * initialises the helper libraries. Finally it reads the channel from manifest meta-data into
 * AppConfig and registers with Baidu push using the api_key meta-data. putCache relies on the
 * cache directory that onCreate sets, so it only works after onCreate has run.
 */
package com.velbeno.alpha.ningxia.sys;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.ningxia.utils.DataCache;
import com.velbeno.alpha.ningxia.utils.DownloadManager;
import com.velbeno.alpha.ningxia.utils.ImagePipelineHelper;
import com.velbeno.alpha.ningxia.utils.Initializer;
import com.velbeno.alpha.ningxia.utils.StorageUtils;
import com.velbeno.alpha.ningxia.utils.TANetworkStateReceiver;
import com.iflytek.cloud.SpeechUtility;
import com.nornezo.sdk.util.Logger;

import java.io.File;
import java.io.Serializable;

import shared.local.data.AppConfig;

public class MyApplication extends MultiDexApplication {
    private static String TAG = "MyApplication";

    /**
     * This is assigned first in onCreate, and other classes, such as AlarmNotificationReceiver,
     * read it to get a Context.
     */
    public static MyApplication instance;

    private File dataCacheDir;

    @Override
    public void onCreate() {
        super.onCreate();

        // This must happen before initLogger and initDataDir, because both pass instance to
        // StorageUtils.getAppCacheDir; called earlier, they would pass null.
        instance = this;

        initLogger();

        initDataDir();

        Logger.enabled = false;

        //////////////////////////////////////////////
        // 获取设备信息
        //////////////////////////////////////////////
        AppState.deviceBrand = Build.BRAND;

        android.content.pm.PackageManager pMgr = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pMgr.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            pMgr.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SpeechUtility.createUtility(instance, "appid=YOUR_IFLYTEK_APPID");

        TelephonyManager mTelephonyMgr = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // imei and deviceId both hold the same getDeviceId() result.
        AppState.imei = mTelephonyMgr.getDeviceId();
        AppState.imsi = mTelephonyMgr.getSubscriberId();
        AppState.deviceId = mTelephonyMgr.getDeviceId();
        WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo winfo = wifi.getConnectionInfo();
        AppState.macAddress = winfo.getMacAddress();

        // packageInfo comes from the first lookup above; the getApplicationInfo result is not
        // kept.
        AppState.appVersionCode = packageInfo.versionCode;
        AppState.appVersionName = packageInfo.versionName;
        AppState.screenWidth = getResources().getDisplayMetrics().widthPixels;
        AppState.screenHeight = getResources().getDisplayMetrics().heightPixels;
        AppState.density = getResources().getDisplayMetrics().density;
        AppState.scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        TANetworkStateReceiver.registerNetworkStateReceiver(this);

        //////////////////////////////////////////////
        // 设置下载路径
        //////////////////////////////////////////////
        File locationFileDir = null;
        // Downloads go to the app's external files directory when storage is mounted, and to
        // internal storage otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            locationFileDir = MyApplication.this.getExternalFilesDir(null);
        } else {
            locationFileDir = MyApplication.this.getFilesDir();
        }
        // If the chosen directory is null, DownloadManager.downloadDir keeps its previous value.
        // Otherwise it ends with a slash.
        if (null != locationFileDir) {
            DownloadManager.downloadDir = locationFileDir.toString() + "/";
        }

        Initializer.init(this);
        Fresco.initialize(getApplicationContext(), ImagePipelineHelper.getPipelineConfig(getApplicationContext()));

        // UMeng渠道
        AppState.umengChannel = AppUtils.readMetaData(this, "UMENG_CHANNEL");
        // The channel id is derived from the UMENG_CHANNEL meta-data read just above, so the two
        // calls must stay in this order.
        AppState.channelId = AppUtils.getChannelName(AppState.umengChannel);
        AppConfig.instance(instance, "1002437", AppState.umengChannel, AppState.channelId);

        // 初始化百度推送
        // 将应用注册到Push Server，api-key从Manifest的meta-data中读取
        PushManager.startWork(getApplicationContext(),
                PushConstants.LOGIN_TYPE_API_KEY,
                AppUtils.readMetaData(this, "api_key"));
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // attachBaseContext runs before onCreate, so the extra dex files are available before any
        // code in onCreate uses their classes.
        MultiDex.install(this); // 支持超过65535个方法
    }

    private void initLogger() {
        LogManager logManager = LogManager.getInstance();
        logManager.init(getApplicationContext(), StorageUtils.getAppCacheDir(instance, "log").getAbsolutePath()); // 初始化日志管理
    }

    private void initDataDir() {
        // 初始化数据目录
        dataCacheDir = StorageUtils.getAppCacheDir(instance, "datas");
    }

    public void putCache(String key, Serializable obj)
    {
        // Objects that StorageUtils.isEmpty reports as empty are not stored at all.
        if (!StorageUtils.isEmpty(obj))
        {
            try
            {
                DataCache dc = DataCache.getInstance(dataCacheDir);
                // The entry is stored under dataCacheDir, which initDataDir set, with 28800 passed
                // as the third argument. Any exception is logged and the object is not cached.
                dc.put(key, obj, 28800);
            }
            catch (Exception e)
            {
                Logger.logError(e);
            }
        }
    }
}
