package com.android.buriedpoint.api.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.android.buriedpoint.api.callback.ReportCallback;
import com.android.buriedpoint.api.upload.UploadManager;
import com.android.buriedpoint.api.util.DeviceInfo;
import com.android.buriedpoint.api.util.FileUtil;
import com.android.buriedpoint.api.util.Logger;
import com.android.buriedpoint.api.receiver.ScreenBroadcastReceiver;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import shared.local.data.AppConfig;
import shared.local.data.SdkDefaults;

public class POIService extends Service implements ReportCallback {
    private  ActivityManager activityManager;
    private  String packageName;
    boolean destroyed = false;

    /**
     * These are static so a recreated service sees the existing timer, task and receiver and does
     * not register them twice. The lock keeps timer runs and screen-off flushes from overlapping.
     */
    private static ReentrantLock lock = new ReentrantLock();
    private static Timer timer;
    private static ScreenBroadcastReceiver screenReceiver;
    private static TimerTask timerTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FileUtil.init(this.getApplicationContext());
        AppConfig.setContext(this.getApplicationContext());
        AppConfig.setDebug(Logger.init(this.getApplicationContext()));
        // If the api key cannot be read, it is logged and left unset, and POIService$1 then skips
        // the config query.
        try{
            AppConfig.setApi_key(DeviceInfo.getMetaData(this.getApplicationContext(),"bp_api_key"));
        }catch (Exception e){
            e.printStackTrace();
        }
        AppConfig.initUserAgent(this.getApplicationContext());
        Logger.debug("BP", "POIService - onCreate -");
        registerScreenReceiver();
    }

    // stime is in minutes
    final void startTimer(final int stime) {
        // Only one task is scheduled at a time, so while timerTask is set, later periods are
        // ignored. For example, 5 minutes gives a first run after 300000 ms and then one every
        // 300000 ms.
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new POIService$2(this);
            timer.schedule(timerTask, stime * 60 * 1000L, stime * 60 * 1000L);
        }
    }


    private void registerScreenReceiver() {
        if (screenReceiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            screenReceiver = new ScreenBroadcastReceiver(this);
            getApplication().registerReceiver(screenReceiver, filter);
        }
        // With no task, POIService$1 fetches the period on its own thread and then starts the
        // timer. Otherwise this call only creates a timer if none exists.
        if (timerTask == null) {
            new Thread(new POIService$1(this)).start();
        } else {
            startTimer(SdkDefaults.getMaxSize());
        }
    }


    /**
     * Uses the static lock so tasks are never registered from two threads at once.
     */
    final void flushCache() {
        try {
            lock.lock();
            UploadManager.registerTasks(this.getApplicationContext());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void stop() {
        Logger.debug("BP", "POIService - onScreenOff -");
        // Both are cancelled and nulled so the next screen-on schedules them again. The flush
        // comes last, so cached data is still handed on.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        flushCache();
    }

    @Override
    public void start2() {
        Logger.debug("BP", "POIService - onScreenOn -");
        registerScreenReceiver();
    }

    @Override
    public void flush() {
        Logger.debug("BP", "POIService - onUserPresent -");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // isAppInForeground reads these on the POIService$3 thread. Each start command launches
        // another polling thread.
        activityManager = (ActivityManager) (this.getSystemService(Context.ACTIVITY_SERVICE));
        packageName = this.getPackageName();
        new POIService$3(this).start();
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Only a process named exactly after the package counts. A null list from the system means not
     * in the foreground.
     */
    public boolean isAppInForeground() {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the POIService$3 loop at its next check, within about a second.
        destroyed = true;
        if (screenReceiver != null) {
            // the receiver was registered on the application context
            getApplication().unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        Logger.debug("BP", "POIService - onDestroy -");
    }
}
