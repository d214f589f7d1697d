/*
 * Runs as an unbound Android service that repeatedly registers upload tasks and keeps a session id
 * current. onCreate sets up the shared AppConfig and registers one screen receiver on the
 * application context. Screen on restarts the timer path, and screen off cancels the timer and
 * flushes once. A ConfigLoader thread may ask the server for the upload period and the session
 * interval before it starts the timer, whose FlushTask calls flushCache under a static lock.
 * onStartCommand starts a SessionWatcher thread that polls once a second until onDestroy sets the
 * destroyed flag.
 */
package com.android.buriedpoint.api.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.android.buriedpoint.api.callback.ReportCallback;
import com.android.buriedpoint.api.model.ApiResponse;
import com.android.buriedpoint.api.model.LimitKey;
import com.android.buriedpoint.api.upload.UploadManager;
import com.android.buriedpoint.api.util.DeviceInfo;
import com.android.buriedpoint.api.util.FileUtil;
import com.android.buriedpoint.api.util.Logger;
import com.android.buriedpoint.api.receiver.ScreenBroadcastReceiver;
import com.android.buriedpoint.api.util.SessionManager;
import com.android.buriedpoint.api.util.StringUtils;
import com.obdenix.android.report.ReportSender;

import org.json.JSONObject;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import shared.local.data.AppConfig;
import shared.local.data.SdkDefaults;

public class POIService extends Service implements ReportCallback {
    private  ActivityManager activityManager;
    private  String packageName;
    /**
     * onDestroy writes this and SessionWatcher reads it on its own thread, so it is volatile so
     * that the loop sees the change.
     */
    volatile boolean destroyed = false;
    private SessionWatcher watcher;

    /**
     * These are static, so there is one lock, timer, receiver and task across service instances.
     * Null means the object was never created or was cancelled.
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
        // If the api key cannot be read, it is logged and left unset, and ConfigLoader then skips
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
        // A timer is created only if none exists, and a task is scheduled only if none is set, so
        // repeated calls never stack tasks.
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new FlushTask(this);
            // The value in minutes is used for both the first delay and the period. For example,
            // stime 5 gives 5 * 60 * 1000 = 300000 ms.
            timer.schedule(timerTask, stime * 60 * 1000L, stime * 60 * 1000L);
        }
    }


    private void registerScreenReceiver() {
        // The receiver is registered once. Later calls only reach the timer step below.
        if (screenReceiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            screenReceiver = new ScreenBroadcastReceiver(this);
            getApplication().registerReceiver(screenReceiver, filter);
        }
        // With no task, ConfigLoader fetches the period on its own thread and then starts the
        // timer. Otherwise this call only creates a timer if none exists.
        if (timerTask == null) {
            new Thread(new ConfigLoader(this)).start();
        } else {
            startTimer(SdkDefaults.getMaxSize());
        }
    }


    /**
     * The static lock keeps registerTasks calls from the timer thread and from the screen-off path
     * from running at the same time.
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
        // Both are nulled as well as cancelled. A cancelled Timer cannot schedule again, and a
        // null task lets the next start run ConfigLoader afresh.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The flush runs on the caller's thread, so the data is registered once even though the
        // timer is gone.
        flushCache();
    }

    @Override
    public void start() {
        Logger.debug("BP", "POIService - onScreenOn -");
        registerScreenReceiver();
    }

    @Override
    public void flush() {
        Logger.debug("BP", "POIService - onUserPresent -");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // isAppInForeground reads these on the SessionWatcher thread. A polling thread is launched
        // only when none is running.
        activityManager = (ActivityManager) (this.getSystemService(Context.ACTIVITY_SERVICE));
        packageName = this.getPackageName();
        if (watcher == null || !watcher.isAlive()) {
            watcher = new SessionWatcher(this);
            watcher.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Needs onStartCommand to have set activityManager and packageName first. It returns false
     * when the process list is null or when no process with this name has foreground importance.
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
        // Ends the SessionWatcher loop at its next check, within about a second.
        destroyed = true;
        if (screenReceiver != null) {
            // the receiver was registered on the application context
            getApplication().unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        Logger.debug("BP", "POIService - onDestroy -");
    }

    static class ConfigLoader implements Runnable {
        public void run() {
            int stime = SdkDefaults.getMaxSize();
            try {
                // The server is queried only in single mode with a non-empty api key. Otherwise
                // the default period is used.
                if(AppConfig.isSingle()&& StringUtils.isNotEmpty(AppConfig.getApi_key())){
                    JSONObject actionjo = new JSONObject();
                    actionjo.put("key", LimitKey.maxUploadTime.getValue());
                    ApiResponse response =  ReportSender.sendReport(AppConfig.getContext(),AppConfig.getApi_key(), "queryConfig",actionjo);

                    // Only response code 100 counts. Any other code or a null response keeps the
                    // default.
                    if(response!=null && response.getCode()== 100){
                        // optInt falls back to the default when the key is missing or its value is
                        // not a number.
                        stime = new JSONObject(response.getBody()).optInt(LimitKey.maxUploadTime.getValue(),SdkDefaults.getMaxSize());
                    }

                    actionjo = new JSONObject();
                    actionjo.put("key", LimitKey.maxSessionTime.getValue());
                     response =  ReportSender.sendReport(AppConfig.getContext(),AppConfig.getApi_key(), "queryConfig",actionjo);

                    if(response!=null && response.getCode()== 100){
                        // Sets the background interval, in seconds, that SessionWatcher uses to renew
                        // the session.
                        SdkDefaults.setInterval(new JSONObject(response.getBody()).optInt(LimitKey.maxSessionTime.getValue(), SdkDefaults.getInterval()));
                    }
                }
            } catch (Exception e) {
                Logger.error("BP", "POIService - init maxUploadTime -");
            }finally {
                // This runs even when a query throws, so the timer always starts. If the first
                // query failed, it starts with the default period.
                service.startTimer(stime);
            }
        }

        final POIService service;

        ConfigLoader(POIService poiservice) {
            super();
            service = poiservice;
        }
    }

    /**
     * Every exception is caught, because one escaping would end the Timer thread and stop all
     * later flushes.
     */
    static class FlushTask extends TimerTask {

        public void run() {
            Logger.debug("BP", "POIService - run --DATA--");
            try {
                service.flushCache();
            } catch (Exception e) {
                Logger.error("BP", "run", e);

            }
        }

        final POIService service;

        FlushTask(POIService poiservice) {
            super();
            service = poiservice;
        }
    }

    /**
     * Sets t to the moment the app went to the background, and resets it to 0 while the app is in
     * the foreground.
     */
    static class SessionWatcher extends Thread {
       // renews the session once the app has stayed in the background longer than the interval
       public void run(){
           try {
               String session_id = null;
               long t = 0;
               while (!service.destroyed) {
                   if (service.isAppInForeground()) {
                       if(session_id==null){
                           session_id = SessionManager.getSessionId(service.getApplicationContext());
                       }
                       t = 0;
                   } else {
                       if(t==0){
                           t = System.currentTimeMillis();
                       }
                       // A missing session is created at once. Otherwise, with an interval of 30,
                       // a new session is created after more than 30000 ms in the background.
                       // Because t is then reset, the next renewal follows after another 30 s in
                       // the background.
                       if(session_id==null || System.currentTimeMillis()-t> SdkDefaults.getInterval()*1000){
                           session_id = SessionManager.createSessionId(service.getApplicationContext());
                           t = 0;
                       }
                   }
                   // An interrupt during the sleep lands in the catch below and ends the thread.
                   Thread.sleep(1000);
               }
           } catch (Exception e) {
               e.printStackTrace();
           }
       }


        SessionWatcher( final POIService poiservice) {
            super();
            service = poiservice;
        }

        final POIService service;
    }
}
