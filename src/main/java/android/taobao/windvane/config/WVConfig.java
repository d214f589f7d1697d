/*
 * Base class for remote configs that are downloaded, checked by the subclass and stored in
 * ConfigStorage. updateConfig checks the stored "wv-time" through isUpdateDue and fetches
 * getConfigUrl asynchronously. Content that passes validateConfig is saved under "wv-data", and
 * the fetch time is recorded. Keys start with the concrete class name, so subclasses share one
 * store without overwriting each other.
 */
package android.taobao.windvane.config;

import android.taobao.windvane.connect.HttpConnectListener;
import android.taobao.windvane.connect.HttpConnectManager;
import android.taobao.windvane.connect.HttpResponse;
import android.taobao.windvane.util.ConfigStorage;
import android.taobao.windvane.util.LogUtil;

import java.io.UnsupportedEncodingException;

/**
 * WindVane配置抽象类
 */
public abstract class WVConfig {

    protected static final String logTag = WVConfig.class.getSimpleName();
    private static final String CONFIG_STORAGE_NAME = "WVConfigStorage";
    /**
     * Per-instance guard against overlapping downloads; it is cleared on every exit path of the
     * callback.
     */
    private boolean updating = false;


    /**
     * 是否更新配置
     * @param diffDate true时更新间隔为30分钟，false时为6小时
     */
    protected boolean isUpdateDue(boolean diffDate) {
        long time = ConfigStorage.getLongVal(CONFIG_STORAGE_NAME, getStorageKeyPrefix()
            + "wv-time");

        long dur = System.currentTimeMillis() - time;
        // The thresholds are 30*60*1000 = 1,800,000 ms when diffDate is true and 6*60*60*1000 =
        // 21,600,000 ms when it is false.
        boolean due = dur > (diffDate ? 30 * 60 * 1000L : 6 * 60 * 60 * 1000L);
        // A negative duration means the stored time is later than now, e.g. after the clock was
        // set back; that also forces an update instead of waiting.
        return due || dur < 0;
    }

    protected abstract String getConfigUrl();

    /**
     * 更新配置
     */
    public void updateConfig(boolean diffDate) {
        // Both conditions must hold; a call made while a fetch is pending, or before the interval
        // has passed, does nothing.
        if (!updating && isUpdateDue(diffDate)) {
            LogUtil.debug(logTag, "doUpdateConfig: " + getConfigUrl());
            updating = true;
            HttpConnectManager.getInstance().connect(getConfigUrl(), new HttpConnectListener() {
                @Override
                public void onFinish(Object o, int i) {
                    handleResult((HttpResponse) o, i);
                }

                public void handleResult(HttpResponse response, int status) {
                    if (response == null || response.getData() == null) {
                        updating = false;
                        return;
                    }

                    try {
                        //保存配置
                        String content = new String(response.getData(), "utf-8");
                        LogUtil.debug(logTag, "callback: Download config successfully.\n"
                                                  + "class = " + getClass().getName()
                                                  + "\n" + "content=" + content);

                        if (validateConfig(content)) {
                            saveConfig(content);
                        }
                        // The timestamp is written even when validation fails, so a rejected
                        // config is not fetched again until the interval passes; an empty response
                        // skips this and allows an immediate retry.
                        ConfigStorage.putLongVal(CONFIG_STORAGE_NAME, getStorageKeyPrefix()
                                                           + "wv-time", System.currentTimeMillis());
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.error(logTag, "config encoding error. " + e.getMessage());
                    } finally {
                        updating = false;
                    }
                }
            });
        }
    }

    /**
     * 保存配置
     * @param content 配置内容
     */
    protected void saveConfig(String content) {
        ConfigStorage.putStringVal(CONFIG_STORAGE_NAME, getStorageKeyPrefix()
                                           + "wv-data", content);
    }

    private String getStorageKeyPrefix() {
        // The runtime class name; e.g. a subclass named a.B uses the keys "a.Bwv-time" and
        // "a.Bwv-data".
        return getClass().getName();
    }

    protected abstract boolean validateConfig(String json);


}
