/*
 * Holds process-wide SDK settings and the current user in static fields. These are filled by one
 * of two instance methods, which read version info, a generated ticket id and, when a SIM is
 * present, the subscriber id, then post a user-agent lookup to a handler and start a background
 * service. The five-argument instance takes the API key from the caller and clears single. The
 * four-argument one reads the key from manifest metadata and leaves single true. getTicketId
 * regenerates an empty id when a context is set, and setUserInfo stores login data and queues a
 * login task.
 */
package shared.local.data;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.buriedpoint.api.base.BaseApi;
import com.android.buriedpoint.api.service.POIService;
import com.android.buriedpoint.api.track.task.UserLoginTask;
import com.android.buriedpoint.api.util.DeviceInfo;
import com.android.buriedpoint.api.util.FileUtil;
import com.android.buriedpoint.api.util.Logger;
import com.android.buriedpoint.api.util.StringUtils;
import com.android.buriedpoint.api.util.TicketIdGenerator;

public class AppConfig {

    /**
     * Created at class load with the no-argument constructor, so it binds to the looper of the
     * thread that first loads this class. That thread must have a looper, or construction throws.
     */
    private static Handler handler = new Handler();
    static String userAgent;

    private static String appId;

    private static Context context;

    private static String api_key;

    private static String versionName;

    private static int versionCode;

    private static String platform_code;

    private static String imsi;

    private static String channelId;
    private static String channelName;

    private static boolean debug;

    private static String ticketId;

    private static String user_id;

    private static String phone;

    private static String openId;

    /**
     * Starts true and is set false only by the five-argument instance. Nothing in this class sets
     * it back to true.
     */
    private static boolean single = true;

    /**
     * appId, which setUserInfo sets, is kept.
     */
    public static void clearUser() {
        openId = null;
        phone = null;
        user_id = null;
    }

    public static String getApi_key() {
        return api_key;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static String getChannelName() {
        return channelName;
    }

    public static Context getContext() {
        return context;
    }

    public static String getImsi() {
        return imsi;
    }

    public static String getOpenId() {
        return openId;
    }

    public static String getPhone() {
        return phone;
    }

    public static String getPlatform_code() {
        return platform_code;
    }

    public static String getTicketId() {
        // If the stored id is empty and no context has been set, the empty value is returned
        // unchanged.
        if (StringUtils.isEmpty(AppConfig.ticketId)) {
            if (context != null) {
                AppConfig.ticketId = TicketIdGenerator.generate(context);
            }
        }
        return ticketId;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static String getUser_id() {
        return user_id;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static void initUserAgent(final Context context) {
        // A null handler is recreated on the calling thread.
        if (handler == null) {
            handler = new Handler();
        }
        // The lookup runs later on the handler's thread, so userAgent stays null until that
        // message has been handled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppConfig.userAgent = DeviceInfo.getUserAgent(context);
            }
        });
    }

    public static void instance(Context context, String platform_code, String channelId, String channelName) {
        FileUtil.init(context);
        // The value Logger.init returns becomes the debug flag.
        AppConfig.debug = Logger.init(context);
        AppConfig.context = context;
        AppConfig.versionName = DeviceInfo.getVersionName(context);
        AppConfig.versionCode = DeviceInfo.getVersionCode(context);
        AppConfig.platform_code = platform_code;

        AppConfig.channelId = channelId;
        AppConfig.channelName = channelName;
        // The id is generated eagerly, so the lazy path in getTicketId only matters if it comes
        // back empty.
        AppConfig.ticketId = TicketIdGenerator.generate(context);

        // Without a detected SIM, imsi keeps its previous value.
        if (DeviceInfo.hasSim(context)) {
            AppConfig.imsi = DeviceInfo.getSubscriberId(context);
        }
        try {
            // If the read throws, the exception is printed and api_key keeps its earlier value,
            // which may be null.
            api_key = DeviceInfo.getMetaData(context, "bp_api_key");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initUserAgent(context);
        // The service is started through the application context rather than the caller's context.
        // API 26 and later refuse it to a process started in the background; events still upload.
        try {
            context.getApplicationContext().startService(new Intent(context, POIService.class));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void instance(Context context, String platform_code, String api_key, String channelId, String channelName) {
        FileUtil.init(context);
        AppConfig.debug = Logger.init(context);
        AppConfig.context = context;
        AppConfig.versionName = DeviceInfo.getVersionName(context);
        AppConfig.versionCode = DeviceInfo.getVersionCode(context);
        AppConfig.platform_code = platform_code;
        // Here the key comes from the caller, and the manifest metadata is not read.
        AppConfig.api_key = api_key;

        AppConfig.channelId = channelId;
        AppConfig.channelName = channelName;
        AppConfig.ticketId = TicketIdGenerator.generate(context);

        if (DeviceInfo.hasSim(context)) {
            AppConfig.imsi = DeviceInfo.getSubscriberId(context);
        }
        // From now on isSingle returns false.
        single = false;
        initUserAgent(context);
        try {
            context.getApplicationContext().startService(new Intent(context, POIService.class));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isSingle() {
        return single;
    }

    public static void setApi_key(String api_key) {
        AppConfig.api_key = api_key;
    }

    public static void setContext(Context context) {
        AppConfig.context = context;
    }

    public static void setDebug(boolean debug) {
        AppConfig.debug = debug;
    }

    public static void setUserInfo(String appId, String openId, String phone, String user_id, String username, int type) {
        AppConfig.appId = appId;
        // User fields change only for type 1. Any other type keeps the previous openId, phone and
        // user_id, but appId is replaced every time.
        if (type == 1) {
            AppConfig.openId = openId;
            AppConfig.phone = phone;
            AppConfig.user_id = user_id;
        }
        // A login task is queued on the shared pool for every type. It uses the stored context,
        // which is null unless instance or setContext ran first.
        BaseApi.getPool().execute(new UserLoginTask(AppConfig.getContext(), username, type));
    }
}
