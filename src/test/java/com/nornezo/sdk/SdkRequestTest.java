/*
 * Checks three request paths of the SDK. The first is the catalog CONTENT_QUERY XML and the parse
 * of a detail answer read from a test resource. The second is the user-centre command JSON with
 * its verification block and MD5 hash code. The third is the VAS subscription POST, whose sign
 * covers sorted fields. The subscription test swaps the shared OkHttp client for one whose
 * interceptor records each request and answers with fixed JSON, restores the old client
 * afterwards, and waits on the main looper for the handler's reply.
 */
package com.nornezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornezo.okhttp.OkHttpUtils;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.ContentDetail;
import com.nornezo.sdk.models.catalog.ContentDetailResponse;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;
import com.nornezo.sdk.util.RequestFactory;
import com.nornezo.sdk.util.StringUtils;
import com.velbeno.alpha.ningxia.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class SdkRequestTest {

    @Test
    public void catalogContentQueryAndItsAnswerParseIntoSeriesAndMediaFiles() throws Exception {
        String request = RequestBuilder.buildContentQuery("c100", "0", "1002438", "xml");
        assertTrue(request.contains("command=\"CONTENT_QUERY\""));
        assertTrue(request.contains("<code>c100</code><site-code>1002437</site-code>"));
        assertTrue(request.endsWith("</message>"));

        // Two series items are expected, and the second item's first media file has the c100-2
        // address.
        ContentDetailResponse response = BeanConverter.fromXml(resource("catalog/content-detail.xml"), ContentDetailResponse.class);
        assertTrue(response.isSuccess());
        ContentDetail detail = response.contentDetails.contentDetail;
        assertEquals("River Town", detail.name);
        assertEquals(2, detail.seriesItems.seriesItemList.size());
        assertEquals("http://media.example/hls/c100-2.m3u8", detail.seriesItems.seriesItemList.get(1).mediaFiles.mediaFileList.get(0).url);
    }

    @Test
    public void userCentreCommandCarriesSignedVerification() {
        // Serialized to a JSON string; the built body carries it as an object, which the test
        // reads back with getAsJsonObject.
        String verification = new Gson().toJson(AppUtils.buildVerification("open-1"));
        // A fixed timestamp for the paging part, so the built page does not depend on the clock.
        long ts = 1700000000000L;
        String body = RequestBuilder.buildCmdVerificationJson("historyList", verification, RequestBuilder.requestPage(1, 1, ts));

        JsonObject json = new JsonParser().parse(body).getAsJsonObject();
        assertEquals("historyList", json.get("cmd").getAsString());
        JsonObject v = json.getAsJsonObject("verification");
        assertEquals("open-1", v.get("openId").getAsString());
        // The hash code is the MD5 hex of app_key, the secret string and timestamp joined in that
        // order, with the first and last read back from the body itself.
        assertEquals(StringUtils.md5Hex(v.get("app_key").getAsString() + "YOUR_APP_SECRET" + v.get("timestamp").getAsLong()), v.get("hashcode").getAsString());
    }

    @Test
    public void vasSubscriptionRequestIsSignedOverItsSortedFields() throws Exception {
        final List<Request> sent = new ArrayList<Request>();
        // Called before the shared client is read, so whatever client OkHttpHelper sets up on
        // first use is in place when it is saved for restoring.
        OkHttpHelper.getInstance();
        OkHttpClient shared = OkHttpUtils.getInstance().getOkHttpClient();
        // The interceptor never reaches the network: it records the request and answers 200 with
        // code "0".
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            sent.add(chain.request());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), "{\"code\":\"0\"}")).build();
        }).build());
        final List<Message> replies = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because Android recycles the original message once handleMessage
                // returns.
                replies.add(Message.obtain(msg));
            }
        };

        try {
            RequestFactory.requestSubscription(RuntimeEnvironment.getApplication(), handler, "s-1", "net-1", "nx", "1002438", 6001);
            // Polls for at most 200 rounds of 10 ms, about two seconds.
            for (int i = 0; i < 200 && replies.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // In finally, so the shared client comes back even if the request throws.
            OkHttpUtils.initClient(shared);
        }

        assertEquals("http://vas.example:8090/vas/getSubscription.do", sent.get(0).url().toString());
        Buffer buffer = new Buffer();
        sent.get(0).body().writeTo(buffer);
        JsonObject json = new JsonParser().parse(buffer.readUtf8()).getAsJsonObject();
        // The networkId value is the Base64 of "net-1" with no line wrapping.
        String network = Base64.encodeToString("net-1".getBytes(), Base64.NO_WRAP);
        // Fields in alphabetical order (folderCode, networkId, province, streamingNo) are joined
        // as key=value pairs with "&"; their MD5 hex is then Base64-encoded again.
        String expected = Base64.encodeToString(StringUtils.md5Hex("folderCode=1002438&networkId=" + network
                + "&province=nx&streamingNo=s-1").getBytes(), Base64.NO_WRAP);
        assertEquals(expected, json.get("sign").getAsString());
        assertNotNull(replies.get(0));
        // what comes back as the 6001 passed last to requestSubscription, and arg1 carries the
        // SUCCESS value.
        assertEquals(6001, replies.get(0).what);
        assertEquals(ResponseResult.SUCCESS.getValue(), replies.get(0).arg1);
    }

    private static String resource(String name) {
        InputStream in = SdkRequestTest.class.getClassLoader().getResourceAsStream(name);
        // The "\\A" delimiter makes Scanner return the whole stream as one token.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
