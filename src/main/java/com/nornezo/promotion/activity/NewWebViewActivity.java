/*
 * Opens a page in a full-screen WebView under a title bar, taking the address from an optional
 * "url" intent extra and otherwise using the built-in default. onCreate reads the intent, then
 * builds the loading dialog and the WebView, then wires the back button, in that order so the
 * views exist before their listeners are attached. When each page finishes, a script passes the
 * value of the page's page_title element back through the "demo" interface, and the title bar
 * shows it. Touching the page hides the soft keyboard, and initNetChangeObserve registers an
 * observer that shows toasts when the connection type changes.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velbeno.alpha.anhui.R;
import com.nornezo.promotion.utils.TANetChangeObserver;
import com.velbeno.alpha.ningxia.utils.DialogUtil;
import com.velbeno.alpha.ningxia.utils.TANetWorkUtil.netType;
import com.velbeno.alpha.ningxia.utils.TANetworkStateReceiver;

public class NewWebViewActivity extends Activity {

	private static final String TAG = "NewWebViewActivity";

	private Context context;
	private Handler mHandler = new Handler();
	private Handler handler = new Handler();

	private WebView mWebView;
	private Dialog loadDialog;
	private int sysVersion;
	private ImageView img_back;
	private TextView txt_title;

	private String PROFILE="wasuClientH5_cj";
	/**
	 * Default page address; initData replaces it when the intent carries a "url" extra.
	 */
	private String PAGEURL = "http://mobile.example/?registerFrom=015";
	
	@Override
	protected void onCreate(Bundle icicle) {
		output("onCreate");
		super.onCreate(icicle);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newwebview);
		// Build.VERSION.SDK is the API level as a string; it is parsed here for the version check
		// in onProgressChanged.
		sysVersion = Integer.parseInt(Build.VERSION.SDK);
		initData();
		initControls();
		initControlEvent();
	}
	
	private void initData(){
		Intent intentExtra = getIntent();
		if (intentExtra!=null)
		{
			// Checking hasExtra keeps the default address when the extra is missing; an extra that
			// is present with a null value still replaces it.
			if(intentExtra.hasExtra("url"))
			{
				PAGEURL = intentExtra.getStringExtra("url");
			}
		}
	}

	private void initControls() {

		loadDialog = DialogUtil.createLoadingDialog(NewWebViewActivity.this,"加载中..");
		loadDialog.setCancelable(true);
		// Only the down event of the back key is taken and passed to the activity's onKeyDown;
		// every other key falls through to the dialog's own handling.
		loadDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent keyEvent) {
				boolean isCatch = false;
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						onKeyDown(keyCode, keyEvent);
						isCatch = true;
					}
				}
				return isCatch;
			}
		});
		
		txt_title = (TextView) findViewById(R.id.txt_title);
		img_back = (ImageView)findViewById(R.id.topbar_back);
		
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new GWWebViewClient());
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setDomStorageEnabled(true);
		// This string replaces the whole default user agent, so pages see only this value.
		webSettings.setUserAgentString("wasu_android");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setRenderPriority(RenderPriority.HIGH);
		// Exposes DemoJavaScriptInterface to the page as window.demo, which the title script in
		// onPageFinished calls.
		mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
		mWebView.loadUrl(PAGEURL);
		mWebView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The keyboard is hidden only on ACTION_DOWN, and returning false lets the WebView
				// still handle the touch as usual.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
				}
				return false;
			}
		});	
	}
	
	private void initControlEvent() {

		/**
		 * back button on click
		 */
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				backPress();
			}
		});
		
		
	}
	
	public void backPress()
	{
		// The activity finishes only once the WebView has been set up in initControls.
		if (mWebView != null) {
			 finish();
		}
	}


	protected void output(String strLog) {
		Log.d(TAG, strLog);
	}

	@Override
	protected void onDestroy() {
		loadDialog.dismiss();
		mWebView.destroy();
		super.onDestroy();
	}
	
	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			output("onJsAlert" + message);
			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// On API level 10 or lower, the WebView asks for focus on every progress update.
			if (sysVersion <= 10) {
				view.requestFocus();
			}
		}
	}

	private class GWWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			output("shouldOverrideUrlLoading" + url);
			// Returning false lets every link load inside this WebView.
			boolean flag = false;
			return flag;
		}

		
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			output("shouldOverrideKeyEvent" + event.getKeyCode());
			return super.shouldOverrideKeyEvent(view, event);
		}

		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			output("onPageStarted" + url);
			loadDialog.show();
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			output("onPageFinished" + url);
			loadDialog.dismiss();
			super.onPageFinished(view, url);
			// Posting to mHandler runs the script on the main thread after this callback has
			// returned.
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					// The script reads the value of the element with id page_title and passes it
					// to window.demo.getpagetitle.
					String jsScript = "javascript:" + "if(document.getElementById('page_title')){"
							+ "window.demo.getpagetitle" + "(" + "document.getElementById('page_title')" + ".value" + ");}else{"
							+ "window.demo.getpagetitle" + "(" + "document.getElementById('page_title')" + ".value" +");}";
					mWebView.loadUrl(jsScript);
				}	
			});
		}
	}

	final class DemoJavaScriptInterface {
		/**
		 * Bridge methods are called off the main thread, so the title is set through handler,
		 * which runs the change on the main thread.
		 */
		@JavascriptInterface
		public void getpagetitle(final String title) {
			output("title"+ title);
			handler.post(new Runnable(){
				@Override
				public void run() {
					txt_title.setText(title);
				}	
			});
		}
	}
	
	private void initNetChangeObserve(){
		
		TANetworkStateReceiver.registerObserver(new TANetChangeObserver() {
			
			@Override
			public void onConnect(netType status) {
				super.onConnect(status);
				output("mainactivity onConnect"	+ status);
				if (!status.equals(netState)) {
					// The connection type is mapped to a short label; wifi gets a reassuring
					// toast, and any other type gets a warning that data charges may apply.
					if (status == netType.wifi) {
						netState = "Wifi";
					} else if (status == netType.CMNET) {
						netState = "net";
					} else if (status == netType.CMWAP) {
						netState = "wap";
					}
					if(netState.equals("Wifi")){
						Toast.makeText(NewWebViewActivity.this, "尊敬的用户，您现在正在使用wifi网络，请放心使用.", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(NewWebViewActivity.this, "尊敬的用户，您的网络正在进行转换，可能会产生流量费用，请谨慎使用", Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onDisConnect() {
				super.onDisConnect();
				// Clearing the label on disconnect means the next connection of any type is
				// treated as a change.
				netState = "";
				Toast.makeText(NewWebViewActivity.this, "连接网络失败", Toast.LENGTH_SHORT).show();
				output("mainactivity onDisConnect");
			}
		});
	}
	
	/**
	 * Label for the last connection type seen; empty while disconnected.
	 */
	String netState = "";
	
}
