/*
 * Downloads an update package from the URL in the "updateFile" extra to external storage on a
 * background thread, shows its progress, then opens the system installer. Static fields (instance,
 * progressBar, updateType, fileName, updateFile) are shared by onCreate, the download thread and
 * the dialog listeners. The thread reaches the UI only through handler: what 0 carries a progress
 * percentage, 1 is a download error, 2 is a storage error and 3 means no URL. installUpdate posts
 * a runnable to the same handler. When updateType is 0 an error dialog ends the process; otherwise
 * it goes back to the main screen. destroyed stops the thread's loop and silences the handler once
 * the activity is gone.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ProgressBar;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.nornezo.core.config.AppConfig;
import com.nornezo.core.io.FileDownloader;
import com.nornezo.core.http.HttpStreams;
import com.nornezo.sdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 升级
 */
public class UpdateActivity extends Activity {
    /**
     * Relative to the external storage root. versionDir is the subfolder, named by
     * AppConfig.versionDirName, where the package file is written.
     */
    private static String updateDir = "documents/acme/Upgrade";
    private static String versionDir = "documents/acme/Upgrade/" + AppConfig.versionDirName;
    private static UpdateActivity instance;
    private static ProgressBar progressBar;
    /**
     * Set from the "which_update" extra, default 0. With 0 the error dialogs exit the app; with
     * any other value they call returnToMain.
     */
    private static int updateType = 0;
    /**
     * Set only in onDestroy. The download thread checks it before each connection and on every
     * read, and the handler drops all messages once it is true.
     */
    private boolean destroyed = false;
    private static String fileName;
    private static File updateFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_layout);
        instance = this;
        progressBar = (ProgressBar) this.findViewById(R.id.pb);
        Intent intent = getIntent();
        updateType = intent.getIntExtra("which_update", 0);
        updateUrl = intent.getStringExtra("updateFile");
        // A null or empty URL skips the download and goes straight to the status 3 dialog.
        if (TextUtils.isEmpty(updateUrl)) {
            sendStatus(3);
        } else {
            // Keeps the text after the last '/': "a/b/app.apk" gives "app.apk". With no '/',
            // lastIndexOf returns -1, so the whole URL is kept.
            fileName = updateUrl.substring(updateUrl.lastIndexOf("/") + 1);
            startDownload();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private String updateUrl;

    private void startDownload() {
        FileDownloader fd = new FileDownloader();
        fd.download(AppConfig.versionDirName, Environment.getExternalStorageDirectory() + File.separator + updateDir);
        // The target path is built before the storage check, because both downloadUpdate and the
        // error dialog use it.
        updateFile = new File(Environment.getExternalStorageDirectory() + File.separator + versionDir + File.separator + fileName);

        // 如果SD卡已准备就绪，直接下载。否则提示错误并退出
        if (isSdCardReady()) {
            downloadUpdate();
        } else {
            sendStatus(2);
        }
    }

    /**
     * Ready means the external storage is mounted and its root directory can be written.
     */
    private static boolean isSdCardReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                Environment.getExternalStorageDirectory().canWrite();
    }

    /**
     * Free space is available blocks times block size. For example, 2,560 blocks of 4,096 bytes is
     * 10,485,760 bytes, exactly the 10 MB that the download requires.
     */
    private static long getAvailableBytes(String dir) {
        StatFs stat = new StatFs(dir);
        long block = stat.getBlockSize();
        long total = stat.getBlockCount() * block;
        long available = stat.getAvailableBlocks() * block;

        return available;
    }

    /**
     * Runs the whole download off the main thread, and reports back only through messages and
     * installUpdate.
     */
    private void downloadUpdate() {
        Thread down = new Thread() {
            @Override
            public void run() {
                try {
                    long downTotal = 0;
                    int arg = 0;
                    int lastarg = 0;
                    Logger.logDebug("UpdateActivity", "softwareUrl=" + updateUrl);
                    // Checking before the connection is opened means a closed screen starts no
                    // network work.
                    if (destroyed) {
                        return;
                    }
                    InputStream softwareStream = HttpStreams.open(updateUrl, null, 30000, 30000);
                    if (softwareStream != null) {
                        long total = HttpStreams.getContentLength();
                        Logger.logDebug("UpdateActivity", "getContentLength=" + total);
                        Logger.logDebug("UpdateActivity", "getResponseCode=" + HttpStreams.getResponseCode());
                        // If the length is unknown and the reply is a 302, the redirect is
                        // followed once and the length is read again. A second redirect leaves
                        // total at -1 and ends in an error.
                        if (total == -1 && HttpStreams.getResponseCode() == 302) {
                            if (HttpStreams.getRedirectUrl() != null
                                    && HttpStreams.getRedirectUrl().length() > 0) {
                                if (destroyed) {
                                    return;
                                }
                                softwareStream = HttpStreams.open(HttpStreams.getRedirectUrl(), null, 30000, 30000);
                            }
                            if (softwareStream != null) {
                                total = HttpStreams.getContentLength();
                            }
                        }
                        Logger.logDebug("UpdateActivity", "software length=" + total);
                        // Without a known length no percentage can be computed, so an unknown
                        // length counts as a download error.
                        if (total == -1) {
                            Logger.logDebug("UpdateActivity", "downException");
                            showDownloadError();
                        } else {
                            Logger.logDebug("UpdateActivity", "software length=" + total);
                            // An existing file whose size equals the server length is installed
                            // without downloading again. A file of any other size is deleted and
                            // downloaded fresh.
                            if (updateFile.exists()) {
                                Logger.logDebug("UpdateActivity", "已经存在的版本大小="+updateFile.length());
                                Logger.logDebug("UpdateActivity", "网关的版本大小="+total);
                                Logger.logDebug("UpdateActivity", "是否相同="+(total == updateFile.length()));
                                if (total == updateFile.length()) {
                                    Logger.logDebug("UpdateActivity", "install");
                                    installUpdate();
                                    return;
                                }
                                Logger.logDebug("UpdateActivity", "delete");
                                updateFile.delete();
                            }
                            Logger.logDebug("UpdateActivity", "available");
                            long available = getAvailableBytes(Environment.getExternalStorageDirectory().getPath());
                            // Integer division truncates, so 10.9 MB free counts as 10 and passes,
                            // while 9.9 MB counts as 9 and gives the storage error.
                            if ((available/1024/1024) >= 10) {
                                Logger.logDebug("UpdateActivity", "down");
                                File softwareDir = new File(Environment.getExternalStorageDirectory() + File.separator + versionDir);
                                if (!softwareDir.exists()) {
                                    softwareDir.mkdirs();
                                }
                                updateFile.createNewFile();

                                FileOutputStream fos = new FileOutputStream(updateFile);
                                try {
                                byte[] buffer = new byte[1024];
                                int length;
                                // Reads 1 KB at a time until read returns -1 or 0, or until the
                                // activity is destroyed.
                                while ((length = softwareStream.read(buffer)) > 0 && !destroyed) {
                                    fos.write(buffer, 0, length);
                                    downTotal += length;
                                    // Percentage of total. For example, 512,000 of 2,048,000 bytes
                                    // gives 25. A message is sent only when the value changes, so
                                    // there are at most about 100 progress updates rather than one
                                    // per kilobyte.
                                    arg = (int) (downTotal * 100 / total);
                                    if (lastarg != arg) {
                                        lastarg = arg;
                                        Message message = new Message();
                                        message.arg1 = arg;
                                        message.what = 0;
                                        handler.sendMessage(message);
                                    }
                                    Logger.logDebug("UpdateActivity", "down arg1=" + arg + " total=" + downTotal + " length=" + total);
                                }
                                fos.flush();
                                } finally {
                                if (null != fos) {
                                    fos.close();
                                }
                                }

                                // Fewer bytes than announced means the stream ended early or the
                                // loop stopped on destroy, and this is reported as an error.
                                // Otherwise the bar is set to the final value and the installer is
                                // started.
                                if (downTotal < total) {
                                    showDownloadError();
                                } else {
                                    Message message = new Message();
                                    message.arg1 = (int) (downTotal * 100 / total);
                                    message.what = 0;
                                    handler.sendMessage(message);
                                    installUpdate();
                                }
                            } else {
                                sendStatus(2);
                            }
                        }
                    } else {
                        Logger.logDebug("UpdateActivity", "downException1");
                        showDownloadError();
                    }
                } catch (Exception e) {
                    Logger.logDebug("UpdateActivity", "eee="+e.toString());
                    e.printStackTrace();
                    showDownloadError();
                } finally {
                    // Runs on every path, including the early returns for destroy and for an
                    // existing matching file.
                    HttpStreams.close();
                }
            }

            private void showDownloadError() {
                sendStatus(1);
            }
        };
        down.start();
    }

    /**
     * 安装更新
     */
    private void installUpdate() {
        // installUpdate is called from the download thread. Posting makes launchInstaller and
        // finish run on the main thread.
        handler.post(new Runnable() {
            public void run() {
                launchInstaller();
                finish();
            }
        });
    }

    /**
     * 调用Android安装器安装软件包
     */
    private void launchInstaller() {
        Intent intent = new Intent("android.intent.action.VIEW");
        // Builds the same path as the static updateFile, from versionDir and fileName.
        File updateFile = new File(Environment.getExternalStorageDirectory() + File.separator + versionDir + File.separator + fileName);
        // A file: URI may not leave the app from Android 7; the provider grants the installer read access.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", updateFile),
                "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start as its own task. The read grant lets it open the
        // provider URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A request code of 0 and a result of 0 (RESULT_CANCELED) closes this screen with result
        // -1 (RESULT_OK).
        if (requestCode == 0 && resultCode == 0) {
            finish();
            this.setResult(-1);
        }
    }

    /**
     * An optional update leaves the app running: back to the main page, which closes when such an
     * update starts.
     */
    private void returnToMain() {
        // Result -1 is RESULT_OK. ActivityMain is started only when findPanel(1) returns null.
        setResult(-1);
        if (PanelManager.getInstance().findPanel(1) == null) {
            startActivity(new Intent(this, ActivityMain.class));
        }
        finish();
    }

    /**
     * Only posts a message, so it can be called from the download thread. The dialogs are then
     * built on the main thread.
     */
    public void sendStatus(int status) {
        Message msg = new Message();
        msg.what = status;
        handler.sendMessage(msg);
    }

    /**
     * Created during field initialisation on the main thread, so it runs on the main looper. Every
     * message is ignored once destroyed is true.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (!destroyed) {
                switch (msg.what) {
                    case 0:
                        progressBar.setProgress(msg.arg1);
                        break;
                    case 1:
                        AlertDialog.Builder dialog = new AlertDialog.Builder(instance).setMessage(
                                R.string.update_network_error).setCancelable(false)
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                // Deletes the partly written file after a failed
                                                // download, before leaving.
                                                if(updateFile.exists()){
                                                    updateFile.delete();
                                                }
                                                if (updateType == 0) {
                                                    instance.finish();
                                                    // Ends the whole process after finishing, so the app
                                                    // does not stay open after an update with type 0
                                                    // fails.
                                                    System.exit(0);
                                                } else {
                                                    returnToMain();
                                                }
                                            }
                                        });
                        dialog.create().show();
                        break;
                    case 2:
                        AlertDialog.Builder sdErrorDialog = new AlertDialog.Builder(instance).setMessage(
                                R.string.update_sdcard_error).setCancelable(false)
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                if (updateType == 0) {
                                                    instance.finish();
                                                    System.exit(0);
                                                } else {
                                                    returnToMain();
                                                }
                                            }
                                        });
                        sdErrorDialog.create().show();
                        break;
                    case 3:
                        new AlertDialog.Builder(instance).setMessage(R.string.update_error)
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                // With type 0 a missing URL does not exit the app:
                                                // it finishes this screen and opens the main screen.
                                                if (updateType == 0) {
                                                    instance.finish();
                                                    Intent intent = new Intent(UpdateActivity.this,ActivityMain.class);
                                                    startActivity(intent);
                                                } else {
                                                    returnToMain();
                                                }
                                            }
                                        }).create().show();
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
