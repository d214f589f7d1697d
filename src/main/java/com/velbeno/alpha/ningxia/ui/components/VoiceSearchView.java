/*
 * Shows a full-screen overlay with a hold-to-talk button and turns the speech into a search
 * keyword using the iFlytek recognizer. All state is static, and the shown flag keeps show from
 * adding a second window while one is up. show creates the recognizer and adds the window.
 * Pressing the button configures the recognizer and starts listening, releasing it stops
 * listening, and the shared RecognizerListener collects the recognized text. On the last result,
 * the text goes to the handler given to show, or starts SearchActivity when there is none, and
 * hide then removes the window and destroys the recognizer.
 */
package com.velbeno.alpha.ningxia.ui.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.speech.SpeechResultParser;
import com.velbeno.alpha.ningxia.ui.activity.SearchActivity;
import com.velbeno.alpha.ningxia.utils.ToastUtils;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.nornezo.sdk.util.Logger;
import com.nornezo.sdk.util.StringUtils;

public class VoiceSearchView {
    private final static String TAG = "SearchVoiceView";

    /**
     * view is non-null only while the overlay is attached, and hide checks it together with shown
     * before removing anything.
     */
    private static View view = null;
    private static WindowManager windowManager = null;
    private static Context context = null;
    /**
     * Replaced on every show call, even when the overlay is already up, so the latest caller
     * receives the result.
     */
    private static Handler handler;

    private static int errorCode = 0;
    private static SpeechRecognizer recognizer;

    /**
     * show sets this before adding the window, and hide clears it only after the window is removed
     * and the recognizer destroyed.
     */
    public static Boolean shown = false;

    /**
     * Accumulates the text of one utterance across onResult calls, and onBeginOfSpeech empties it.
     */
    private static StringBuffer resultBuffer = new StringBuffer();

    public static void show(Context context, Handler h){
        handler = h;
        // A second show while the overlay is up only swaps the handler and returns, so no second
        // window or recognizer is created.
        if (shown){
            Logger.logInfo(TAG, "return cause already shown");
            return;
        }

        shown = true;
        Logger.logInfo(TAG, "showPopupWindow");

        // These static fields outlive the caller, so they keep the application context, while
        // buildView still inflates with the context that was passed in.
        VoiceSearchView.context = context.getApplicationContext();
        recognizer = SpeechRecognizer.createRecognizer(VoiceSearchView.context, null);
        windowManager = (WindowManager) VoiceSearchView.context
                .getSystemService(Context.WINDOW_SERVICE);
        view = buildView(context);
        LayoutParams params = new LayoutParams();
        // An overlay window needs the SYSTEM_ALERT_WINDOW permission, and addView throws without it.
        // From Android 8 apps may only use TYPE_APPLICATION_OVERLAY for it.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ALERT;
        // Keeps this focusable window from interacting with the input method.
        params.flags = LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = LayoutParams.MATCH_PARENT;
        params.height =  LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        windowManager.addView(view, params);

        Logger.logInfo(TAG, "add view");
    }

    public static void hide() {
        Logger.logInfo(TAG, "hide " + shown + ", " + view);
        if (!shown || view == null) {
            return;
        }

        Logger.logInfo(TAG, "hidePopupWindow");
        // The window is removed and view cleared before the recognizer is cancelled and destroyed,
        // so the next show starts with a new recognizer and a new view.
        windowManager.removeView(view);
        view = null;
        recognizer.cancel();
        recognizer.destroy();

        shown = false;
    }

    private static View buildView(Context context) {
        Logger.logInfo(TAG, "setUp view");

        View view = LayoutInflater.from(context).inflate(R.layout.search_voice_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.search_recording);
        // Returning true consumes the DOWN event, which is what lets the same view receive the
        // later MOVE and UP events of the gesture.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    Logger.logDebug(TAG, "ACTION_MOVE ");
                } else  if (event.getAction() == MotionEvent.ACTION_UP) {
                    Logger.logDebug(TAG, "ACTION_up ");
                    ((ImageView) v).setImageResource(R.drawable.search_recording_normal);
                    recognizer.stopListening();
                    ToastUtils.showToast("停止听写");
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Logger.logDebug(TAG, "ACTION_down ");
                    ((ImageView) v).setImageResource(R.drawable.search_recording_pressed);
                    // Parameters are set before each start because the recognizer is recreated on
                    // every show.
                    configureRecognizer();
                    // A non-zero code means listening did not start, so the code is shown in a
                    // toast and no results arrive for this press.
                    errorCode = recognizer.startListening(listener);
                    if(errorCode != 0) {
                        ToastUtils.showToast("听写失败,错误码：" + errorCode);
                    }
                }
                return true;
            }
        });

        ImageView cancel = (ImageView) view.findViewById(R.id.search_voice_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logInfo(TAG, "ok on click");
                hide();
            }
        });
        return view;
    }

    /**
     * 听写监听器。
     */
    private static RecognizerListener listener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            ToastUtils.showToast("开始说话");
            if(resultBuffer.length() > 0){
                resultBuffer.delete(0, resultBuffer.length());
            }
        }

        @Override
        public void onError(SpeechError error) {
            ToastUtils.showToast(error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech() {
            ToastUtils.showToast("结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = SpeechResultParser.parseWords(results.getResultString());
            // A result that is only the full stop is not appended.
            if(!text.equals("。")){
                resultBuffer.append(text);
            }

            // Splitting on the full stop and joining the returned pieces strips that mark from the
            // whole text. For example, a buffer of "ab。cd" joins to "abcd".
            String [] sp = StringUtils.splitString(resultBuffer.toString(), "。");
            StringBuffer sb = new StringBuffer();
            for(int i = 0, len = sp.length; i < len; i++){
                sb.append(sp[i]);
            }

            // Delivers only the final result, and only when text remains after stripping, so
            // silence or a lone full stop leaves the overlay open.
            if(isLast && sb.length() > 0) {
                if(handler != null) {
                    Message msg = new Message();
                    // The handler receives code 1000, with the StringBuffer itself as obj rather
                    // than a String.
                    msg.what = 1000;
                    msg.obj = sb;
                    handler.sendMessage(msg);
                }else{
                    Intent intent = new Intent(context, SearchActivity.class);
                    intent.putExtra("mKeyWord", sb.toString());
                    // NEW_TASK is required because context is the application context, not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                // Closes the overlay after delivery, which also destroys the recognizer.
                hide();
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onVolumeChanged(int arg0, byte[] arg1) {
        }
    };

    /**
     * Sets the recognizer's domain, language, accent and app id before each startListening call.
     */
    private static void configureRecognizer(){
        recognizer.setParameter("domain", "iat");
        recognizer.setParameter("language", "zh_cn");
        recognizer.setParameter("accent", "mandarin");
        recognizer.setParameter("appid", "YOUR_IFLYTEK_APP_ID");
    }
}
