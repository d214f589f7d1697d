/*
 * Downloads an application package over HTTP and offers it for installation through a status-bar
 * notification. onStartCommand picks the package source from the start intent (push payload,
 * serialized UpdateFile or plain URL), or runs UpdateVerifyTask to look one up when no URL is
 * known. update() then starts downloadJob on a new thread. download() streams the file to external
 * storage, posts progress to myhandler and returns a result code, which sendMessage routes back to
 * myhandler. The handler redraws the shared RemoteViews under notification id 101 and stops the
 * service once a result arrives, while a shared-preferences flag marks an update in progress from
 * start until onDestroy.
 */
package com.velbeno.alpha.anhui.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RemoteViews;

import com.velbeno.alpha.anhui.R;
import com.nornezo.platform.bean.SysInfo;
import com.nornezo.platform.bean.UpdateFile;
import com.nornezo.platform.bean.pushmessage.PushMessageResponse;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.platform.file.WasuFileManagerImpl;
import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.nornezo.platform.mmstack.MMUpdateVerify;
import com.nornezo.platform.util.WasuLog;
import com.nornezo.promotion.utils.MessageDataTask;
import com.nornezo.promotion.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Update service
 */
public class UpdateService extends Service {

    private static final String TAG = "UpdateService";
    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    private String appName = null;
    private String fileName = null;
    private String updateDir = null;
    /**
     * Set by onStartCommand from the intent or by UpdateVerifyTask; its version string becomes the
     * apk file name.
     */
    private UpdateFile updateFile;// 此升级包信息
    private int updateType = 1;
    private DBUtil mDbUtil;

    /**
     * Held only long enough to start MessageDataTask, then cleared.
     */
    private PushMessageResponse mPushesponse;

    /**
     * Built once in onCreate and mutated by every handler message, so changes accumulate: once
     * pbUpdate is set GONE it stays hidden for later notifications.
     */
    private RemoteViews mRemoteView;

    public static final String UPDATE_URL_NAME = "updateUrl";

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service (the main
     * thread), so notification updates posted from the download thread run there.
     */
    private Handler myhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            String exceptionMsg = null;
            WasuLog.i(TAG, "what=" + msg.what + "  p=" + msg.arg1);
            switch (msg.what) {
                // arg1 carries a percent from 0 to 100, matching the progress bar's max of 100.
                case PROGRESS_UPDATE:
                    mRemoteView.setImageViewResource(R.id.imgIcon, R.drawable.icon_notification);
                    mRemoteView.setTextViewText(R.id.tvTitle, "正在更新" + appName);
                    mRemoteView.setProgressBar(R.id.pbUpdate, 100, msg.arg1, false);
                    updateNotification.contentView = mRemoteView;
                    updateNotificationManager.notify(101, updateNotification);
                    break;
                case UPDATE_SUCCESS:// 下载更新程序成功
                    mRemoteView.setImageViewResource(R.id.imgIcon, R.drawable.icon_notification);
                    mRemoteView.setTextViewText(R.id.tvContent, "下载完成,请点击安装。");
                    mRemoteView.setViewVisibility(R.id.pbUpdate, View.GONE);
                    mRemoteView.setViewVisibility(R.id.tvContent, View.VISIBLE);
                    updateNotification.contentView = mRemoteView;

                    // 安装程序
                    Intent updateCompleteIntent = new Intent(Intent.ACTION_VIEW);
                    // a file: URI may not leave the app from Android 7; the provider lends the installer the file
                    updateCompleteIntent.setDataAndType(
                            FileProvider.getUriForFile(UpdateService.this, getPackageName() + ".fileprovider",
                                    new File(Environment.getExternalStorageDirectory() + File.separator
                                    + apk_path + File.separator + updateFile.getVersion() + ".apk")),
                            "application/vnd.android.package-archive");
                    // Without the read grant the installer could not open the content URI handed
                    // out by the provider.
                    updateCompleteIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    PendingIntent updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0,
                            updateCompleteIntent, 0);
                    updateNotification.contentIntent = updatePendingIntent;
                    updateNotification.defaults = Notification.DEFAULT_SOUND;
                    // Ongoing keeps it from being swiped away, and auto-cancel removes it when
                    // tapped to install.
                    updateNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
                    updateNotificationManager.notify(101, updateNotification);

                    // The notification was posted with notify and not startForeground, so it stays
                    // visible after the service stops.
                    UpdateService.this.stopSelf();
                    break;
                // The failure cases fall through, and exceptionMsg starts null on each message, so
                // it keeps the string of whichever case was entered first.
                case UPDATE_FAILURE:
                    if (exceptionMsg == null) {
                        exceptionMsg = getString(R.string.update_network_error);
                    }
                    UpdateService.this.stopSelf();
                    // fall through to show the failure notification
                case SDCARD_EXCEPTION:
                    if (exceptionMsg == null) {
                        exceptionMsg = getString(R.string.update_sdcard_error);
                    }
                    UpdateService.this.stopSelf();
                    // fall through to show the failure notification
                case UPDATE_EXCEPTION:
                    if (exceptionMsg == null) {
                        exceptionMsg = getString(R.string.update_error);
                    }
                    // All three failure codes end here and show the same failure text.
                    mRemoteView.setTextViewText(R.id.tvContent, "更新失败，请稍后重试。");
                    mRemoteView.setViewVisibility(R.id.pbUpdate, View.GONE);
                    mRemoteView.setViewVisibility(R.id.tvContent, View.VISIBLE);
                    updateNotification.contentView = mRemoteView;
                    updateNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
                    updateNotificationManager.notify(101, updateNotification);
                    UpdateService.this.stopSelf();
                    break;
            }
        }
    };

    /**
     * Extras are read in a fixed order and later ones win: push data, then updateFile, then
     * updateUrl. For example, an intent carrying both updateFile and updateUrl downloads the URL
     * into urldownload.apk.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set before anything else so other screens see an update running; onDestroy clears it.
        SharedPreferencesUtils.setIsUpdating(getSharedPreferences("guide_settings", MODE_PRIVATE), true);// 更新中标志位置为true
        WasuLog.i(TAG, "onStartCommand=");
        if (intent != null && intent.hasExtra("PUSH_DATA")) {
            mPushesponse = (PushMessageResponse) intent.getSerializableExtra("PUSH_DATA");
            updateFile = new UpdateFile();
            updateFile.setSoftwareurl(mPushesponse.getUrl());
            // The version doubles as the file name, so a push download is saved as
            // pushdownload.apk.
            updateFile.setVersion("pushdownload");
            if (mPushesponse != null) {
                MessageDataTask dataTask = new MessageDataTask(this.getBaseContext(), mPushesponse.getId(),
                        mPushesponse.getType());
                dataTask.execute("");

                mPushesponse = null;
            }

        }
        if (intent != null) {
            if (intent.hasExtra("which_update"))
                updateType = intent.getIntExtra("which_update", 1);

            if (intent.hasExtra("updateFile"))
                updateFile = (UpdateFile) intent.getSerializableExtra("updateFile");

            if (intent.hasExtra(UPDATE_URL_NAME)) {
                String strUrl = intent.getStringExtra(UPDATE_URL_NAME);
                updateFile = new UpdateFile();
                updateFile.setSoftwareurl(strUrl);
                updateFile.setVersion("urldownload");
            }

            // updateFile is a field that survives between starts, so a later start without extras
            // reuses the previous package; only a missing or empty URL triggers the server lookup.
            if (updateFile == null || updateFile.getSoftwareurl() == null || updateFile.getSoftwareurl().isEmpty())
                new UpdateVerifyTask().execute();
            else
                update();
        }

        // If the process is killed, the system restarts the service with the same intent, which
        // starts the download again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Runs once before the first onStartCommand and posts the notification at 0% so the user sees
     * the update at once.
     */
    @Override
    public void onCreate() {
        WasuLog.i(TAG, "onCreate=");
        appName = getApplication().getResources().getText(R.string.app_name).toString();
        mDbUtil = new DBUtil(this);

        // The notification holds this empty intent until UPDATE_SUCCESS swaps in the install
        // intent.
        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        long when = System.currentTimeMillis(); // 通知栏显示时间
        updateNotification = new Notification(R.drawable.icon_notification, "正在更新" + appName, when + 1000);
        updateNotification.flags = Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中

        mRemoteView = new RemoteViews(getPackageName(), R.layout.update_notification);

        mRemoteView.setImageViewResource(R.id.imgIcon, R.drawable.icon_notification);
        mRemoteView.setTextViewText(R.id.tvTitle, "正在更新" + appName);
        mRemoteView.setProgressBar(R.id.pbUpdate, 100, 0, false);
        updateNotification.contentView = mRemoteView;

        updateNotification.contentIntent = pendingIntent;
        // Every notify in this class uses id 101, so each call replaces the one notification.
        updateNotificationManager.notify(101, updateNotification);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cleared only here, so the flag stays true for as long as the service is alive.
        SharedPreferencesUtils.setIsUpdating(getSharedPreferences("guide_settings", MODE_PRIVATE), false);// 更新完成标志位置为false
        WasuLog.i(TAG, "onDestroy=");
        super.onDestroy();
    }

    /**
     * Only started, never bound.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        WasuLog.i(TAG, "onStart=");
        super.onStart(intent, startId);
    }

    /**
     * Resolves the target file and URL into fields that download() reads on its worker thread, so
     * these must be set before the thread starts. An empty URL starts nothing and posts no
     * message.
     */
    private void update() {
        WasuFileManagerImpl fileManager = new WasuFileManagerImpl();
        fileManager.createDirectory(SysInfo.sw_rel_ver,
                Environment.getExternalStorageDirectory() + File.separator + update_path);
        // Path is external storage / update_path / sw_rel_ver / version.apk; for example, version
        // "urldownload" gives .../Upgrade/<sw_rel_ver>/urldownload.apk, the same path the success
        // handler hands to the installer.
        anzhFile = new File(Environment.getExternalStorageDirectory() + File.separator + apk_path + File.separator
                + updateFile.getVersion() + ".apk");
        softwareUrl = updateFile.getSoftwareurl();
        if (!softwareUrl.equals("")) {
            // Storage must be mounted and writable before any network work; otherwise the handler
            // shows the storage failure.
            if (isExistSdcard()) {

                new Thread(downloadJob).start();

            } else {
                sendMessage(SDCARD_EXCEPTION);
            }
        }
    }

    /**
     * 在线程池中执行异步任务（3.0及以上版本）
     *
     * @param asy
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void startMyTask(AsyncTask asy) {
        // From API 11 the thread-pool executor lets the task run in parallel with other
        // AsyncTasks, not queued behind them on the default serial executor.
        if (Build.VERSION.SDK_INT >= 11)
            asy.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[1]);
        else
            asy.execute(new Object[1]);
    }

    /**
     * Wraps download() as an AsyncTask: doInBackground returns the result code and onPostExecute
     * forwards it to the handler on the main thread.
     */
    class DownloadTask extends AsyncTask<Integer, Integer, Integer> {

        private int downProgress = 0;
        private long currentSize = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            return download();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int pro = ((Integer) values[0]).intValue();
            // Forwards progress only when the percent changes, which caps the notification redraws
            // at about 101.
            if (pro != downProgress) {
                Message msg = new Message();
                msg.arg1 = pro;
                msg.what = PROGRESS_UPDATE;
                myhandler.sendMessage(msg);
            }
            downProgress = pro;
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            sendMessage(result);
            super.onPostExecute(result);
        }
    }

    /**
     * Both checks are needed: a mounted card can still be read-only.
     */
    private static boolean isExistSdcard() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED) && Environment.getExternalStorageDirectory().canWrite()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Free bytes are available blocks times block size; for example, 2,560 blocks of 4,096 bytes
     * give 10,485,760 bytes, or exactly 10 MiB.
     */
    private static long getAvailableStore(String filePath) {
        StatFs statFs = new StatFs(filePath);
        // 获取blockSize 数量大小
        long blocSize = statFs.getBlockSize();
        // 获取所有数据块数
        long totalBlocks = statFs.getBlockCount();
        // 获取可用的数据块数量
        long availaBlock = statFs.getAvailableBlocks();
        // 计算总空间
        long totalSpace = totalBlocks * blocSize;
        // 计算可用大小
        long availableSpare = availaBlock * blocSize;

        return availableSpare;

    }

    /**
     * Returns UPDATE_SUCCESS, UPDATE_FAILURE or SDCARD_EXCEPTION, and sends PROGRESS_UPDATE
     * messages straight to the handler while copying.
     */
    private int download() {
        HttpURLConnection conn = null;
        int downProgress = 0;
        long currentSize = 0;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            WasuLog.i(TAG, "softwareUrl=" + softwareUrl);
            URL url = new URL(softwareUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Connect timeout is 10 s and read timeout is 20 s; either one throws and ends in
            // UPDATE_FAILURE through the catch.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);

            // getResponseCode sends the request; a 404 is turned into an exception so the catch
            // returns UPDATE_FAILURE.
            if (conn.getResponseCode() == 404) {
                throw new Exception("fail!");
            } else if (conn.getResponseCode() == 302) {
                // 重定向
                String location = conn.getHeaderField("Location");
                // Follows a single redirect by hand; HttpURLConnection already follows
                // same-protocol redirects itself, so a 302 seen here typically crosses between
                // http and https.
                conn.disconnect();
                URL url2 = new URL(location);
                conn = (HttpURLConnection) url2.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(20000);

                conn.setDoInput(true);
                conn.setDoOutput(false);
            }

            if (currentSize > 0) {
                conn.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
                conn.setRequestProperty("GET", "/down.zip HTTP/1.1");
                conn.setRequestProperty("Accept", "image/gif,image/x-xbitmap,application/msword,*/*");
                conn.setRequestProperty("Connection", "Keep-Alive");
            }

            // getContentLength gives -1 when the server sends no length or the length exceeds an
            // int, and that case is rejected below.
            long length = conn.getContentLength();
            is = conn.getInputStream();

            if (is == null) {
                WasuLog.i(TAG, "downException1");
                return UPDATE_FAILURE;
            }
            WasuLog.i(TAG, "software length=" + length);
            if (length == -1) {
                WasuLog.i(TAG, "downException");
                return UPDATE_FAILURE;
            }
            WasuLog.i(TAG, "software length=" + length);
            // A file already on disk with the same byte count counts as the finished download:
            // 5,242,880 bytes on disk against 5,242,880 from the server installs without fetching.
            // Any other size is deleted and downloaded again.
            if (anzhFile.exists()) {
                WasuLog.i(TAG, "已经存在的版本大小=" + anzhFile.length());
                WasuLog.i(TAG, "网关的版本大小=" + length);
                WasuLog.i(TAG, "是否相同=" + (length == anzhFile.length()));
                if (length == anzhFile.length()) {
                    // 安装最新版本
                    WasuLog.i(TAG, "install");
                    return UPDATE_SUCCESS;
                }
                WasuLog.i(TAG, "delete");
                anzhFile.delete();
            }
            WasuLog.i(TAG, "available");
            // Integer division rounds down, so 10,485,759 free bytes gives 9 and fails the 10 MiB
            // minimum.
            if (getAvailableStore(Environment.getExternalStorageDirectory().getPath()) / 1024 / 1024 < 10) {
                return SDCARD_EXCEPTION;
            }

            WasuLog.i(TAG, "down");

            long total = 0;

            byte buf[] = new byte[1024];
            File file = new File(apk_path);
            if (!file.exists()) {
                file.mkdir();
            }

            // FileOutputStream truncates the file, so nothing from an earlier partial copy
            // survives.
            anzhFile.createNewFile();
            fos = new FileOutputStream(anzhFile);
            int ch = -1;
            do {

                ch = is.read(buf);
                if (ch == -1)
                    break;
                fos.write(buf, 0, ch);
                total += ch;
                // Computed in long before the cast, so large files do not overflow: 524,288 of
                // 5,242,880 bytes gives 10.
                int pro = (int) (total * 100 / length);
                if (pro != downProgress) {
                    Message msg = new Message();
                    msg.arg1 = pro;
                    msg.what = PROGRESS_UPDATE;
                    myhandler.sendMessage(msg);

                }
                downProgress = pro;
            } while (true);
            fos.flush();

            if (fos != null) {
                fos.close();
            }
            // A stream that ends early counts as failure; on the next run the shorter file fails
            // the size comparison and is deleted.
            if (total < length) {
                return UPDATE_FAILURE;
            }

            // Sends the final percent if the loop's last change was not already reported.
            int pro = (int) (total * 100 / length);
            if (pro != downProgress) {
                Message msg = new Message();
                msg.arg1 = pro;
                msg.what = PROGRESS_UPDATE;
                myhandler.sendMessage(msg);
                WasuLog.i(TAG, "pro=" + pro);
            }

            return UPDATE_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            return UPDATE_FAILURE;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            WasuWebUtils.release();
        }
    }

    /**
     * Looks up the update package through MMUpdateVerify on a background thread, then reads its
     * static updateFile on the main thread.
     */
    class UpdateVerifyTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... arg0) {
            MMUpdateVerify.softwareUpdateVerify(mDbUtil);
            return "执行完毕";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // A lookup that finds nothing posts UPDATE_EXCEPTION, which shows the failure
            // notification and stops the service.
            if (MMUpdateVerify.updateFile != null) {
                updateFile = MMUpdateVerify.updateFile;
                update();
            } else {
                sendMessage(UPDATE_EXCEPTION);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Posts a bare result code; progress messages build their own Message because they also need
     * arg1.
     */
    public void sendMessage(int whit) {
        Message msg = new Message();
        msg.what = whit;
        myhandler.sendMessage(msg);
    }

    /**
     * download() returns 1, 2 or 4; only UpdateVerifyTask sends 3, and 0 is reserved for progress.
     */
    private static final int PROGRESS_UPDATE = 0;
    private static final int UPDATE_SUCCESS = 1;
    private static final int SDCARD_EXCEPTION = 2;
    private static final int UPDATE_EXCEPTION = 3;
    private static final int UPDATE_FAILURE = 4;

    private String softwareUrl;
    private static String update_path = "documents/wasu/Upgrade";
    /**
     * Computed once when the class loads, so a later change to SysInfo.sw_rel_ver does not move
     * the download folder.
     */
    private static String apk_path = update_path + "/" + SysInfo.sw_rel_ver;
    /**
     * Static and assigned by update() just before the download thread starts; both download() and
     * the success handler build or read this path.
     */
    private static File anzhFile;

    // a new thread for each update: a Thread runs once
    Runnable downloadJob = new Runnable() {

        // Runs the download on its own thread and hands the result code to the handler, which then
        // updates the notification on the main thread.
        @Override
        public void run() {
            int code = download();
            sendMessage(code);
        }
    };
}
