/*
 * Shows a pushed message as a full-width popup with its title and first image, built from the
 * serializable PUSH_DATA extra. Tapping the image opens the detail player with the message and
 * closes the popup. The close button only finishes the activity. onNewIntent replaces the stored
 * message without rebuilding the views.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbeno.alpha.anhui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nornezo.platform.bean.pushmessage.PushMessageResponse;
import com.nornezo.platform.util.WasuLog;
import com.nornezo.promotion.utils.ImageConfig;

public class PushImageActivity extends Activity {
	private final static String TAG = "PushImageActivity";
	private PushMessageResponse mPushesponse;
	/* 适应过图片的背景图 */
	private ImageView imgvWelcomeBg;
	/* 关闭 */
	private Button btnClose;
	/* 中间的标题 */
	private TextView tvTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        WasuLog.v(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.push_image_layout);
		if(getIntent().hasExtra("PUSH_DATA")){
			mPushesponse = (PushMessageResponse) getIntent().getSerializableExtra("PUSH_DATA");
		}
		// 消除边框
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Stretches the window to the full display width so the popup has no side margins.
		lp.width = (int) (display.getWidth());//设置宽度 
		this.getWindow().setAttributes(lp);
		// The image loader is configured here before displayImage is called further down.
		ImageConfig.initImageConfig(this.getBaseContext());
		imgvWelcomeBg = (ImageView) this.findViewById(R.id.imgvWelcomeBg);
		// Keeps a 640:300 aspect ratio; on a 1080-pixel-wide display the height is 1080 * 300 /
		// 640 = 506 pixels after integer division.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(display.getWidth(), (display.getWidth()*300)/640); 
		imgvWelcomeBg.setLayoutParams(layoutParams);
		btnClose = (Button) this.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushImageActivity.this.finish();
			}
		});
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		if(mPushesponse != null){
			tvTitle.setText(mPushesponse.getTitle());
			// Only the first image in the list is shown; with a null or empty list the ImageView
			// keeps its layout default.
			if(mPushesponse.getImage_list()!=null && mPushesponse.getImage_list().size() > 0 ){
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.push_default_img)// 初始化显示图片
						.showImageForEmptyUri(R.drawable.push_default_img)// url为空时显示图片
						.showImageOnFail(R.drawable.push_default_img)// 加载失败时显示图片
						.cacheInMemory().cacheOnDisc().build();
				ImageLoader.getInstance().displayImage((String)mPushesponse.getImage_list().get(0), imgvWelcomeBg, options);
			}
			
			// The listener is attached only when a message arrived in onCreate, but it reads
			// mPushesponse at click time, so a message set later by onNewIntent is the one opened.
			imgvWelcomeBg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(PushImageActivity.this, WasuDetailPlayer.class);
					if(null != mPushesponse) {
						if (null != mPushesponse.getUrl()){
							intent.putExtra("detail_url", mPushesponse.getUrl());
						}
						intent.putExtra("PUSH_DATA", mPushesponse);
					} else {
						// Reached only when onNewIntent cleared the message after this listener
						// was attached; the main web screen is opened instead of the player.
						intent = new Intent(PushImageActivity.this, MainWebActivity.class);
					}
					// FROM is 98 on both paths, so the next screen can tell it was opened from
					// this popup.
					intent.putExtra("FROM", 98);
					startActivity(intent);
					PushImageActivity.this.finish();
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent.hasExtra("PUSH_DATA")){
			// Only the field is updated; the title and image shown on screen still come from the
			// message read in onCreate.
			mPushesponse = (PushMessageResponse) intent.getSerializableExtra("PUSH_DATA");
		} else {
			mPushesponse = null;
		}
        WasuLog.v(TAG, "onNewIntent");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
