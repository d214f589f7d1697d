/*
 * Shows a web page in a full-screen WebView, with JavaScript on, taking its address from the
 * launching intent's "u" extra, and shows a cancelable loading dialog from page start to page
 * finish. Links whose URL contains "content" go to the detail player activity as a "detail_url"
 * extra instead of loading here; every other link loads in the WebView. The Back key steps back
 * through the WebView history and closes the activity once there is nothing left to go back to.
 * The dialog and WebView made in onCreate are released in onDestroy.
 */
package com.nornezo.promotion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velbeno.alpha.anhui.R;
import com.velbeno.alpha.ningxia.utils.DialogUtil;

public class MovieListActivity extends Activity {
	 
	 private WebView mWebView;
	 private Context context;
	 private Handler mHandler=new Handler();
	 private Dialog loadDialog;
	 
	 @SuppressLint("JavascriptInterface") @Override
	    protected void onCreate(Bundle icicle) {
	        super.onCreate(icicle);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.webview);
			loadDialog = DialogUtil.createLoadingDialog(MovieListActivity.this, "加载中..");
			loadDialog.setCancelable(true);
			// A missing "u" extra only brings up a toast saying the address is empty; url becomes
			// an empty string so loadUrl below still gets a non-null argument.
			String url = getIntent().getStringExtra("u");
			if(url==null){
				Toast.makeText(MovieListActivity.this, "地址为空", Toast.LENGTH_LONG).show();
				url="";
			}
			mWebView = (WebView) findViewById(R.id.webview);
			// Both clients are set before loadUrl so that the first page's alerts, link clicks and
			// start and finish callbacks reach them.
			mWebView.setWebChromeClient(new MyWebChromeClient());
			mWebView.setWebViewClient(new GWWebViewClient());
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(false);
			// Page scripts can reach the inner interface object under the name "demo".
			mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
			mWebView.loadUrl(url);
	    }
	 
	 @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event){
		 	return false;
	    }
	 
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {

	        // With history present, onBackPressed goes back one page; otherwise the activity
	        // finishes. Returning true on both paths stops the default back handling from also
	        // running.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            if (mWebView.canGoBack()) {
	            	onBackPressed();
	            }else{
	            	finish();
	            }
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	 
	 @Override  
	    public void onBackPressed(){  
	        
		 if(mWebView.canGoBack()){  
			 mWebView.goBack();// 返回前一个页面  
	        }  
	    } 

	 @Override
	    protected void onDestroy() {
		 // Dismissing the dialog here keeps it from outliving the window if a page was still
		 // loading when the activity closed.
		 loadDialog.dismiss();
		 mWebView.destroy();
		 super.onDestroy();
	    }

	 final class MyWebChromeClient extends WebChromeClient {
	 	
	     @Override
	     public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
	     	Log.d("ting", "onJsAlert" + message);
				result.confirm();
			return true;
	     }
	 }
	 
	    private class GWWebViewClient extends WebViewClient {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	Log.d("ting", "shouldOverrideUrlLoading" + url);
				boolean flag=false;
				// Example: a URL containing "content" starts the detail player with that URL and
				// returns true, so the WebView does not load it; any other URL, including one
				// containing "folder", returns false and loads in place.
				if(url.contains("content")){
					Intent intent = new Intent(MovieListActivity.this,WasuDetailPlayer.class);
					intent.putExtra("detail_url", url);
					startActivity(intent);
					flag=true;
				}
				else if(url.contains("folder")){
				}
	            return flag;
	        }

	        @Override
	    	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
	    		Log.d("ting", "shouldOverrideKeyEvent" + event.getKeyCode());
	    		return super.shouldOverrideKeyEvent(view, event);
	    	}
	        
	        @Override
	    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    		Log.d("ting", "onPageStarted" + url);
	    		// Each navigation, including each redirect, calls this again, so the dialog is
	    		// shown again for every new load.
	    		loadDialog.show();
	    		super.onPageStarted(view, url, favicon);
	    	}
	    	public void onPageFinished(WebView view, String url) {
	    		Log.d("ting", "onPageFinished" + url);
	    		loadDialog.hide();
	    		super.onPageFinished(view, url);
	    	}
	    }
	    
	    final class  DemoJavaScriptInterface{
			/**
			 * Only logs the URL; the first argument is not used.
			 */
			public  void getfirstplayurl(String jishu,String urlString){
				Log.d("ting",urlString);
			}
		}
}
