/*
 * Hosts one WebView portal and routes its navigation. It first loads a URL from a push, or else
 * the home page, and appends the profile parameter to most URLs it loads. Links whose text matches
 * certain words open native screens instead. The page talks back through a JavaScript bridge named
 * "demo": scripts injected in onPageFinished report the title, a back-target URL, the login URL
 * and popup texts, and the callbacks post their UI work to the main thread. Back navigation tries
 * the page's back target, then the pre-search URL, then a history walk that skips login pages, and
 * otherwise reloads home. Load errors go to error_handler, which retries home once before showing
 * a bundled 404 page.
 */
package com.nornezo.promotion.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Base64;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velbeno.alpha.anhui.R;
import com.nornezo.alipay.CustomDialog;
import com.nornezo.platform.WasuColumn;
import com.nornezo.platform.bean.Column;
import com.nornezo.platform.bean.pushmessage.PushMessageResponse;
import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.nornezo.platform.util.DrawableUtil;
import com.nornezo.promotion.bean.AppConstant;
import com.nornezo.promotion.utils.MessageDataTask;
import com.nornezo.promotion.utils.TANetChangeObserver;
import com.nornezo.promotion.widget.EditTextWithImg;
import com.velbeno.alpha.ningxia.utils.DialogUtil;
import com.velbeno.alpha.ningxia.utils.TANetWorkUtil;
import com.velbeno.alpha.ningxia.utils.TANetworkStateReceiver;

import org.json.JSONObject;

public class MainWebActivity extends Activity {

	private static final String TAG = "mainwebactivity";

	private WebView mWebView;

	private Context context = null;

	private TextView txt_title;
	private mainObserver mOb;
	private Handler mHandler = new Handler();
	/**
	 * Default portal address; initData replaces it when the "40首页" column exists, and isPortalPage
	 * takes its host as the only host allowed to supply login_url.
	 */
	private String HOMEPAGE = "http://portal.example/?profile=ahClientH5_cj";

	/**
	 * Format string with one %s, filled with the Base64 (NO_WRAP) of the search word's
	 * default-charset bytes; for "abc" the query ends in word=YWJj.
	 */
	private String SEARCHPAGE = "http://portal.example/search/?profile=ahClientH5_cj&word=%s";
	private int webviewClick = 100;
	private boolean mWebviewTouched = false;
	private int selectSameTimes = 0;
	String versionCode = "";

	private boolean is_alert = true;
	/**
	 * True once setSensor has registered the shake listener; onPause and onResume use it to
	 * unregister and re-register, and onBackPressed clears it when the user leaves the page.
	 */
	private boolean is_football = false;
	String netState = "";

	private EditTextWithImg edit_search;
	private EditTextWithImg edit_reedit;

	private ImageView topbar_logo;
	private ImageView img_back;
	private SensorManager sm;
	private SensorEventListener lsn;
	private Vibrator vibrator;
	private ImageView img_searchbtn;

	/**
	 * Counts alternating accelerometer swings for shake detection; see setSensor.
	 */
	private int rockCount = 0;
	private boolean isThrowing = true;

	/**
	 * Push message taken from the launching or a new intent; onResume reports it through
	 * MessageDataTask and then nulls it so it is reported only once.
	 */
	private PushMessageResponse mPushesponse;
	protected int loadUrlTimeoutValue = 10000;

	private Handler handler = new Handler();
	/**
	 * Last failing URL recorded by the WebViewClient error paths; try_again reloads it and
	 * error_handler compares it with HOMEPAGE.
	 */
	private String fail_url = "";
	private String register_url = "";
	/**
	 * Title reported by the page through getpagetitle and cleared at every page start; it drives
	 * back-key exit, login-popup suppression and the mobile-network toast.
	 */
	private String page_title = "";
	/**
	 * Back target supplied by the page's upper_url field; onPageStarted clears it, so it applies
	 * only to the page that reported it.
	 */
	private String upperUrl = "";
	/**
	 * URL that was showing before a voice search; the first back press returns there and clears
	 * it.
	 */
	private String mUpperSearchUrl = "";
	/**
	 * Automatic reloads of HOMEPAGE left before error_handler shows the 404 page; it goes back to
	 * 1 whenever the 404 page is loaded.
	 */
	private int try_again_time = 1;
	private Dialog dialog;
	private String url_from_pushmsg = "";
	/**
	 * Static, so the value outlives this instance; getlogin_url sets it only from portal pages,
	 * and onPageFinished asks the page for it only while it is still empty.
	 */
	public static String login_url = "";
	private Dialog loadDialog;
	private int alert_ordermsg_time = 1;
	private String popmsg = "";
	private String popmsg_type = "";

	AlertDialog.Builder builder;
	private int sysVersion;

	private String mCQ_INDEX_NO_TEL;
	private String mCQ_INDEX_NO_ORDER;
	private String mCQ_INDEX_ORDER;
	private Boolean misOrder;
	private String msgtype;
	/**
	 * Written on the UI thread in onPageStarted and read by getlogin_url on the WebView's
	 * JavaScript bridge thread, which is why it is volatile.
	 */
	private volatile String pageHost;

	/**
	 * Compares the current page host with HOMEPAGE's host, ignoring case; for example
	 * "PORTAL.EXAMPLE" matches. It returns false when HOMEPAGE has no host, and
	 * equalsIgnoreCase(null) is false when no page has started.
	 */
	private boolean isPortalPage() {
		String host = Uri.parse(HOMEPAGE).getHost();
		return host != null && host.equalsIgnoreCase(pageHost);
	}

	/**
	 * The order matters: the push URL is read before initControls, which picks the first URL to
	 * load; cookiesManage runs before any load; initData must set HOMEPAGE and SEARCHPAGE before
	 * initControls uses them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		output("onCreate");
		super.onCreate(savedInstanceState);
		context = this;
		Intent intent_from_push = getIntent();
		if (intent_from_push != null) {
			// FROM equal to 99 marks a launch from a push notification that carries the target
			// page in TOURL.
			int fromval = intent_from_push.getIntExtra("FROM", 0);
			if(fromval == 99){
				url_from_pushmsg = intent_from_push.getStringExtra("TOURL");
			}
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.webview);
		// Parses the legacy string form of the API level; MyWebChromeClient compares it with 10.
		sysVersion = Integer.parseInt(Build.VERSION.SDK);
		cookiesManage();
		initData();
		initControls();
		initControlEvent();
		showNetStateToast();
		initNetChangeObserve();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Paired with the registration in onResume, so network changes are not reported while the
		// screen is hidden.
		TANetworkStateReceiver.removeRegisterObserver(mOb);
		if (is_football && sm != null)
			sm.unregisterListener(lsn);
	}

	/**
	 * Detects a SIM change by comparing the current IMSI with the copy saved in the "phoneismi"
	 * preferences. An empty stored value (first run) just saves the IMSI. An equal value does
	 * nothing. Any other value clears every WebView cookie and saves the new IMSI, so a different
	 * subscriber never sees the previous login cookies.
	 */
	private void cookiesManage() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imsi = mTelephonyMgr.getSubscriberId();
		output("imsi" + imsi);
		SharedPreferences share = getSharedPreferences("phoneismi",
				Context.MODE_PRIVATE);
		String ismi = share.getString("ismi", "");
		if (ismi != null && ismi.length() == 0) {
			// 存储imsi
			SharedPreferences.Editor editor = share.edit();
			editor.putString("ismi", imsi);
			editor.apply();
		} else if (ismi != null && ismi.equals(imsi)) {
			output("imsi is no change");
		} else {
			output("imsi has changed");
			// 清除cookie
			removeCookie(this);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("ismi", imsi);
			editor.apply();
		}
	}

	/**
	 * Only the Wi-Fi case writes TANetworkStateReceiver.netType, which mobile_num reads to
	 * suppress the login popup; for any other connection the shared value is left as it was.
	 */
	private void showNetStateToast() {
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info != null)
			output("info.getTypeName()" + info.getTypeName() + "  "
					+ info.getType() + "info.getSubtype()"
					+ info.getSubtypeName() + "   " + info.getSubtype());
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			TANetworkStateReceiver.netType = TANetWorkUtil.netType.wifi;
			Toast.makeText(this, "正在使用wifi网络", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a fresh observer on each call (onCreate and onRestart) and registers it; onResume
	 * registers whichever mOb is current.
	 */
	private void initNetChangeObserve() {
		mOb = new mainObserver();
		TANetworkStateReceiver.registerObserver(mOb);
	}

	@Override
	protected void onResume() {
		// A push that arrived through onCreate or onNewIntent is reported here once, after the
		// activity becomes visible.
		if (mPushesponse != null) {
			final MessageDataTask dataTask = new MessageDataTask(context,
					mPushesponse.getId(), mPushesponse.getType());
			dataTask.execute("");
			mPushesponse = null;
		}
		TANetworkStateReceiver.registerObserver(mOb);
		if (is_football && sm != null)
			sm.registerListener(lsn, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A PUSH_DATA extra is stored for onResume to report, and its URL is loaded only if it is
		// http or https. A "newurl" extra loads as well, so when both are present the newurl page
		// is the one left showing.
		if (intent.hasExtra("PUSH_DATA")) {
			mPushesponse = (PushMessageResponse) intent
					.getSerializableExtra("PUSH_DATA");
			if(isWebUrl(mPushesponse.getUrl())){
			mWebView.loadUrl(addProfile(mPushesponse.getUrl()));
			}
		} else
			mPushesponse = null;
		if (intent.hasExtra("newurl")) {
			url_from_pushmsg = intent.getStringExtra("newurl");
			if (mWebView != null && isWebUrl(url_from_pushmsg))
				mWebView.loadUrl(addProfile(url_from_pushmsg));
		}

	}

	private WasuColumn mWasuColumn;

	private void initData() {
		mWasuColumn = new WasuColumn(getBaseContext(), mHandler);
		// Column lookups run before the loading-image thread starts, so HOMEPAGE and SEARCHPAGE
		// are settled before initControls runs.
		Column tempColumn = mWasuColumn.getColumnByName("40首页");
		if (tempColumn != null) {
			HOMEPAGE = tempColumn.getColumn_url();
		}
		// Fetches the player loading image on a background thread. AppConstant.PLAY_LOADING_IMG
		// changes only when the JSON reply has a non-empty recImg. Any network or JSON failure is
		// only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String resp = WasuWebUtils.doGet(
							AppConstant.GET_PLAY_LOADING_IMG, null);
					output("play pic resp=" + resp);
					if (resp != null && resp.length() > 0) {
						JSONObject jsonObject = new JSONObject(resp);
						if (jsonObject != null) {
							String picUrl = jsonObject.optString("recImg");
							if (picUrl != null && picUrl.length() > 0) {
								output("play pic picUrl=" + picUrl);
								AppConstant.PLAY_LOADING_IMG = picUrl;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		tempColumn = mWasuColumn.getColumnByName("40搜索");
		if (tempColumn != null) {
			SEARCHPAGE = tempColumn.getColumn_url();
		}
		if (getIntent().hasExtra("PUSH_DATA")) {
			mPushesponse = (PushMessageResponse) getIntent()
					.getSerializableExtra("PUSH_DATA");
		}
		// Kept for the "关于" page, where getpagetitle writes it into the page's versioncode
		// element.
		versionCode = getResources().getString(R.string.app_version);
	}

	private void initControlEvent() {
		// Follows the first branch of onBackPressed without tearing down the shake sensor. With no
		// history it reloads HOMEPAGE as is, without addProfile.
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack() == true) {

					if (mUpperSearchUrl.length() > 0) {
						mWebView.loadUrl(addProfile(mUpperSearchUrl));
						mUpperSearchUrl = "";
					} else if (upperUrl.length() > 0) {
						mWebView.loadUrl(addProfile(upperUrl));
					} else {
						webViewGoBack();
					}

				} else {
					mWebView.loadUrl(HOMEPAGE);
				}

			}
		});
		// When the re-edit box is showing (the "搜索结果" layout), its text is searched even if empty.
		// Otherwise the top box is searched only when it is visible and non-empty. Else voice
		// search opens with request code 100. Each search copies the text into the other box so
		// the two stay in step.
		img_searchbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mWebView == null)
					return;
				if (!page_title.equals("搜索结果")) {

				}
				if (edit_reedit != null && edit_reedit.isShown()) {
					final String base64Search = Base64.encodeToString(edit_reedit
							.getText().toString().getBytes(), Base64.NO_WRAP);
					String url = String.format(SEARCHPAGE, base64Search);
					mWebView.loadUrl(addProfile(url));
					edit_search.setText(edit_reedit.getText().toString());
				} else if (edit_search != null && edit_search.isShown()
						&& edit_search.getText().toString().length() > 0) {
					final String base64Search = Base64.encodeToString(edit_search
							.getText().toString().getBytes(), Base64.NO_WRAP);
					String url = String.format(SEARCHPAGE, base64Search);
					mWebView.loadUrl(addProfile(url));
					edit_reedit.setText(edit_search.getText().toString());
				} else {
					Intent intent = new Intent(MainWebActivity.this,
							SpeechSearchActivity.class);
					startActivityForResult(intent, 100);
				}
			}
		});
		topbar_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView != null)
					mWebView.loadUrl(HOMEPAGE);
			}
		});
	}

	private void initControls() {
		// Shown on every page start and dismissed on finish. A back key pressed while it is up
		// goes to onKeyDown, so the dialog does not swallow page navigation.
		loadDialog = DialogUtil.createLoadingDialog(MainWebActivity.this,
				"加载中..");
		loadDialog.setCancelable(true);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent keyEvent) {
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					onKeyDown(keyCode, keyEvent);
					return true;
				}
				return false;
			}
		});
		txt_title = (TextView) findViewById(R.id.txt_title);
		edit_search = (EditTextWithImg) findViewById(R.id.edit_search);
		img_searchbtn = (ImageView) findViewById(R.id.img_searchbtn);
		img_back = (ImageView) findViewById(R.id.topbar_back);
		topbar_logo = (ImageView) findViewById(R.id.topbar_logo);
		edit_reedit = (EditTextWithImg) findViewById(R.id.edit_reedit_search);
		mWebView = (WebView) findViewById(R.id.webview);

		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new GWWebViewClient());
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setDomStorageEnabled(true);
		// Replaces the whole user-agent string, not just a suffix.
		webSettings.setUserAgentString("wasu_android");
		// JavaScript must be on for the injected scripts, which call the bridge registered below
		// as window.demo.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
		// A push URL wins over the home page only if it is non-empty and uses http or https.
		if (url_from_pushmsg != null && url_from_pushmsg.length() > 0
				&& isWebUrl(url_from_pushmsg)) {
			output("url_from_pushmsg != null");
			mWebView.loadUrl(addProfile(url_from_pushmsg));
		} else {
			mWebView.loadUrl(HOMEPAGE);
			output("url_from_pushmsg == null");
		}
		// 以下事件处理 隐藏键盘
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on each touch-down; returning false lets the WebView still
				// handle the touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
				}
				return false;
			}
		});
	}

	/**
	 * Same launch as the search button's fallback; the result comes back in onActivityResult under
	 * request code 100.
	 */
	public void openSpeechPage() {
		Intent intent = new Intent(MainWebActivity.this,
				SpeechSearchActivity.class);
		startActivityForResult(intent, 100);
	}

	/**
	 * Request 100 with result 101 runs a voice search. It first saves the current URL in
	 * mUpperSearchUrl for back, then strips the Chinese full stop "。" from the recognized words.
	 * Request 99 comes from the WasuDetailPlayer launched in shouldOverrideUrlLoading, and with
	 * result 100 its "newurl" is loaded if it is http or https.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 100) {
			if (resultCode == 101) {
				String searchword = data.getStringExtra("searchword");
				if (searchword != null && searchword.length() > 0) {
					mUpperSearchUrl = mWebView.getUrl();
					searchword = searchword.replace("。", "");
					Toast.makeText(this, "搜索了" + searchword, Toast.LENGTH_LONG)
							.show();
					final String base64Search = Base64.encodeToString(searchword
							.getBytes(), Base64.NO_WRAP);
					String url = String.format(SEARCHPAGE, base64Search);
					mWebView.loadUrl(addProfile(url));
					edit_reedit.setText(searchword);
				}
			}

		} else if (requestCode == 99) {
			if (resultCode == 100) {
				if (data.hasExtra("newurl")) {
					String newurl = data.getStringExtra("newurl");
					if (isWebUrl(newurl)) {
						mWebView.loadUrl(addProfile(newurl));
					}
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Any earlier listener is removed before a new one is registered, so repeated sendMsg calls
	 * keep one listener. Detection needs alternating swings: an even count needs x≥20 or y≥5 or
	 * z≥5, an odd count needs x≤-20 or y≤-5 or z≤-5. For example, x=25, then y=-6, then z=7 brings
	 * the count to 3. The next accelerometer event of any value resets it, vibrates for 1 s and
	 * posts javascript:getMsg() to the main thread.
	 */
	private void setSensor() {
		if (sm != null && lsn != null)
			sm.unregisterListener(lsn);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		lsn = new SensorEventListener() {
			public void onSensorChanged(SensorEvent e) {
				if (e.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
					return;
				if (rockCount < 3) {
					float newX = e.values[0];
					float newY = e.values[1];
					float newZ = e.values[2];
					if ((newX >= 20 || newY >= 5 || newZ >= 5)
							&& rockCount % 2 == 0) {
						rockCount = rockCount + 1;
					} else if ((newX <= -20 || newY <= -5 || newZ <= -5)
							&& rockCount % 2 == 1) {
						rockCount = rockCount + 1;
					}

				} else {
					rockCount = 0;
					vibrator.vibrate(1000);
					mHandler.post(new Runnable() {
						@TargetApi(Build.VERSION_CODES.KITKAT)
						@Override
						public void run() {
							loadUrl("javascript:getMsg()");
						}
					});
				}
			}

			public void onAccuracyChanged(Sensor s, int accuracy) {
			}
		};
		sm.registerListener(lsn, sensor, SensorManager.SENSOR_DELAY_GAME);

		is_football = true;

	}

	/**
	 * From API 19 the whole "javascript:..." string goes to evaluateJavascript, where the
	 * JavaScript engine reads the leading "javascript:" as a statement label, so the script still
	 * runs. Earlier versions load it as a URL.
	 */
	private void loadUrl(String url) {
		if (Build.VERSION.SDK_INT >= 19) {
			loadUrlKitKat(url);
		} else {
			mWebView.loadUrl(url);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void loadUrlKitKat(String url) {
		mWebView.evaluateJavascript(url, null);
	}

	/**
	 * JavaScript alerts are confirmed at once and only logged; no dialog appears.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {

			output("onJsAlert" + message);
			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// On API 10 or lower the WebView asks for focus on every progress update.
			if (sysVersion <= 10) {
				view.requestFocus();
			}
		}
	}

	/** 按两次退出程序 */
	private long firstTime = 0;

	/**
	 * Back presses within 300 ms of the last accepted one open the quit dialog. For example, a
	 * press at 1000 ms is accepted, and a press at 1200 ms quits, because firstTime stays 1000. An
	 * accepted press leaves the 404 page for home, opens the quit dialog on the "首页" page, and
	 * otherwise goes to onBackPressed. The back key always returns true, and other keys go to the
	 * Activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 300) {
				firstTime = secondTime;
				Log.e("devlog", "page_title" + page_title);
				if (mWebView != null && mWebView.getUrl() != null
						&& mWebView.getUrl().contains("404.html")) {
					mWebView.loadUrl(HOMEPAGE);
				} else if (page_title.equals("首页")) {
					CompletelyQuit(MainWebActivity.this);
				} else {
					onBackPressed();
				}

			} else {
				CompletelyQuit(MainWebActivity.this);
			}

		} else {
			result = super.onKeyDown(keyCode, keyEvent);
		}

		return result;
	}

	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		return false;
	}

	/**
	 * Never calls super, so back never finishes the activity; with no history it reloads HOMEPAGE.
	 * Leaving a page also stops shake detection, because only the page that called sendMsg wants
	 * it.
	 */
	@Override
	public void onBackPressed() {

		if (mWebView.canGoBack() == true) {
			if (mUpperSearchUrl.length() > 0) {
				mWebView.loadUrl(addProfile(mUpperSearchUrl));
				mUpperSearchUrl = "";
			} else if (upperUrl.length() > 0) {
				mWebView.loadUrl(addProfile(upperUrl));
			} else {
				webViewGoBack();
			}

			is_alert = false;
			if (is_football && sm != null) {
				sm.unregisterListener(lsn);
				sm = null;
				is_football = false;
			}
		} else {
			mWebView.loadUrl(HOMEPAGE);
		}

	}

	/**
	 * Confirmation dialog whose positive button ends the whole process with System.exit(0); it is
	 * not cancelable, so only its buttons close it.
	 */
	public void CompletelyQuit(Context context) {
		android.app.AlertDialog.Builder quitDialog = new android.app.AlertDialog.Builder(
				context);
		quitDialog.setMessage(R.string.exitMessage1);
		quitDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						output("System.exit(0)");
						System.exit(0);
					}
				});

		quitDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		quitDialog.setCancelable(false).show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to the screen while it shows the 404 page goes to home instead.
		if (mWebView != null && mWebView.getUrl() != null
				&& mWebView.getUrl().contains("404.html")) {
			mWebView.loadUrl(HOMEPAGE);
		}
		// Creates and registers a fresh observer; onResume, which runs next, registers it again.
		initNetChangeObserve();
	}

	@Override
	protected void onDestroy() {
		loadDialog.dismiss();
		mWebView.destroy();
		super.onDestroy();
		if (sm != null)
			sm.unregisterListener(lsn);
	}

	protected void output(String str) {
		Log.d(TAG, str);
	}

	/**
	 * addProfile runs first, so every test sees the final URL. The tests are substring checks
	 * tried in order: "content" opens the detail player for a result (request 99), then "history",
	 * then "collection". "error.jsp" goes to error_handler with code 500 and returns false, so the
	 * WebView keeps handling it. A URL starting with rtsp opens an external viewer. Any other URL
	 * is loaded here with the profile added. A URL containing both "content" and "history" goes to
	 * the player.
	 */
	private class GWWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			output("shouldOverrideUrlLoading" + url);

			url = addProfile(url);
			if (url.contains("content")) {
				Intent intent = new Intent(MainWebActivity.this, WasuDetailPlayer.class);
				intent.putExtra("detail_url", url);
				startActivityForResult(intent, 99);
				return true;
			} else if (url.contains("history")) {
				Intent intent = new Intent(MainWebActivity.this,
						PlayRecordActivity.class);
				startActivity(intent);
				return true;
			} else if (url.contains("collection")) {
				Intent intent = new Intent(MainWebActivity.this,
						MyCollection.class);
				startActivity(intent);
				return true;
			} else if (url.contains("error.jsp")) {
				view.stopLoading();
				view.clearView();
				fail_url = url;
				final Message msg = error_handler.obtainMessage();
				msg.what = 500;
				error_handler.sendMessage(msg);
				return false;
			}   else if(url.startsWith("rtsp")) {
				final Uri uri = Uri.parse(url);
				final Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
				return true;
			}  else {
				output("shouldOverrideUrlLoading" + url);
				view.loadUrl(url);
				return true;
			}

		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			int keyCode = event.getKeyCode();
			output("shouldOverrideKeyEvent" + keyCode);
			return super.shouldOverrideKeyEvent(view, event);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			output("onPageStarted" + url);
			// Recorded before any bridge callback from this page can arrive, so getlogin_url
			// checks the host of the page that is loading.
			pageHost = url == null ? null : Uri.parse(url).getHost();
			// Clearing these stops a previous page's title and back target from applying when the
			// new page does not report its own.
			page_title = "";
			upperUrl = "";
			loadDialog.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			output("onPageFinished" + url);
			loadDialog.dismiss();
			super.onPageFinished(view, url);

			// The top bar goes back to the home layout first; getpagetitle switches it back for
			// other pages.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					edit_search.setVisibility(View.VISIBLE);
					txt_title.setText("");
					txt_title.setVisibility(View.GONE);
					img_back.setVisibility(View.GONE);
					topbar_logo.setVisibility(View.VISIBLE);
					img_searchbtn.setVisibility(View.VISIBLE);
					edit_reedit.setVisibility(View.GONE);
					// Calls getpagetitle with the hidden page_title and upper_url values, or with
					// empty strings when they are missing.
					String jsFun = "javascript:if(document.getElementById('page_title')){"
							+ "if(document.getElementById('upper_url')){"
							+ "window.demo.getpagetitle(document.getElementById('page_title').value,document.getElementById('upper_url').value);"
							+ "}else{window.demo.getpagetitle(document.getElementById('page_title').value,'');}"
							+ "}else{window.demo.getpagetitle('','');}";

					loadUrl(jsFun);
					// Unlike the title script, this has no checks that the elements exist, so it
					// reaches getMsg only on pages that have all four elements.
					loadUrl("javascript:window.demo.getMsg(document.getElementById('AH_INDEX_ORDER').value,document.getElementById('AH_INDEX_NO_ORDER').value,document.getElementById('AH_INDEX_NO_TEL').value,document.getElementById('isOrder').value);");
					loadUrl("javascript:getmobilenum()");
					// Asks for the login URL only until one has been stored.
					if (login_url == null || login_url.length() == 0) {
						loadUrl("javascript:window.demo.getlogin_url(document.getElementById('login_url').value);");
					}
				}
			});

		}

		/**
		 * Records the failing URL and passes errorCode as msg.what; error_handler looks only at
		 * fail_url, not at the code.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			view.stopLoading();
			view.clearView();
			output("onReceivedError" + description);
			fail_url = failingUrl;
			final Message msg = error_handler.obtainMessage();
			msg.what = errorCode;
			error_handler.sendMessage(msg);
		}
	}

	/**
	 * The WebView calls these methods on its JavaScript bridge thread, so each one that touches
	 * views posts its work to mWebView or a Handler.
	 */
	final class DemoJavaScriptInterface {

		@JavascriptInterface
		public void getfirstplayurl(String jishu, String urlString) {
			output(urlString);
		}

		/**
		 * Any call turns on shake detection; the action text is only logged.
		 */
		@JavascriptInterface
		public void sendMsg(final String action) {
			output(action);
			setSensor();
		}

		/**
		 * Keeps the three popup texts and the order flag for mobile_num. Boolean.parseBoolean is
		 * true only for "true" in any case, so a null or any other text gives false.
		 */
		@JavascriptInterface
		public void getMsg(final String CQ_INDEX_ORDER,
				final String CQ_INDEX_NO_ORDER, final String CQ_INDEX_NO_TEL,
				final String isOrder) {
			mCQ_INDEX_ORDER = CQ_INDEX_ORDER;
			mCQ_INDEX_NO_ORDER = CQ_INDEX_NO_ORDER;
			mCQ_INDEX_NO_TEL = CQ_INDEX_NO_TEL;
			misOrder = Boolean.parseBoolean(isOrder);

		}

		/**
		 * The popup is built once: dialog is never reset, so later calls do nothing, even when the
		 * first popup was suppressed on the "登录" page or on Wi-Fi. A number starting with "RD"
		 * gives a two-button login prompt with the no-phone text and asks the page for its login
		 * URL. Other numbers get the ordered or not-ordered text, with no buttons, and the popup
		 * closes after 2 s.
		 */
		@JavascriptInterface
		public void mobile_num(final String mobilenum) {
			mWebView.post(new Runnable() {
				@Override
				public void run() {

			
				if (dialog == null) {
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(
							MainWebActivity.this);
					String btnleft = null;
					String btnright = null;
					String message = null;
					if (mobilenum.startsWith("RD")) {
						mWebView.post(new Runnable() {
							@Override
							public void run() {
								loadUrl("javascript:getloginurl()");
							}
						});
						btnleft = "是,我要登录";
						btnright = "不，先随便看看";
						message = mCQ_INDEX_NO_TEL;
					} else if (!Boolean.TRUE.equals(misOrder)) {
						message = mCQ_INDEX_NO_ORDER;
					} else {
						message = mCQ_INDEX_ORDER;
					}

					customBuilder
							.setTitle("提示")
							.setMessage(message)
							.setNegativeButton(btnright,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
							.setPositiveButton(btnleft,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											MainWebActivity.this.mWebView
													.post(new Runnable() {
														@Override
														public void run() {
															mWebView.loadUrl(addProfile(login_url));
														}
													});
											dialog.dismiss();
										}
									});
					dialog = customBuilder.createCustomDialog(0);

					// 当前页面是登录页，就别弹窗啦 && Wifi也不弹啦
					if (!page_title.equals("登录")
							&& TANetworkStateReceiver.netType != TANetWorkUtil.netType.wifi) {
						dialog.show();
					}

					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int screenWidth = dm.widthPixels;
					int screenHeight = dm.heightPixels;
					WindowManager.LayoutParams params = dialog.getWindow()
							.getAttributes();
					params.width = DrawableUtil.dip2px(MainWebActivity.this,
							320);

					// Height is 200 dp when ordered, 160 dp when not, and 180 dp while misOrder is
					// null, which happens only before getMsg has run.
					if (Boolean.TRUE.equals(misOrder)) {
						params.height = DrawableUtil.dip2px(MainWebActivity.this,
								200);
					} else if (Boolean.FALSE.equals(misOrder)) {
						params.height = DrawableUtil.dip2px(MainWebActivity.this,
								160);
					} else {
						params.height = DrawableUtil.dip2px(MainWebActivity.this,
								180);
					}

					params.x = 0;
					params.y = 0;
					dialog.getWindow().setAttributes(params);

					if (!mobilenum.startsWith("RD")) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}, 2000);
					}
				}
				}
			});
		}

		/**
		 * A popup shows only when its type differs from popmsg_type, the type last shown. For
		 * types "1", "1", "2" only the first and third appear. Type "0" is a login prompt whose
		 * positive button loads login_url. Types "1" and "2" are plain and close after 2 s. The
		 * text is indented by six spaces and the height follows the type: 100, 150, or 180 dp
		 * otherwise.
		 */
		@JavascriptInterface
		public void getpop_msg(final String type, final String msg) {
			msgtype = type;
			popmsg = msg;
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					if (msgtype == null || msgtype.length() == 0 || popmsg == null
							|| popmsg.length() == 0) {
						return;
					}
					output(msgtype + "    " + popmsg + "  popmsg_type"
							+ popmsg_type);
					if (!msgtype.equals(popmsg_type)) {
						popmsg = "      " + popmsg;
						popmsg_type = msgtype;
						CustomDialog.Builder customBuilder = new CustomDialog.Builder(
								MainWebActivity.this);
						String btnleft = null;
						String btnright = null;
						String message = null;
						if (msgtype.equals("0")) {
							loadUrl("javascript:getloginurl()");
							btnleft = "是,我要登录";
							btnright = "不，先随便看看";
							message = popmsg;
						} else if (msgtype.equals("1")) {
							message = popmsg;
						} else if (msgtype.equals("2")) {
							message = popmsg;
						}
						customBuilder
								.setTitle("提示")
								.setMessage(popmsg)
								.setNegativeButton(btnright,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										})
								.setPositiveButton(btnleft,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int which) {
												if (msgtype.equals("0")) {

													output("login_url" + login_url);
													mWebView.loadUrl(addProfile(login_url));
												}
												dialog.dismiss();
											}
										});
						final Dialog dialog = customBuilder
								.createCustomDialog(0);

						dialog.show();

						DisplayMetrics dm = new DisplayMetrics();
						
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int screenWidth = dm.widthPixels;
						int screenHeight = dm.heightPixels;
						WindowManager.LayoutParams params = dialog.getWindow()
								.getAttributes();
						params.width = DrawableUtil.dip2px(MainWebActivity.this,
								300);

						if (popmsg_type.equals("1")) {
							params.height = DrawableUtil.dip2px(MainWebActivity.this,
									100);
						} else if (popmsg_type.equals("2")) {
							params.height = DrawableUtil.dip2px(MainWebActivity.this,
									150);
						} else {
							params.height = DrawableUtil.dip2px(MainWebActivity.this,
									180);
						}

						params.x = 0;
						params.y = 0;
						dialog.getWindow().setAttributes(params);

						if (popmsg_type.equals("1") || popmsg_type.equals("2")) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (dialog != null) {
										dialog.dismiss();
									}
								}
							}, 2000);
						}

					}
				}
			});

		}

		/**
		 * Reloads the last failing URL with the profile added, or HOMEPAGE when none is recorded;
		 * the load is posted because the bridge thread cannot touch the WebView.
		 */
		@JavascriptInterface
		public void try_again() {
			output("try_again");
			if (fail_url != null && fail_url.length() > 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl(addProfile(fail_url));
					}
				});

			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl(HOMEPAGE);
					}
				});
			}
		}

		@JavascriptInterface
		public void showSource(String html) {
			output("HTML" + html);
			int indexmark = html.indexOf("login_url");
			if (indexmark > 0) {

			}
			
		}
		
		/**
		 * Calls from pages on any host but the home page's host are ignored, so login_url only
		 * ever comes from the portal.
		 */
		@JavascriptInterface
		public void getlogin_url(String url) {
			output(url);
			if (!isPortalPage()) {
				return;
			}
			login_url = url;
		}
		@JavascriptInterface
		public void getregister_url(String url) {
			output(url);
			register_url = url;
		}

		/**
		 * A null upperurl keeps the previous back target. "首页" and "频道" keep the home bar set in
		 * onPageFinished. Other titles show a title bar with a back button, and "登录" or "一键登录"
		 * also hide search. "关于" gets versionCode written into the page, and "搜索结果" shows the
		 * re-edit box in place of the title.
		 */
		@JavascriptInterface
		public void getpagetitle(final String title, final String upperurl) {

			output("title" + title);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (upperurl != null) {
						upperUrl = upperurl;
					}
					if (title != null && (title.equals("首页") || title.equals("频道"))) {
						page_title = title;
						return;
					}
					txt_title.setText(title);
					edit_search.setVisibility(View.GONE);
					txt_title.setVisibility(View.VISIBLE);
					img_back.setVisibility(View.VISIBLE);
					topbar_logo.setVisibility(View.GONE);
					if(title.equals("登录")||title.equals("一键登录")){
						img_searchbtn.setVisibility(View.GONE);
					}
					
					if (title.equals("关于")) {
						loadUrl("javascript:document.getElementById('versioncode').innerHTML='"
								+ versionCode + "'");
					}
					if (title != null && title.equals("搜索结果")) {
						edit_reedit.setVisibility(View.VISIBLE);
						txt_title.setVisibility(View.GONE);
					}
					page_title = title;
				}
			});
		}
	}

	/**
	 * Created as a field on the UI thread, so messages run on the main looper. When HOMEPAGE
	 * itself fails with a retry left, it reloads once. Otherwise it shows the bundled 404 page and
	 * restores one retry. For example: home fails and is retried (0 left), fails again and the 404
	 * page loads, and the count goes back to 1.
	 */
	private Handler error_handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (mWebView != null && fail_url.equals(HOMEPAGE)
					&& try_again_time > 0) {
				try_again_time--;
				mWebView.loadUrl(HOMEPAGE);
			} else {
				if (mWebView != null) {
					mWebView.loadUrl("file:///android_asset/404.html");
					try_again_time = 1;
				}
			}
		}
	};

	private void removeCookie(Context context) {
		// createInstance must come before CookieSyncManager.getInstance, and sync writes the
		// removal to storage.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	private boolean isWebUrl(String url) {
		if (url == null || url.length() == 0) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme)
				|| "https".equalsIgnoreCase(scheme);
	}

	public String addProfile(String url) {
		if (!url.contains("ahClientH5_cj")) {
			if (url.contains("?")) {
				url = url + "&profile=ahClientH5_cj";
			} else {
				url = url + "?profile=ahClientH5_cj";
			}
		}
		return url;
	}

	// 后退时跳过授权页和QQ登录页
	public void webViewGoBack() {
		WebBackForwardList backForwardList = mWebView.copyBackForwardList();
		int currentIndex = backForwardList.getCurrentIndex();
		// Nothing happens at index 0. At index 3, with entries 2 and 1 both oauth, it goes back 3
		// to index 0; with only entry 2 oauth, it goes back 2 to index 1.
		if (currentIndex > 0) {
			if (backForwardList.getItemAtIndex(currentIndex - 1).getUrl()
					.contains("oauth")) {
				if (currentIndex - 2 >= 0
						&& backForwardList.getItemAtIndex(currentIndex - 2)
								.getUrl().contains("oauth")) {
					mWebView.goBackOrForward(-3);
				} else {
					mWebView.goBackOrForward(-2);
				}
			} else if (currentIndex - 2 > 0) {
				if (backForwardList.getItemAtIndex(currentIndex - 2).getUrl()
						.contains("http://partner-login.example/cgi-bin/xlogin")) {
					mWebView.goBackOrForward(-4);
				} else {
					mWebView.goBackOrForward(-1);
				}
			} else {
				mWebView.goBackOrForward(-1);
			}
		}
	}

	/**
	 * netState holds the label last announced, so a toast appears only when the label changes.
	 * Wi-Fi always gets a toast; mobile networks get one except on the "首页" page. A type other
	 * than wifi, CMNET or CMWAP is compared as "wap" and leaves netState unchanged.
	 */
	class mainObserver extends TANetChangeObserver {

		@Override
		public void onConnect(TANetWorkUtil.netType type) {
			super.onConnect(type);
			output("mainactivity onConnect" + type);
			if (netState.equals(type == TANetWorkUtil.netType.wifi ? "Wifi" : type == TANetWorkUtil.netType.CMNET ? "net" : "wap")) {

			} else {
				if (type == TANetWorkUtil.netType.wifi) {
					netState = "Wifi";
				} else if (type == TANetWorkUtil.netType.CMNET) {
					netState = "net";
				} else if (type == TANetWorkUtil.netType.CMWAP) {
					netState = "wap";
				}
				if (netState.equals("Wifi")) {
					Toast.makeText(MainWebActivity.this, "正在使用wifi网络",
							Toast.LENGTH_SHORT).show();
				} else {
					if (!page_title.equals("首页")) {
						Toast.makeText(MainWebActivity.this,
								"网络正在切换至2G/3G/4G网络", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}

		@Override
		public void onDisConnect() {
			super.onDisConnect();
			// Clearing the label makes the next connection always announce itself.
			netState = "";
			Toast.makeText(MainWebActivity.this, "连接网络失败",
					Toast.LENGTH_SHORT).show();
			output("mainactivity onDisConnect");

		}

	}

	/**
	 * 处理页面消息的 Handler
	 */
	class WebHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:// 连接超时
				Toast.makeText(context, "加载页面超时", 1);
				break;

			}
		}
	}

}
