// Stand-in for the iFlytek speech SDK's dictation recogniser (not served by any registry). No
// sound is processed: the text given with setSpokenText stands for what was said. Starting a
// session reports its begin; stopping it reports its end and then hands the listener that text
// as one final result in the JSON form {"ws":[{"cw":[{"w":text}]}]}, or an error when no text
// was given.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final int ERROR_NO_SPEECH = 1;

    private static String spokenText;

    private final Map<String, String> parameters = new HashMap<String, String>();
    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (initListener != null) {
            initListener.onInit(0);
        }
        return new SpeechRecognizer();
    }

    /** Sets the text that the following sessions hear; null or empty means silence. */
    public static void setSpokenText(String text) {
        spokenText = text;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listener.onBeginOfSpeech();
        return 0;
    }

    public void stopListening() {
        RecognizerListener session = listener;
        if (session == null) {
            return;
        }
        listener = null;
        session.onEndOfSpeech();
        String text = spokenText;
        if (text == null || text.length() == 0) {
            session.onError(new SpeechError(ERROR_NO_SPEECH, "没有听到说话"));
        } else {
            session.onResult(new RecognizerResult(toResultJson(text)), true);
        }
    }

    public void cancel() {
        listener = null;
    }

    public void destroy() {
        listener = null;
        parameters.clear();
    }

    private static String toResultJson(String text) {
        try {
            JSONObject word = new JSONObject().put("w", text);
            JSONObject segment = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject().put("ws", new JSONArray().put(segment)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
