/*
 * Checks the event library end to end under Robolectric. MobclickAgent calls write rows through
 * the BaseApi pool into tables that rows reads back through the DbProvider content URI.
 * TableUploadTask posts rows in batches to a loopback HTTP server and keeps only what the server
 * refused, and opening a hand-built version 6 database adds every column the Table classes
 * declare. setUp clears the TableStore singleton so each test gets a store built for its own
 * application, and waitForPool blocks until queued work has run.
 */
package com.android.buriedpoint.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.android.buriedpoint.api.base.BaseApi;
import com.android.buriedpoint.api.upload.table.TableUploadTask;
import com.android.buriedpoint.api.util.HttpUtil;
import com.obdenix.android.db.TableStore;
import com.obdenix.android.db.base.Table;
import com.obdenix.android.db.table.AppPageLevelTable;
import com.obdenix.android.db.table.ContentChooseTable;
import com.obdenix.android.db.table.ContentPlayTable;
import com.obdenix.android.db.table.FolderClickTable;
import com.obdenix.android.db.table.ForwardTable;
import com.obdenix.android.db.table.UserLoginTable;
import com.obdenix.android.db.table.UserOrderTable;
import com.obdenix.android.db.table.UserRegisteredTable;
import com.obdenix.android.db.table.UserSearchTable;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpHost;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import shared.local.data.AppConfig;

/**
 * A plain Application is configured, so each test sets up AppConfig itself before recording
 * anything.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuriedPointTest {

    /** The authority the manifest declares for DbProvider. */
    private static final String AUTHORITY = "com.velbeno.alpha.ningxia.buriedpoint";

    /**
     * These wrappers exist only to give the pages distinct class names; the stay test expects the
     * simple names PageA and PageB in the forward rows.
     */
    static class PageA extends ContextWrapper {
        PageA(Context base) { super(base); }
    }

    static class PageB extends ContextWrapper {
        PageB(Context base) { super(base); }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Nulling the private static instance makes the next TableStore.getInstance build a fresh
        // store instead of returning one bound to an earlier test's application and database.
        Field instance = TableStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Queries in id order and copies every column as a string; getAsLong later parses the text
     * back, so numeric columns can still be compared as numbers.
     */
    private List<ContentValues> rows(Class<? extends Table> table) {
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + Table.findTableName(table));
        List<ContentValues> rows = new ArrayList<ContentValues>();
        Cursor cursor = app.getContentResolver().query(uri, null, null, null, "id asc");
        while (cursor.moveToNext()) {
            ContentValues row = new ContentValues();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /**
     * Used as a barrier: the tests rely on earlier submitted events having been written once this
     * empty task has finished; get throws a TimeoutException after 10 s, which fails the test.
     */
    private static void waitForPool() throws Exception {
        BaseApi.getPool().submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void eventsLandAsRowsWithTheCommonColumns() throws Exception {
        // The platform code given here is what every row carries in platform_code.
        AppConfig.instance(app, "1002437", "g3", "channel");
        // The fourth argument is what lands in user_id of the folder click, as the assertion on
        // u-session shows.
        AppConfig.setUserInfo("app", "open-1", "13900000000", "u-session", "name", 1);
        MobclickAgent.onFolderClick(app, "home", "f1", "movies");
        MobclickAgent.onUserRegistered(app, "13800000000", "u42");
        waitForPool();

        List<ContentValues> clicks = rows(FolderClickTable.class);
        assertEquals(1, clicks.size());
        ContentValues click = clicks.get(0);
        assertEquals("home", click.getAsString("parent_folder_code"));
        assertEquals("f1", click.getAsString("folder_code"));
        assertEquals("movies", click.getAsString("folder_name"));
        // The api_key is not set in this test, so the value checked is AppConfig's own.
        assertEquals("local-bp-api-key", click.getAsString("api_key"));
        assertEquals("1002437", click.getAsString("platform_code"));
        assertEquals("u-session", click.getAsString("user_id"));
        // A fresh row has upload 0.
        assertEquals("0", click.getAsString("upload"));
        // Session and ticket ids are generated, so only their presence is checked, and createtime
        // only for being positive.
        assertFalse(click.getAsString("sessionId").isEmpty());
        assertFalse(click.getAsString("ticketId").isEmpty());
        assertTrue(click.getAsLong("createtime") > 0);

        // Unlike the click, the registration's user_id is the one passed to onUserRegistered, not
        // the session user set above.
        ContentValues registration = rows(UserRegisteredTable.class).get(0);
        assertEquals("13800000000", registration.getAsString("phone"));
        assertEquals("u42", registration.getAsString("user_id"));
    }

    @Test
    public void aStayIsThePageTimeAlsoAfterReenteringThePage() throws Exception {
        AppConfig.instance(app, "1002437", "g3", "channel");
        PageA pageA = new PageA(app);
        // A, off screen and back to A (as screen off and on do), A for 300 ms, then B
        Context[] resumes = {pageA, pageA, new PageB(app)};
        // Resume A, stay 300 ms, pause; resume A again, stay 300 ms, pause; then resume B. The
        // last forward row, from A to B, must count at least the 300 ms of the second stay.
        for (Context page : resumes) {
            MobclickAgent.onResume(page);
            waitForPool();
            // Only A is paused; B stays resumed, since the row checked names B as its activity.
            if (page == pageA) {
                Thread.sleep(300);
                MobclickAgent.onPause(pageA);
                waitForPool();
            }
        }

        List<ContentValues> stays = rows(ForwardTable.class);
        ContentValues last = stays.get(stays.size() - 1);
        assertEquals("PageA", last.getAsString("parent_activity"));
        assertEquals("PageB", last.getAsString("activity"));
        long time = last.getAsLong("time");
        // The message carries the measured time, so a failure shows it; the 5000 ms bound keeps an
        // absurd value from passing.
        assertTrue("stay " + time, time >= 300 && time < 5000);
    }

    @Test
    public void uploadSendsEachApiKeyGroupInBatchesAndKeepsRefusedRows() throws Exception {
        final List<String[]> received = new ArrayList<String[]>();
        // Port 0 lets the system choose a free port, read back below through getAddress.
        HttpServer collector = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Parses the urlencoded form, records api_key, cmd and value per request, and answers code
        // 150 for k2 and 100 for anything else; since the k2 row is expected to remain, 150 is the
        // refusal.
        collector.createContext("/bp_collect/http/Server.do", exchange -> {
            Map<String, String> form = new HashMap<String, String>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                // The limit of 2 keeps any equals sign inside a value; decode then undoes plus
                // signs and percent escapes.
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            // The handler runs on the server's threads, so adds go under the list's lock.
            synchronized (received) {
                received.add(new String[]{form.get("api_key"), form.get("cmd"), form.get("value")});
            }
            byte[] reply = ("{\"code\":" + ("k2".equals(form.get("api_key")) ? 150 : 100) + ",\"body\":\"\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        collector.start();
        Field paramsField = HttpUtil.class.getDeclaredField("httpParams");
        paramsField.setAccessible(true);
        // These are HttpUtil's shared static params, changed in place; the finally block removes
        // the proxy so later tests route directly again.
        HttpParams params = (HttpParams) paramsField.get(null);
        // the collector's host name reaches this loopback server as a proxy
        params.setParameter("http.route.default-proxy", new HttpHost("127.0.0.1", collector.getAddress().getPort()));
        try {
            AppConfig.instance(app, "1002437", "g3", "channel");
            TableStore store = TableStore.getInstance(app);
            // Six rows under k1, one under k2 and one with a null key: six k1 rows cannot fit one
            // batch of five, so k1 needs at least two requests.
            String[] keys = {"k1", "k1", "k1", "k1", "k1", "k1", "k2", null};
            for (int i = 0; i < keys.length; i++) {
                // The api_key current at insert time is the one the row stores, so switching it
                // per insert builds the groups.
                AppConfig.setApi_key(keys[i]);
                ContentValues values = new ContentValues();
                values.put("folder_code", "f" + i);
                store.insert(FolderClickTable.class, values);
            }

            // run is called on the test thread, so every request has completed when it returns and
            // before the server is stopped.
            new TableUploadTask(app, FolderClickTable.class, "folderClick").run();
        } finally {
            params.removeParameter("http.route.default-proxy");
            collector.stop(0);
        }

        Set<String> sentK1 = new HashSet<String>();
        for (String[] request : received) {
            assertEquals("folderClick", request[1]);
            JSONObject value = new JSONObject(request[2]);
            // Each value is JSON whose data field is Base64 of DES-encrypted text; decrypted and
            // URL-decoded it is the JSON array of rows in that batch.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("12345678".getBytes(), "DES"));
            String data = new String(cipher.doFinal(Base64.decodeBase64(value.getString("data"))), "UTF-8");
            JSONArray sent = new JSONArray(URLDecoder.decode(data, "UTF-8"));
            // No batch holds more than five rows, and every row in a request has that request's
            // api_key, so groups never mix.
            assertTrue(sent.length() <= 5);
            for (int i = 0; i < sent.length(); i++) {
                assertEquals(request[0], sent.getJSONObject(i).getString("api_key"));
                if ("k1".equals(request[0])) {
                    sentK1.add(sent.getJSONObject(i).getString("folder_code"));
                }
            }
        }
        // All six k1 rows reached the server, however they were split into batches.
        assertEquals(new HashSet<String>(Arrays.asList("f0", "f1", "f2", "f3", "f4", "f5")), sentK1);
        List<ContentValues> left = rows(FolderClickTable.class);
        // Accepted rows are deleted from the table; only the refused k2 row is left.
        assertEquals(1, left.size());
        assertEquals("k2", left.get(0).getAsString("api_key"));
    }

    @Test
    public void upgradeFromVersion6GivesEveryDeclaredColumn() throws Exception {
        // Columns taken to be missing in version 6: these common ones for every table, plus a few
        // per table below.
        String common = "sessionId version versionCode imsi ip net_type";
        Map<Class<? extends Table>, String> added = new HashMap<Class<? extends Table>, String>();
        added.put(ContentPlayTable.class, common + " self_med_person classify_one classify_two");
        added.put(FolderClickTable.class, common + " self_med_person");
        added.put(UserOrderTable.class, common + " content_code content_name unsubscribetime");
        added.put(UserSearchTable.class, common + " content");
        for (Class<? extends Table> table : Arrays.asList(ContentChooseTable.class, ForwardTable.class,
                UserLoginTable.class, UserRegisteredTable.class)) {
            added.put(table, common);
        }
        File file = app.getDatabasePath("buriedpoint.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (Map.Entry<Class<? extends Table>, String> table : added.entrySet()) {
            List<String> later = Arrays.asList(table.getValue().split(" "));
            // Only id and upload get types; the other declared columns are created untyped, which
            // SQLite accepts.
            StringBuilder columns = new StringBuilder("id INTEGER PRIMARY KEY AUTOINCREMENT, upload INTEGER DEFAULT 0");
            for (Field column : Table.findColumns(table.getKey())) {
                String name = Table.findColumnName(column);
                // Every declared column except the later ones, and except id and upload already
                // written, goes into the old schema.
                if (!later.contains(name) && !name.equals("id") && !name.equals("upload")) {
                    columns.append(", ").append(name);
                }
            }
            db.execSQL("CREATE TABLE " + Table.findTableName(table.getKey()) + " (" + columns + ")");
        }
        // Stamping version 6 makes the provider's next open start from that version rather than
        // create the tables anew.
        db.setVersion(6);
        db.close();

        // Any query through the provider opens the database, which is what applies the upgrade;
        // the rows returned are not used.
        rows(UserSearchTable.class);

        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // AppPageLevelTable was never created above, so after the upgrade it must exist with all
        // its columns; the empty string only adds it to the loop.
        added.put(AppPageLevelTable.class, "");
        for (Class<? extends Table> table : added.keySet()) {
            Set<String> present = new HashSet<String>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + Table.findTableName(table) + ")", null);
            while (cursor.moveToNext()) {
                present.add(cursor.getString(1));
            }
            cursor.close();
            for (Field column : Table.findColumns(table)) {
                assertTrue(table.getSimpleName() + "." + Table.findColumnName(column),
                        present.contains(Table.findColumnName(column)));
            }
        }
        db.close();
    }
}
