package com.velbeno.alpha.ningxia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velbeno.alpha.ningxia.dlna.tool.TvHelperManager;
import com.velbeno.alpha.ningxia.dlna.tool.TvProjectionController;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.ui.activity.ActivityMain;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.ningxia.utils.DbHelper;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;
import com.velbeno.alpha.ningxia.utils.TANetworkStateReceiver;
import com.nornezo.okhttp.OkHttpUtils;
import com.nornezo.sdk.models.userCenter.UCJsonObj;
import com.nornezo.sdk.models.userCenter.Verification;
import com.nornezo.sdk.req.RequestBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Drives the app as a device would, with Robolectric as the host: starts the launcher activity of
 * the manifest, then each activity the current one starts, while the main looper's clock runs and
 * the replies of the stand-in backend (stubs/server) arrive on their own threads.
 */
public class AppRunner {

    /** Every activity started so far, in order. */
    public final List<Activity> visited = new ArrayList<Activity>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();

    public AppRunner() throws Exception {
        // Singletons keep what the first Application of the sandbox gave them; each run has its own.
        reset(PlayerPreferences.class, "instance");
        reset(PanelManager.class, "instance");
        reset(DbHelper.class, "dbUtils");
        reset(TvHelperManager.class, "instance");
        reset(TvProjectionController.class, "instance");
        // Pages of earlier runs are never paused: their network listeners would hear this run's changes.
        Field observers = TANetworkStateReceiver.class.getDeclaredField("observers");
        observers.setAccessible(true);
        ((List<?>) observers.get(null)).clear();
        // FileProvider keeps the roots it read first: the storage directories of an earlier run.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Pages of earlier runs are never destroyed: on a bus of their own they hear none of this run's events,
        // and their calls still in flight hold up none of this run's.
        reset(EventBus.class, "defaultInstance");
        OkHttpUtils.getInstance().getOkHttpClient().dispatcher().cancelAll();
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A later run of the app (the guide already seen), up to ActivityMain. */
    public Activity startMain() throws Exception {
        PlayerPreferences.getInstance().putValue("isFirstIn", "FALSE");
        launch();
        return runUntil(ActivityMain.class, 20000);
    }

    /** Opens a page of PanelManager's route table from the page on top, as the screens do. */
    public Activity open(int page, Bundle params) throws Exception {
        PanelManager.getInstance().openPage(page, params);
        run(100);
        return top();
    }

    /** Runs the clock until the condition holds, for at most the given time. */
    public boolean runUntil(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        for (long t = 0; t < millis && !condition.call(); t += 100) {
            run(100);
        }
        return condition.call();
    }

    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        return start(main.setClassName(app, launcher.activityInfo.name));
    }

    /** Runs the clock for up to the given time, following started activities, until one of the class is on top. */
    public Activity runUntil(Class<? extends Activity> target, long millis) throws Exception {
        for (long t = 0; t < millis && !target.isInstance(top()); t += 100) {
            run(100);
        }
        return top();
    }

    /** Lets the given time pass on the main looper's clock, following started activities. */
    public void run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                start(next);
            }
        }
    }

    public Activity top() {
        return visited.get(visited.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        Activity activity = controller.get();
        visited.add(activity);
        return activity;
    }

    /** The texts of the visible text views of the activity's window, in tree order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the visible text views under the view, in tree order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    /** A user signed in on an earlier run, as LoginActivity keeps them. */
    public void signIn(String phone, String openId) {
        PlayerPreferences.getInstance().putValue("UserInfo", "{\"phone\":\"" + phone + "\",\"openId\":\"" + openId + "\"}");
    }

    /** The first visible text view under the view showing exactly this text, or null. */
    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible text view of the activity's window that shows the text, or null. */
    public static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The row of the nearest list (RecyclerView) that holds the view. */
    public static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The item of a list (a RecyclerView's child) that shows the text. */
    public static View item(Activity activity, String text) {
        return row(find(activity, text));
    }

    /** Connects the device to Wi-Fi (ConnectivityManager.TYPE_WIFI) or takes it off line (-1); the host starts on mobile data. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        if (type == ConnectivityManager.TYPE_WIFI) {
            shadowOf(cm).setNetworkInfo(type, wifi);
        }
        shadowOf(cm).setActiveNetworkInfo(type == ConnectivityManager.TYPE_WIFI ? wifi : null);
    }

    /** Sets the device's time zone to one where it is now midday, so a test's day is hours from its ends at any hour of the run (Robolectric restores the zone after the test). */
    public static void midday() {
        ((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
                .setTimeZone(String.format("Etc/GMT%+d", LocalTime.now(ZoneOffset.UTC).getHour() - 12));
    }

    /** A finger drawn down the view from its top, as to pull a list to refresh. */
    public static void pull(View view) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float y = action == MotionEvent.ACTION_DOWN ? 10 : 1000;
            MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Clicks the view with the given text in the latest showing dialog that has one; false if none has. */
    public static boolean clickInDialog(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), text) : null;
            if (view != null) {
                return view.performClick();
            }
        }
        return false;
    }

    /** Sends the user centre a record of the user's movie, as the player does (addCollection, addHistory). */
    public static void addToUserCentre(String cmd, String openId, String code, String name, long progress, long length) throws Exception {
        addToUserCentre(cmd, openId, code, name, "电影", progress, length);
    }

    public static void addToUserCentre(String cmd, String openId, String code, String name, String type, long progress, long length) throws Exception {
        UCJsonObj record = new UCJsonObj();
        record.content_id = record.parent_content_id = code;
        record.content_name = name;
        record.content_type = type;
        record.column_id = "1002452";
        record.content_progress = progress;
        record.content_length = length;
        Verification verification = AppUtils.buildVerification(openId);
        String body = RequestBuilder.buildCmdValueJson(cmd, new Gson().toJson(verification),
                RequestBuilder.encodeUCJsonObjA(record, verification.getTimestamp()));
        HttpURLConnection connection = (HttpURLConnection) new URL("http://user.example/user_content/http/Server.do").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        connection.getInputStream().readAllBytes();
        connection.disconnect();
    }

    /** The events posted on the app's EventBus from now on, in order. */
    public static List<Object> recordEvents() {
        EventRecorder recorder = new EventRecorder();
        EventBus.getDefault().register(recorder);
        return recorder.events;
    }

    public static class EventRecorder {
        final List<Object> events = new ArrayList<Object>();

        public void onEvent(Object event) {
            events.add(event);
        }
    }

    /** Destroys the started activities that have finished, as the system does soon after finish(). */
    public void destroyFinished() {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }
}
