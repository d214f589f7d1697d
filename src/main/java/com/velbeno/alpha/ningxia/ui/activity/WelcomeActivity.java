/*
 * Splash screen: it shows a default image or a stored ad image, counts down, then opens the main
 * screen or the guide. Every step is a message on one Handler with this activity as its callback.
 * Message 1 navigates, 2 shows the default image, 3 swaps in the ad bitmap and 4 is one countdown
 * tick. loadAdTask runs 100 ms after onCreate and decodes the ad file. It then schedules either
 * the one-second ad path or the default path of about four seconds. onDestroy recycles the bitmaps
 * and cancels all pending messages.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.utils.Initializer;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 欢迎页
 */
public class WelcomeActivity extends Activity implements Handler.Callback {
    /**
     * Created in onCreate with this activity as its Callback, so every message lands in
     * handleMessage on the main thread.
     */
    private Handler handler = null;
    private Bitmap adBitmap = null;
    private TextView tickText = null;
    /**
     * Seconds shown on the tick label. It starts at 3, and loadAdTask sets it to 1 when an ad is
     * shown.
     */
    private int countdown = 3;
    private ImageView adImage = null;
    private Runnable loadAdTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Initializer.init(this);
        handler = new Handler(this);
        adImage = (ImageView) findViewById(R.id.img_Advertise);
        tickText = (TextView) findViewById(R.id.tv_tick);
        tickText.setText("" + countdown);
        loadAdImage();
        initBrightness();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The drawing-cache bitmap and the ad bitmap are recycled, and the image is cleared before
        // the ad bitmap is recycled, so the view never draws a recycled bitmap.
        if (adBitmap != null && !adBitmap.isRecycled()) {
            adImage.setDrawingCacheEnabled(true);
            Bitmap oldBitmap = adImage.getDrawingCache();
            adImage.setDrawingCacheEnabled(false);
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
            adImage.setImageBitmap(null);
            adBitmap.recycle();
            adBitmap = null;
        }
        // Removing every pending message stops the countdown and the delayed navigation after the
        // screen is gone.
        if (handler != null) {
            handler.removeCallbacks(loadAdTask);
            handler.removeCallbacksAndMessages(null);
            loadAdTask = null;
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the splash cannot be dismissed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Clears the pending ticks first, so no second navigation follows this one.
                handler.removeCallbacksAndMessages(null);
                // Only the exact string "FALSE" leads to the main screen. Any other value,
                // including null, opens the guide.
                if ("FALSE".equals(PlayerPreferences.getInstance().getString("isFirstIn"))) {//不是第一次进入、跳转到主页面
                    Intent intent = new Intent();
                    intent.setClass(WelcomeActivity.this, ActivityMain.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                } else {// 是第一次进入、跳转到第一次的介绍页面
                    Intent intent = new Intent();
                    intent.setClass(WelcomeActivity.this, GuideActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
                break;
            case 2:
                adImage.setImageResource(R.drawable.welcoome_default);
                // Message 3 follows half a second later. It does nothing when no ad bitmap was
                // decoded.
                handler.sendEmptyMessageDelayed(3, 500);
                break;
            case 3:
                if (adBitmap != null) {// 如果有闪屏广告
                    // Takes the current drawing cache before the ad is set, then recycles that old
                    // bitmap only after the view holds the new one.
                    adImage.setDrawingCacheEnabled(true);
                    Bitmap oldBitmap = adImage.getDrawingCache();
                    adImage.setDrawingCacheEnabled(false);
                    adImage.setImageBitmap(adBitmap);
                    if (oldBitmap != null && !oldBitmap.isRecycled()) {
                        oldBitmap.recycle();
                    }
                }
                break;
            case 4:
                // Rebuilds the handler if onDestroy has cleared it.
                if (handler == null) {
                    handler = new Handler(this);
                }
                // Default path: ticks at about 1.1, 2.1 and 3.1 s show 3, 2 and 1. The fourth tick
                // finds 0 and sends message 1, so navigation happens about 4 s after start.
                if (countdown <= 0) {
                    handler.sendEmptyMessage(1);
                    return false;
                }
                tickText.setText("" + countdown);
                countdown--;
                handler.sendEmptyMessageDelayed(4, 1000);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Posted to the main-thread handler, so the file read and the decode run on the main thread
     * 100 ms after onCreate.
     */
    private void loadAdImage() {
        loadAdTask = new Runnable() {

            @Override
            public void run() {
                String ad_img = PlayerPreferences.getInstance().getString("ad_img");
                // A null or empty path falls back to the default image.
                if (ad_img != null && !ad_img.equals("")) {// 判断广告图片是否存在
                    try {
                        FileInputStream fis = new FileInputStream(ad_img);
                        adBitmap = BitmapFactory.decodeStream(fis);// 解析文件
                        try {
                            fis.close();
                        } catch (IOException ignored) {
                        }
                        if (adBitmap != null && !adBitmap.isRecycled()) {
                            handler.sendEmptyMessage(2);
                            // Ad path: the single tick at about 0.6 s shows 1, and message 1 at
                            // about 1.1 s navigates and clears the tick that follows.
                            countdown = 1;
                            handler.sendEmptyMessageDelayed(1, 1000);
                            handler.sendEmptyMessageDelayed(4, 500);
                        } else {
                            showDefaultImage();
                        }
                    } catch (FileNotFoundException e) {
                        showDefaultImage();
                    }
                } else {
                    showDefaultImage();
                }
            }
        };
        handler.postDelayed(loadAdTask, 100);
    }

    private void initBrightness() {
        // Seeds PLAYER_BRIGHTNESS with "0" and sets ISFIRST_BRIGHTNESS to "0", which no longer
        // matches this test, so the seeding is not repeated.
        if (PlayerPreferences.getInstance().getString("ISFIRST_BRIGHTNESS") == "") {
            PlayerPreferences.getInstance().putValue("PLAYER_BRIGHTNESS", "0");
            PlayerPreferences.getInstance().putValue("ISFIRST_BRIGHTNESS", "0");
        }
    }

    /**
     * Shows the default image and starts the three-second countdown one second later.
     */
    private void showDefaultImage() {
        handler.sendEmptyMessage(2);
        handler.sendEmptyMessageDelayed(4, 1000);
    }

}
