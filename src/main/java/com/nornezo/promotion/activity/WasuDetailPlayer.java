/*
 * Runs a video detail screen. A WebView shows the program's web page, and a native player draws
 * into a surface above it; the page drives playback through the JavaScript bridge registered as
 * demo. Page callbacks report the title, play URL, order status and login state, then post
 * messages to mRefreshHandler, whose MSG_DELAYED_OPEN leads through openFileStr and
 * showLastTimeProgramDialog to playerStart. Player events come back through onEvent and move the
 * m_PlayerState machine, while a 500 ms MSG_GET_POSITION loop keeps the time labels and the
 * portrait and landscape seek bars in step. Resume points are kept in SharedPreferences as
 * fraction#url slots, network changes arrive through Observer, and a device menu can hand the
 * stream to a TV over DLNA.
 */
package com.nornezo.promotion.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velbeno.alpha.anhui.R;
import com.telvinex.OSMPPlayer.VOCommonPlayerHDMI;
import com.telvinex.OSMPPlayer.VOCommonPlayerHDMI.VO_OSMP_HDMI_CONNECTION_STATUS;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerHDMIImpl;
import com.telvinex.OSMPUtils.voSurfaceView;
import com.nornezo.alipay.CustomDialog;
import com.nornezo.platform.bean.CollectionBean;
import com.nornezo.platform.bean.PlayRecordBean;
import com.nornezo.platform.bean.pushmessage.PushMessageResponse;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.platform.util.DrawableUtil;
import com.nornezo.platform.util.WasuLog;
import com.nornezo.promotion.bean.AppConstant;
import com.velbeno.alpha.ningxia.dlna.tool.DeviceItem;
import com.velbeno.alpha.ningxia.dlna.tool.DeviceManager;
import com.nornezo.promotion.dlna.tool.TVProjectionPlayer;
import com.velbeno.alpha.ningxia.dlna.tool.TvHelperManager;
import com.velbeno.alpha.ningxia.dlna.tool.tvPopupMenu;
import com.velbeno.alpha.ningxia.ui.activity.DlnaPlay;
import com.velbeno.alpha.ningxia.utils.DisplayUtils;
import com.velbeno.alpha.ningxia.utils.TimeUtils;
import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManager.APP_BEHAVIOR_EVENT_ID;
import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManagerDelegate;
import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManagerImpl;
import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManagerImpl.OPTION_ID;
import com.nornezo.promotion.player.PlayerCommonFeatures.APPCommonPlayerAssetSelection;
import com.nornezo.promotion.player.PlayerCommonFeatures.CDownloader;
import com.nornezo.promotion.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.promotion.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.promotion.player.PlayerSpecialFeatures.CSpecialFeatures;
import com.nornezo.promotion.utils.AsyncImageLoader;
import com.nornezo.sdk.util.Logger;
import com.nornezo.promotion.utils.MessageDataTask;
import com.nornezo.promotion.utils.PlayUrlHelper;
import com.nornezo.promotion.utils.PlayerUtils;
import com.nornezo.promotion.utils.SharedPreferencesUtils;
import com.nornezo.promotion.utils.TANetChangeObserver;
import com.velbeno.alpha.ningxia.utils.TANetWorkUtil;
import com.velbeno.alpha.ningxia.utils.TANetworkStateReceiver;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

/**
 * Each implemented interface feeds one part of the screen. SurfaceHolder.Callback drives
 * m_isSurfaceCreated and deferred resumes, OnClickListener handles every control button,
 * APPUIEventListener delivers player and downloader events, TVProjectionPlayerCallBack reports
 * DLNA action results to actionResult, and Handler.Callback makes handleMessage the target of
 * mRefreshHandler. The HDMI listener is implemented but takes no action.
 */
@SuppressLint("NewApi") 
public class WasuDetailPlayer extends Activity implements SurfaceHolder.Callback, View.OnClickListener,TVProjectionPlayer.TVProjectionPlayerCallBack,CPlayer.APPUIEventListener,VOCommonPlayerHDMI.onHDMIConnectionChangeListener,Handler.Callback
{
	/**
	 * Separates the saved position fraction from the URL in a resume record, as in "0.25#<url>";
	 * getPosition splits on its first occurrence.
	 */
	static private final String BREAK_SIGN = "#";
	/**
	 * Prefix of the resume-record keys; slot 3 is stored under "program3".
	 */
	static private final String PROGRAM_FLAG = "program";
	/**
	 * Key under which the number of resume slots handed out so far is stored, in the same
	 * preferences file as the slots.
	 */
	static private final String HISTORY_PAUSE_TOTAL = "history_pause_total";
	/**
	 * Name of the SharedPreferences file that holds every resume record and the slot count.
	 */
	static private final String PAUSE_CACHE = "temobi_tplayer_program_cache";
	/**
	 * Caps the resume slots at indexes 0 to 20. When the count has reached 21, a program without a
	 * slot reuses slot 0 and overwrites whatever was there.
	 */
	static private final int MAX_HISTORY_PAUSE = 21;
	public static Boolean mLasttimeError = false;
	/**
	 * What-codes handled by handleMessage through mRefreshHandler. The 200-range codes drive the
	 * connecting and loading texts, completion and stop.
	 */
	public static final int MSG_GET_POSITION = 1;
	public static final int MSG_GET_BUFFERINGPERCENT = 2;
	public static final int MSG_DELAYED_OPEN_EXT = 3;
	public static final int MSG_DELAYED_OPEN = 4;
	public static final int MSG_DELAYED_HIDE_BAR = 5;
	public static final int MSG_DELAYED_ORIENTATION = 6;
	public static final int MSG_SHOW_BIG_PLAY = 7;
	public static final int MSG_GET_SHARE_IMAGE=8;
	public static final int MSG_HIDE_BIG_PLAY = 9;
	public static final int MSG_WITHOUT_SHARE=10;
	public static final int MSG_WITH_SHARE=11;
	public static final int MSG_SHOW_TITLE=12;
	public static final int MSG_WITH_FAVOR=13;
	public static final int MSG_WITHOUT_FAVOR=14;
	public static final int MSG_SHOW_PLAY_LINKING = 200;
	public static final int MSG_SHOW_PLAY_LOADING = 201;
	public static final int MSG_PLAYCOMPLETE = 202;
	public static final int MSG_STOP_PLAY = 203;
	/**
	 * Delay before the control bars hide on their own. Every path that shows the bars first
	 * removes the pending message, so each interaction restarts the full 5 seconds.
	 */
	public static final int DELAYMILLIS_HIDE_BAR = 5000;
	/**
	 * Delay after a forced orientation before it is released back to the sensor, and only when
	 * system auto-rotate is on.
	 */
	public static final int DELAYMILLIS_CLEAN_SCREEN_ORIENTATION = 5000;
	public static final int DEFAULT_VOLUME = 40;
	private static final String TAG="Player";
	/**
	 * Step of the forward and back buttons in player position units. The time labels divide
	 * positions by 1000 before formatting, so this shows as 20 seconds.
	 */
	private static final int SEEK_STEP = 20000;
    /**
     * Id of the "scan" entry in the device menu. Device entries use their list index as id, so
     * this value stays clear of them while fewer than 1000 devices are listed.
     */
    private static final int MENUID_SCANTVDEVICE 			= 1000;
    /**
     * Maximum index of the music stream. It is the divisor in every percent conversion, so it must
     * be read in initVolume before any volume code runs.
     */
    private int mTotalVolume;
    /**
     * Volume percentage held just before the last change in setVolume; unmuting restores it.
     */
    private int mLastVolume;
	/**
	 * Login page address reported by the page. getlogin_url accepts it only when the current
	 * page's host matches the detail host, and the dialog confirm button forwards it through
	 * message 99.
	 */
	public String login_url;
	/**
	 * Raw play URL from getfirstplayurl. It is copied into mParameter.playUrl before each
	 * PlayUrlHelper.parse and sent as is to DLNA devices.
	 */
	private String mPlayUrl;
	/**
	 * Current page URL. It starts from the intent, onPageStarted overwrites it on every
	 * navigation, and the network observer rewrites its isWifi parameter.
	 */
	private String mDetailUrl;
	/**
	 * Host of the detail URL as first loaded; getlogin_url compares it with pageHost.
	 */
	private String detailHost;
	/**
	 * Written on the UI thread in onPageStarted and read by bridge methods that the WebView calls
	 * on another thread, so it is volatile to make the latest host visible there.
	 */
	private volatile String pageHost;
	private String mTitleName;
	private String mAssetImg;
	private String mAssetId;
	private String mFenjiId;
	private String mAssetFenji;
	private String mAssetType;
	/**
	 * Starts empty rather than null so getIsOrder can call equals on it before the page has
	 * reported a free-play flag.
	 */
	private String mIsFreePlay="";
	private String mIsOrdered ="";
	/**
	 * Set by getPhoneNumber from the page's user id. playOrNot refuses to play while it is false.
	 */
	private boolean mIsLogin = false;
	private String mshare;
	private Uri m_uri;
	public String m_strURL;
    private AudioManager mAudioManager;
    private GestureDetector mGestureDetector;
	/**
	 * Created in onCreate with this activity as its callback, so all its messages run in
	 * handleMessage on the main thread.
	 */
	private Handler mRefreshHandler;
	/**
	 * Set when shouldOverrideUrlLoading reloads a URL itself; onPageFinished skips its script
	 * injection for such a page, and onPageStarted clears the flag.
	 */
	private boolean isRedirected;
	private Context context;
	private boolean foreground = true;
	/**
	 * The single prompt dialog. goToLogin builds a new one only while this is null, so each
	 * dismissal path resets it to null to let the next prompt appear.
	 */
	Dialog mDialog;
	/**
	 * Kept so showLastTimeProgramDialog does not stack a second resume dialog over one still
	 * showing.
	 */
	AlertDialog mLastTimeProgramDialog;
	/**
	 * Network observer registered in initNetChangeObserve and removed in onStop.
	 */
	private Observer ob;
	/**
	 * Last network type acted on; onConnect ignores a connect event whose type equals it.
	 */
	TANetWorkUtil.netType lastNetType ;
	/**
	 * Player or downloader that reached an opened state; playerReset clears it.
	 */
	private APPCommonPlayerAssetSelection m_asset = null;
	private CPlayer m_cPlayer = null;
	private CSpecialFeatures m_cSpecialPlayer = null;
	private AppBehaviorManager m_abManager = null;
	private CDownloader m_cDownloader = null;
	/**
	 * Set when the behavior manager asks to stop play. playerStart does nothing while it is true;
	 * continue, pause and a replay after completion clear it.
	 */
	private boolean m_isAppStop = false;
	/**
	 * Set by stopVideo before anything is torn down, so doUpdateUI stops reading positions from a
	 * player that is stopping; open events clear it.
	 */
	private boolean m_isPlayerStop = false;
	/**
	 * Guards createPlayer so it runs once per CPlayer. Later opens call stopVideo first instead.
	 */
	private boolean m_isPlayerCreated = false;
	/**
	 * Marks a resume that is still owed. onResume or surfaceCreated performs it, whichever finds
	 * both the surface and the running player.
	 */
	private boolean m_isResume = false;
	private boolean m_isSurfaceCreated = false;
	/**
	 * Set once a start succeeds. onPause suspends and onResume resumes only when this is true.
	 */
	private boolean m_isPlayerRun = false;
	private VO_OSMP_ASPECT_RATIO m_nAspectRatio = VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_169;
	private int m_nVideoWidth = 0;
	private int m_nVideoHeight = 0;
	/**
	 * Right, current and left positions last read from the player. Duration is always taken as max
	 * minus min, and progress as current minus min.
	 */
	private long m_nMaxTime = 0;
	private long m_nCurrentTime = 0;
	private long m_nMinTime = 0;
	private int m_iCurOrientation = Configuration.ORIENTATION_UNDEFINED;
	/**
	 * Counts refresh ticks while no positive duration is known or the stream is live. Ticks come
	 * every 500 ms, so the label shows mLiveTime / 2 seconds: 120 ticks display as one minute.
	 */
	private long mLiveTime = 0;

   private PushMessageResponse mPushesponse;

	/**
	 * Profile value that addProfile appends to pages loaded inside the WebView; WAP_PROFILE
	 * replaces it in addWAPProfile.
	 */
	private String PROFILE="ahClientH5_cj";
	private String WAP_PROFILE="wasunitedh5_cj";
	/**
	 * Asset parameters passed to PlayUrlHelper.parse. Its isLive flag is set in onPrepared, and
	 * its realUrl keys the resume records.
	 */
	private Params mParameter = new Params();//资产相关参数

	/**
	 * Launch source from the FROM extra. Values 98 and 99 make the back and pay paths open
	 * MainWebActivity instead of only finishing.
	 */
	private int mFromKey=0;

	private boolean isWifi = false;
	String netState = "";
	/**
	 * onConnect acts only while this is true, and the runnable it posts clears it after handling
	 * the event.
	 */
	boolean doChange=true;
	private Toast mPlayerErrorToast;
	/**
	 * Message shown in place of playback while the network is Wi-Fi, loaded from resources in
	 * initView.
	 */
	private String wifinotplay;
	/**
	 * Last URL that failed to load; the page's try_again bridge call reloads it.
	 */
	private String fail_url = "";

	/**
	 * Reads the active network and, when it is Wi-Fi, writes wifi into the receiver's shared
	 * netType. Other types leave the shared value as it was, and lastNetType is updated only when
	 * a network is active.
	 */
	private void getNetStatus()
	{
		ConnectivityManager connectMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info != null)
		{
			output("info.getTypeName()"+info.getTypeName()+"  "+info.getType()+"info.getSubtype()"+info.getSubtypeName()+"   "+info.getSubtype());
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
			{
				TANetworkStateReceiver.netType = TANetWorkUtil.netType.wifi;
			}
			lastNetType = TANetworkStateReceiver.netType;
		}
	}
	
	/**
	 * Each call registers a fresh Observer. onCreate and onRestart call it and onStop removes it,
	 * so one observer is registered per visible period.
	 */
	private void initNetChangeObserve()
	{
		ob=new Observer();
		TANetworkStateReceiver.registerObserver(ob);
	}
	
	/**
	 * Sizes the middle area to a 16:9 video box plus 44 dp for the control bar, placed below the
	 * portrait top bar. Example: at a width of 1080 px and density 3, the height is 607 + 132 =
	 * 739 px.
	 */
	private void setSurfaceSize()
	{
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_rlMiddle.getLayoutParams();
		int nScreenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		lp.height = nScreenWidth*9/16+ DrawableUtil.dip2px(this.getBaseContext(), 44.0f);
		lp.width = nScreenWidth;		
		lp.addRule(RelativeLayout.BELOW, R.id.rlTopP);
		m_rlMiddle.setLayoutParams(lp);
	}
	
	/**
	 * Releases a forced orientation after 5 seconds, but only when system auto-rotate is on;
	 * otherwise the forced orientation stays. Removing the pending message first means repeated
	 * calls restart the timer instead of queueing several releases.
	 */
	private void delayCleanScreenOrientation()
	{
		getSystemRotationStatus();
		output("m_systemRotationStatus"+m_systemRotationStatus);
		if (m_systemRotationStatus == 1 )
		{
			mRefreshHandler.removeMessages(MSG_DELAYED_ORIENTATION);
			mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_ORIENTATION, DELAYMILLIS_CLEAN_SCREEN_ORIENTATION);
		}
		
	}
	private int m_systemRotationStatus = 0;
	private void getSystemRotationStatus()
	{
		// Reads the system auto-rotate setting; 0 is used when the setting is absent, which keeps
		// the orientation forced.
		m_systemRotationStatus = Settings.System.getInt(getContentResolver(),  Settings.System.ACCELEROMETER_ROTATION, 0);
	}
	/**
	 * A push stored by onCreate or onNewIntent is reported once through MessageDataTask and then
	 * cleared. A running player gets a pending resume, which is done here at once if the surface
	 * already exists; otherwise surfaceCreated does it.
	 */
	@Override
	protected void onResume()
	{
		output("onResume");
		super.onResume();
		if(!foreground)
		{
			foreground = true;
		}
		if (mPushesponse != null ) 
		{
            MessageDataTask dataTask = new MessageDataTask(getBaseContext(),
                    mPushesponse.getId(), mPushesponse.getType());
            dataTask.execute(new String[] { "" });
            mPushesponse = null;
		}

		if (m_isPlayerRun) {
			m_isResume = true;
		}

		if (m_isSurfaceCreated && m_isPlayerRun) {
			m_cPlayer.resume(m_surfaceView);
			m_isResume = false;
		}

	}

	/**
	 * The activity can be re-delivered an intent while alive. A new FROM value replaces mFromKey,
	 * and a push with a URL loads that URL in the page. Without PUSH_DATA the pending push is
	 * cleared so onResume reports nothing.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent.hasExtra("FROM"))
		{
			mFromKey=intent.getIntExtra("FROM", 0);
		}

		if( intent.hasExtra("PUSH_DATA") ){
			mPushesponse = (PushMessageResponse) intent.getSerializableExtra("PUSH_DATA");
			if(mPushesponse.getUrl()!=null){
				output("m_webview.loadUrl(mPushesponse.getUrl());=====>"+mPushesponse.getUrl());
				m_webview.loadUrl(mPushesponse.getUrl());
			}
		}else {
			mPushesponse = null;
		}
	}

	/**
	 * A started program is first paused through onPlayerStopBackground, which also switches both
	 * play buttons to the play icon. A running player is then suspended and marked for resume on
	 * return.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		output("onPause");	
		foreground = false;
		if(m_PlayerState == AMMF_STATE.STARTED)
		{
			onPlayerStopBackground();
		}
			if (m_isPlayerRun)
			{
				m_cPlayer.suspend();
				m_isResume = true;
			}		
	}


	/**
	 * Acts only in STARTED: it moves the state to PAUSED before pausing the player. Any exception
	 * from the player is logged and swallowed.
	 */
	public void onPlayerStopBackground()
	{
		output("onPlayerStopBackground");
		if (m_cPlayer != null)
		{
			try
			{
				if (m_PlayerState == AMMF_STATE.STARTED)
				{
					m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_play);
					m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_play);
					m_PlayerState = AMMF_STATE.PAUSED;
					m_cPlayer.pause();
				}
			} catch (Exception ex)
			{
				output("onPlayerStopBackground ex msg" + ex.getMessage());
			}
		}
    }

    /**
     * Re-registers the network observer that onStop removed; the first registration happens in
     * onCreate.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        initNetChangeObserve();
    }

    /**
     * Pairs with onStart: removes the network observer and the device-scan listener while the
     * screen is hidden.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        TANetworkStateReceiver.removeRegisterObserver(ob);
        mDeviceMgr.unregisterListener(mScanTVStatusChangeObserver);
    }
  
	/**
	 * Takes the device manager from the shared TV helper and registers the scan listener.
	 * mDeviceMgr must be set here before the device menu's scan entry or onStop use it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        mDeviceMgr = TvHelperManager.getInstance().getUpnpConnection();
        mDeviceMgr.init(new Handler(), this.getApplicationContext());
        mDeviceMgr.registerListener(mScanTVStatusChangeObserver);
	}
	
	/**
	 * The stream volume is saved as a percentage before teardown: index 9 of 15 stores 60. Handler
	 * queues are cleared so no delayed message touches views after destruction. The WebView is
	 * detached from its parent before destroy. stopVideo must run before uninitPlayer so the
	 * player is stopped before it is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		output("Destory");
		output("记忆音量"+mVolume);
		AudioManager systemService = (AudioManager) getBaseContext().getSystemService(Context.
				AUDIO_SERVICE);
		// Converts the stream index to percent with integer division, the same scale initVolume
		// reads back.
		mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / mTotalVolume;
		SharedPreferencesUtils.putPlayerVolume(getBaseContext(), mVolume);
		if(mPlayerErrorToast!=null)
		mPlayerErrorToast.cancel();
		if(mRefreshHandler!=null)
		{
			mRefreshHandler.removeCallbacksAndMessages(null);
		}
		if(mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
		}
		if(share_alertDialog!=null&&share_alertDialog.isShowing())
		{
			share_alertDialog.dismiss();
		}
		if(mDialog!=null)
		{
			mDialog =null;
		}

		if(m_webview!=null)
		{
			ViewGroup parent= (ViewGroup) m_webview.getParent();
			if(parent!=null)
			{
				parent.removeView(m_webview);
			}
			m_webview.removeAllViews();
			m_webview.destroy();
		}
		this.stopVideo();
		this.uninitPlayer();

		if (m_HDMIStateCheck != null)
		{
			m_HDMIStateCheck.enableHDMIDetection(this, false);
		}
		super.onDestroy();
	}

	private RelativeLayout m_bottomBarL = null;
	private RelativeLayout m_topBarP = null;
	private RelativeLayout m_topBarL = null;
	private RelativeLayout m_bottomBarP = null;
	private RelativeLayout m_rlMiddle = null;
	private LinearLayout m_rightBtn=null;
	/**
	 * Flipped on every switchBarDisplay call. It records the state before the call, which decides
	 * whether the next call hides or shows.
	 */
	private boolean m_bShowBottomBar = true;
	private boolean m_bShowTopBar =false;

	// Control
	private ImageButton m_imgBtnPlayPauseL = null;
	private ImageButton m_imgBtnPlayPauseP = null;
	private Button m_btnFullL = null;
	private Button m_btnFullP = null;

	private WebView m_webview = null;
	ImageButton m_btnBackP = null;
	TextView m_tvTitleP = null;
	ImageButton m_btnBackL = null;
	TextView m_tvTitleL = null;
	ImageButton m_btnDownL = null;

    ImageButton  m_btnLinkL = null;
    ImageButton  m_btnMuteL = null;
    ImageButton  m_btnBackwardL=null;
    ImageButton  m_btnForwardL=null;

    ImageButton  m_btnLockScreen=null;
    ImageButton  m_btnAddFavorite=null;
    ImageButton  m_btnShare = null;
    ImageView m_port_guide=null;
    ImageView m_land_guide=null;
    ImageView m_img_play_big=null;
    RelativeLayout m_rllogo = null;
    ImageView img_logo = null;
    protected Bitmap shareImg=null;
    protected Boolean hasImg=false;
	// Time and Progress:
	private Boolean isFavor = false;
	private TextView m_tvDurationL = null;
	private TextView m_tvDurationP = null;
	private TextView m_tvCurrentTimeL = null;
	private TextView m_tvCurrentTimeP = null;
	private RelativeLayout rlLoding = null;
	private TextView m_tvPlayMsg = null;

	private SeekBar m_seekBarL = null;
	private SeekBar m_seekBarP = null;

	private SeekBar m_volumBar = null;

	// Control bar control
	private boolean m_bSeekBarTouch = false;
	private boolean m_bVolumBarTouch = false;

	// Display
	private boolean m_bBuffering = false;

	private int m_lLoadType = 0;
    private String mfolderName = "";
    private String mvideoAssetName = "";
    /**
     * Toggled by the lock button. Its value picks which branch the next press runs.
     */
    private boolean isLockScreen = false;
    /**
     * Set when playback was deferred, because the network is Wi-Fi or has changed. playOrNot and
     * getIsOrder then go through the resume dialog instead of the plain play path.
     */
    private boolean isPause = false;
    private int retry_time= 1;
    /**
     * Cleared while buffering. The forward and back buttons and horizontal swipes do nothing until
     * a stop-buffer event sets it again.
     */
    private boolean isGestureSeek = true;


    /**
     * Views must exist before initPlayer and setSurfaceSize use them. The loading image is fetched
     * only when a non-empty address is configured. The volume bar gets a placeholder of 30 that
     * initVolume overwrites. The two play buttons get no click listener here; MSG_SHOW_TITLE
     * attaches them once the page has reported a title, so play stays inert until then.
     */
    private void initView()
	{
    	wifinotplay = getResources().getString(R.string.wifinotplay);
		m_bottomBarL = (RelativeLayout)findViewById(R.id.rlBottomL);
		m_topBarP = (RelativeLayout)findViewById(R.id.rlTopP);
		m_topBarL = (RelativeLayout)findViewById(R.id.rlTopL);
		m_bottomBarP = (RelativeLayout)findViewById(R.id.rlBottomP);
		m_rightBtn = (LinearLayout)findViewById(R.id.rightBtn);
		m_rllogo = (RelativeLayout) findViewById(R.id.rlLogo);
		img_logo = (ImageView) findViewById(R.id.img_logo);
		output("PLAY_LOADING_IMG="+AppConstant.PLAY_LOADING_IMG);
		if(AppConstant.PLAY_LOADING_IMG.length()>0){
			AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
			asyncImageLoader.loadDrawable(AppConstant.PLAY_LOADING_IMG,img_logo);
		}
		m_rlMiddle = (RelativeLayout)findViewById(R.id.rlMiddle);

		m_imgBtnPlayPauseL = (ImageButton)findViewById(R.id.btnPlayL);

		m_imgBtnPlayPauseP = (ImageButton)findViewById(R.id.btnPlayP);

		m_llLogo=(LinearLayout) findViewById(R.id.llLogo);
		m_imgvLogo=(ImageView) findViewById(R.id.imgvLogo);
		m_tvPlaySeekProgress=(TextView) findViewById(R.id.tvPlaySeekProgress);
		m_btnLockScreen = (ImageButton)findViewById(R.id.btnLockScreen);
		m_btnLockScreen.setOnClickListener(this);
		m_btnAddFavorite = (ImageButton)findViewById(R.id.btnFavorite);
		m_btnAddFavorite.setOnClickListener(this);
		m_btnShare = (ImageButton)findViewById(R.id.btnShare);
		m_btnShare.setOnClickListener(this);

		m_btnBackP = (ImageButton)findViewById(R.id.btnBackP);
		m_btnBackP.setOnClickListener(this);
		m_tvTitleP = (TextView)findViewById(R.id.tvTitleP);

		m_btnBackL = (ImageButton)findViewById(R.id.btnBackL);
		m_btnBackL.setOnClickListener(this);
		m_tvTitleL = (TextView)findViewById(R.id.tvTitleL);

		m_btnDownL = (ImageButton)findViewById(R.id.btnDownL);
		m_btnDownL.setOnClickListener(this);
		m_btnFullL = (Button)findViewById(R.id.btnFullL);
		m_btnFullL.setOnClickListener(this);

		m_btnFullP = (Button)findViewById(R.id.btnFullP);
		m_btnFullP.setOnClickListener(this);

		m_port_guide = (ImageView)findViewById(R.id.portImageView);
		m_land_guide = (ImageView)findViewById(R.id.landImageView);
		m_btnLinkL = (ImageButton)findViewById(R.id.btnLinkL);
		m_btnLinkL.setOnClickListener(this);
		m_btnMuteL = (ImageButton)findViewById(R.id.btnMuteL);
		m_btnMuteL.setOnClickListener(this);
		m_btnBackwardL= (ImageButton)findViewById(R.id.btnBackwardL);
		m_btnBackwardL.setOnClickListener(this);
		m_btnForwardL= (ImageButton)findViewById(R.id.btnForwardL);
		m_btnForwardL.setOnClickListener(this);
		m_img_play_big= (ImageView)findViewById(R.id.img_play_big);
		m_img_play_big.setOnClickListener(this);
	
        // Current, duration, etc information
     	m_tvCurrentTimeL = (TextView)findViewById(R.id.tvCurrentTimeL);
     	m_tvCurrentTimeL.setText(TimeUtils.formatDurationLong(0));
     	m_tvCurrentTimeP = (TextView)findViewById(R.id.tvCurrentTimeP);
     	m_tvCurrentTimeP.setText(TimeUtils.formatDurationLong(0));
     	
     	m_tvDurationL = (TextView)findViewById(R.id.tvDurationL);
     	m_tvDurationL.setText(TimeUtils.formatDurationLong(0));
     	m_tvDurationP = (TextView)findViewById(R.id.tvDurationP);
     	m_tvDurationP.setText(TimeUtils.formatDurationLong(0));
     	rlLoding=(RelativeLayout) findViewById(R.id.rlLoding);
        rlLoding.setVisibility(View.GONE);
        m_tvPlayMsg=(TextView) findViewById(R.id.tvPlayMsg);
		// Time and progress control
		m_seekBarL = (SeekBar)findViewById(R.id.seekBarL);
		m_seekBarL.setOnSeekBarChangeListener(m_listenerSeekBar);
		m_seekBarL.setProgress(0); 
		m_seekBarL.setSecondaryProgress(0);
		
		m_seekBarP = (SeekBar)findViewById(R.id.seekBarP);
		m_seekBarP.setOnSeekBarChangeListener(m_listenerSeekBar);
		m_seekBarP.setProgress(0);
		m_seekBarP.setSecondaryProgress(0);
	
		m_volumBar = (SeekBar)findViewById(R.id.volumBar);
		m_volumBar.setProgress(30);
		m_volumBar.setOnSeekBarChangeListener(m_volumeSeekBar);
		m_volumBar.setSecondaryProgress(0);
		
		// A stored 0, which is also the default, means the portrait guide has not been dismissed
		// yet. The first touch hides it and stores 1 so it never comes back. Returning false lets
		// the touch pass on.
		int portGuide=getShareValue(context, "portguide");
		if(portGuide==0){
			m_port_guide.setVisibility(View.VISIBLE);
		    m_port_guide.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.setVisibility(View.GONE);
					putShareValue(context, "portguide", 1);
					return false;
				}
			});
		}
		
	}
	ImageView m_imgvLogo;
	LinearLayout m_llLogo;
	TextView m_tvPlaySeekProgress;


	/**
	 * The CPlayer lives in CommonFunc across activities. It is built only when absent, together
	 * with a behavior manager loaded from appcfg.xml in the user path. The delegate and UI
	 * listener are then rebound to this activity so events reach the current screen rather than an
	 * older one.
	 */
	private void initPlayer()
	{
		createPorSurface();
		m_cPlayer = CommonFunc.getCPlayer();
		if(m_cPlayer == null)
		{
			m_abManager = new AppBehaviorManagerImpl(this);
			String filePath = CommonFunc.getUserPath(this) + "/appcfg.xml";
			m_abManager.loadCfgFile(filePath);
			m_cPlayer = new CPlayer(this);
			m_cPlayer.setBehavior(m_abManager);
			CommonFunc.setCPlayer(m_cPlayer);
		}
		m_abManager = m_cPlayer.getBehavior();
		m_abManager.setDelegate(abManagerDelegate);
		m_cPlayer.setUIListener(this);
		m_cDownloader = CommonFunc.getCDownloader();
		if(m_cDownloader != null)
		{
			m_cDownloader.setUIListener(this);
		}
	}
	
	/**
	 * Does nothing while the behavior manager has stopped play. With the download option selected,
	 * the downloader opens the URL into a fixed folder, and the real player start happens later in
	 * onDownloadEvent on MANIFEST_OK. A processReturnCode result of 1 aborts before m_isPlayerRun
	 * is set, so onPause and onResume then leave the player alone.
	 */
	private void playerStart()
	{
		output("Opening isAppStop =" + m_isAppStop);
		if(!m_isAppStop)
		{
			if(m_cPlayer == null)
			{
				initPlayer();
			}			
			m_cPlayer.setPlayView(m_surfaceView);
			if (isDownloadEnable())
			{
				VO_OSMP_RETURN_CODE nRet = this.m_cDownloader.open(m_cPlayer.getPlayerURL(), 0, "/sdcard/SamplePlayer/Downloader");
				if(m_abManager.processReturnCode("Download open", nRet.getValue()) == 1)
				{
					return;
				}
				output("PlayerDownloader is opened.");
			}else{
				VO_OSMP_RETURN_CODE nRet = m_cPlayer.start();
				if(m_abManager.processReturnCode("CPlayer start", nRet.getValue()) == 1)
				{
					return;
				}
				
				syncOpenPreparation();
			}
			m_isPlayerRun = true;
		}
	}
	/**
	 * Sources that open synchronously are usable right after start, so they are marked running
	 * here. Other sources wait for the OPEN_FINISHED event in onEvent.
	 */
	private void syncOpenPreparation()
	{
		if(m_cPlayer.getPlayerSourceFlag() == VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_SYNC)
		{
			m_isPlayerStop = false;
			m_asset = m_cPlayer;
		}
	}
	/**
	 * m_isPlayerStop is set first so the refresh loop stops reading positions during teardown. The
	 * downloader is stopped before it is closed, and playerReset clears the cached positions.
	 */
	private void stopVideo()
	{
		m_isPlayerStop = true;	
		if(m_cPlayer != null)
		{
			m_cPlayer.stop();
		}
		if (m_cDownloader != null) 
		{
			m_cDownloader.stop();
			m_cDownloader.close();
		}
		playerReset();
	}
	private void uninitPlayer()
	{
		if(m_cPlayer != null)
		{
			m_cPlayer.destroyPlayer();
		}
		if (m_cDownloader != null)
		{
			m_cDownloader.destroy();
		}
	}
	/**
	 * Zeroes the cached size and positions that doUpdateUI, the step buttons and gestures read,
	 * then hides and re-shows the surface view in one pass.
	 */
	private void playerReset()
	{
		m_asset = null;		
		m_nVideoWidth = 0;
		m_nVideoHeight = 0;
		m_nMaxTime = 0;
		m_nCurrentTime = 0;
		m_nMinTime = 0;
		m_surfaceView.setVisibility(View.INVISIBLE);
	    m_surfaceView.setVisibility(View.VISIBLE);
	}
	/**
	 * Progress is 100 × (current − min) / (max − min): min 0, max 600000 and current 150000 give
	 * 25 on both bars. A live stream or a zero duration leaves the bars alone and advances
	 * mLiveTime instead. For on-demand streams, negative positions have their sign flipped before
	 * display.
	 */
	private void doUpdateUI()
	{
		if(m_isSurfaceCreated && !m_isPlayerStop)
		{
			long nDuration = 0;
			m_nCurrentTime = m_cPlayer.getCurrentPosition();
			m_nMaxTime = m_cPlayer.getRightPosition();
			m_nMinTime = m_cPlayer.getLeftPosition();
			nDuration = m_nMaxTime - m_nMinTime;
			long nPos = m_nCurrentTime - m_nMinTime;
			
			if(nDuration > 0 && !mParameter.isLive)
			{
				int progress=(int)(100*nPos/nDuration);
				m_seekBarP.setProgress(progress);
				m_seekBarL.setProgress(progress);
			}else{
			  mLiveTime++;	
			}
			if (!mParameter.isLive) {
				if (m_nMinTime < 0 || m_nCurrentTime < 0) {
					m_nMinTime = -m_nMinTime;
					m_nCurrentTime = -m_nCurrentTime;
				}
				m_tvCurrentTimeL.setText(CommonFunc.formatTime(m_nCurrentTime / 1000));
				m_tvCurrentTimeP.setText(CommonFunc.formatTime(m_nCurrentTime / 1000));
			} else {
				m_tvCurrentTimeL.setText(CommonFunc.formatTime(mLiveTime / 2));
				m_tvCurrentTimeP.setText(CommonFunc.formatTime(mLiveTime / 2));
			}
			m_tvDurationL.setText(CommonFunc.formatTime(m_nMaxTime/ 1000));
			m_tvDurationP.setText(CommonFunc.formatTime(m_nMaxTime / 1000));		
		}
	}

	/**
	 * True when the behavior option for download is selected, which sends playerStart down the
	 * downloader path.
	 */
	private boolean isDownloadEnable()
	{
		return this.m_abManager.getOptionItemByID(OPTION_ID.OPTION_DOWNLOAD_ID.getValue()).getSelect() == 1;
	}

	/**
	 * PLAY_COMPLETE runs onCompletion synchronously, so its cleanup happens before the queued
	 * MSG_PLAYCOMPLETE stops the video. Start-buffer cancels the connecting and loading texts,
	 * shows the spinner and blocks seeking; stop-buffer reverses that and sets STARTED.
	 * OPEN_FINISHED prepares the UI, then seeks to the saved fraction, which is 0 unless the user
	 * chose to resume, and adds a play record. Every event returns no error.
	 */
	@Override
	public VO_OSMP_RETURN_CODE onEvent(CPlayer.APP_UI_EVENT_ID event, int nParam1, int nParam2, Object obj)
	{
		switch (event)
		{
			case APP_UI_EVENT_PLAY_COMPLETE:
				m_PlayerState = AMMF_STATE.PLAYCOMPLETED;
				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
				mRefreshHandler.sendEmptyMessage(MSG_PLAYCOMPLETE);
				onCompletion();
				break;
			case APP_UI_EVENT_VIDEO_ASPECT_RATIO:
				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
				m_nAspectRatio = VO_OSMP_ASPECT_RATIO.valueOf(nParam1);
				break;
			case APP_UI_EVENT_VIDEO_SIZE_CHANGED:
				m_nVideoWidth = nParam1;
				m_nVideoHeight = nParam2;
				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
				if (m_cSpecialPlayer != null)
				{
					output("video*width = 1111");
					m_cSpecialPlayer.setVideoWidth(m_nVideoWidth);
					m_cSpecialPlayer.setVideoHeight(m_nVideoHeight);
				}
				output("video*width = " + m_nVideoWidth + " height=" + m_nVideoHeight);
				setSurfaceSize();
				break;
			case APP_UI_EVENT_AUDIO_STOP_BUFFER:
			case APP_UI_EVENT_VIDEO_STOP_BUFFER:
				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
				rlLoding.setVisibility(View.GONE);
				m_seekBarL.setEnabled(true);
				m_seekBarP.setEnabled(true);
				isGestureSeek = true;
				mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);
				m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_pause);
				m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_pause);
				m_PlayerState = AMMF_STATE.STARTED;
				break;
			case APP_UI_EVENT_VIDEO_START_BUFFER:
			case APP_UI_EVENT_AUDIO_START_BUFFER:
				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
				mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
				mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LOADING);
				m_bBuffering = true;
				rlLoding.setVisibility(View.VISIBLE);
				m_seekBarL.setEnabled(false);
				m_seekBarP.setEnabled(false);
				isGestureSeek = false;
				break;
			case APP_UI_EVENT_PD_DOWNLOAD_POSITION:
				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
				// Download progress of 99 or more is treated as complete so the secondary bar
				// fills to the end.
				if (nParam1 >= 99)
				{
					m_seekBarP.setSecondaryProgress(100);
					m_seekBarL.setSecondaryProgress(100);
				}
				else
				{
					m_seekBarP.setSecondaryProgress(nParam1);
					m_seekBarL.setSecondaryProgress(nParam1);
				}
				break;
			case APP_UI_EVENT_PD_BUFFERING_PERCENT:
				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
				onBufferingUpdate(nParam1);
				break;
			case APP_UI_EVENT_OPEN_FINISHED:
				m_isPlayerStop = false;
				onPrepared();
				// onPrepared already queued this message. handleMessage removes pending copies
				// before reposting, so the two sends still give a single 500 ms loop.
				mRefreshHandler.sendEmptyMessage(MSG_GET_POSITION);
				m_asset = m_cPlayer;
				m_cPlayer.seekTo(mCurProgramPausePos);
				addToPlayRecord();
				break;
			case APP_UI_EVENT_PROGRAM_CHANGED:
			case APP_UI_EVENT_PROGRAM_RESET:
				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
				break;
			default:
				break;
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/**
	 * When the downloader finishes opening, an expired or unreadable DRM key is turned into a
	 * stop-play behavior event, which sets m_isAppStop and stops the video. When the manifest is
	 * ready, its location arrives in obj and becomes the player URL before the player is started.
	 */
	@Override
	public VO_OSMP_RETURN_CODE onDownloadEvent(CPlayer.APP_UI_EVENT_ID event, int arg1, int arg2, Object obj)
	{
		switch (event)
		{
			case APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE:
			{
				VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS expiredStatus = m_cDownloader.getDRMKeyExpiredStatus();
				if (expiredStatus == VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_YES
						|| expiredStatus == VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_ERROR)
				{
					abManagerDelegate.handleBehaviorEvent(APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_STOP_PLAY, "DRM key expired");
				}
				else
				{
					m_asset = m_cDownloader;
				}
			}
				break;
			case APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK:
			{
				m_cPlayer.setPlayerURL((String) obj);
				VO_OSMP_RETURN_CODE nRet = m_cPlayer.start();
				m_abManager.processReturnCode("CPlayer start", nRet.getValue());
				syncOpenPreparation();
			}
				break;
			default:
				break;
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/**
	 * Returns false for every code. MSG_GET_POSITION removes any pending copy before reposting, so
	 * extra sends collapse into one loop that runs every 500 ms while a player exists. Open
	 * failures are printed and otherwise ignored.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_GET_POSITION:
				mRefreshHandler.removeMessages(MSG_GET_POSITION);
				if(m_cPlayer != null )
				{
					doUpdateUI();
					mRefreshHandler.sendEmptyMessageDelayed(MSG_GET_POSITION,500);
				}
				break;
			case MSG_GET_BUFFERINGPERCENT:
				mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);
				break;
			case MSG_DELAYED_HIDE_BAR:
				switchBarDisplay(false);
				break;
			case MSG_DELAYED_OPEN:
				output("openFileStr MSG_DELAYED_OPEN");
				try {
					openFileStr(mPlayUrl);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();

				} catch (IllegalStateException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();

				}
				break;
			case MSG_DELAYED_OPEN_EXT:
				try {
					openUri(m_uri);
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				break;
			case MSG_DELAYED_ORIENTATION:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
			case MSG_SHOW_BIG_PLAY:
				if(m_img_play_big!=null){
					m_img_play_big.setVisibility(View.VISIBLE);
					mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
					mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LOADING);
					rlLoding.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_PLAYCOMPLETE:
				// A loop option of 0 means no looping, so the finished video is stopped. Either
				// way the bars and the logo are shown again.
				if(m_abManager.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_LOOP_ID.getValue()).getSelect()==0)
				{
					
					stopVideo();
				}
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				switchBarDisplay(true);
				m_rllogo.setVisibility(View.VISIBLE);
				break;
			case MSG_STOP_PLAY:
				// The state is set to IDLE before onClickStopButton runs, so stopPlayback resets
				// the labels but skips its save-and-stop branch.
				m_PlayerState = AMMF_STATE.IDLE;
				onClickStopButton();
				break;
			case MSG_GET_SHARE_IMAGE:
				if(msg.obj!=null)
				{
					// Crops the image to a centered square on its shorter side. An 800×600 image
					// gives x = 100 and crop (100, 0, 600, 600); a 600×800 image gives y = 100 and
					// crop (0, 100, 600, 600).
					Bitmap temp = (Bitmap)msg.obj;
					int w = temp.getWidth();
					int h = temp.getHeight();
					int x = (w / 2 - h / 2);
					int y = (h / 2 - w / 2);
					
					if ( w <= h) {
						shareImg=Bitmap.createBitmap(temp, 0, y, w, w);
					} else {
						shareImg=Bitmap.createBitmap(temp, x, 0, h, h);
					}
					hasImg=true;
				}else{
					hasImg=false;
				}
				break;
			case MSG_HIDE_BIG_PLAY:
				if(m_img_play_big!=null){
					m_img_play_big.setVisibility(View.GONE);
				}
				break;
			case MSG_SHOW_PLAY_LINKING:
				rlLoding.setVisibility(View.VISIBLE);
				m_rllogo.setVisibility(View.GONE);
				m_tvPlayMsg.setText(R.string.player_url_link_msg);
				// The connecting text changes to the loading text after 5 seconds unless a
				// start-buffer event or a new open cancels both messages first.
				mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_PLAY_LOADING, 5000);
				break;
			case MSG_SHOW_PLAY_LOADING:
				rlLoding.setVisibility(View.VISIBLE);
				m_tvPlayMsg.setText(R.string.player_url_loading_msg);
				break;
			case MSG_WITHOUT_SHARE:
				m_btnLockScreen.setVisibility(View.VISIBLE);
				break;
			case MSG_WITH_SHARE:
				m_btnLockScreen.setVisibility(View.VISIBLE);
				m_btnShare.setVisibility(View.VISIBLE);
				break;
			case MSG_SHOW_TITLE:
				m_tvTitleP.setText(mTitleName);
				m_tvTitleL.setText(mTitleName);
				// The play buttons are attached only here, after the page has supplied a title.
				m_imgBtnPlayPauseL.setOnClickListener(this);
				m_imgBtnPlayPauseP.setOnClickListener(this);
				break;
			case MSG_WITH_FAVOR:
				isFavor(mFenjiId);
				break;
			case MSG_WITHOUT_FAVOR:
				m_btnLockScreen.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
		return false;
	}

    /**
     * The handler must exist before anything posts to it. FROM 99 takes the page from TOURL;
     * otherwise detail_url is read, and mDetailUrl must not be null because initWebView parses it.
     * The display metrics are only logged. The order matters: initView finds the views that
     * createPorSurface, initVolume and setSurfaceSize use. The gesture detector is created after
     * the surface's touch listener that reads it, which works because touches arrive only after
     * onCreate returns.
     */
    @Override
    @SuppressLint({ "NewApi", "DefaultLocale" })
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        mRefreshHandler = new Handler(this);

      if(this.getIntent().hasExtra("FROM"))
      {
    	  mFromKey=this.getIntent().getIntExtra("FROM", 0);
    	  if(mFromKey==99)
    	  {
    		  mDetailUrl = this.getIntent().getStringExtra("TOURL");
    	  }
      }
        if(mDetailUrl==null){
		mDetailUrl = getIntent().getStringExtra("detail_url");
        }
        mPushesponse = (PushMessageResponse) getIntent().getSerializableExtra("PUSH_DATA");
      int width=0;
		int height=0;
		float density=0;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		density=dm.density;
		int densityDpi=dm.densityDpi;
		float scaledDensity=dm.scaledDensity;
		float xdpi=dm.xdpi;
		float ydpi=dm.ydpi;
        output("width"+width+"height"+height+"density"+density+"densityDpi"+densityDpi+"scaledDensity"+scaledDensity+"xdpi"+xdpi+"ydpi"+ydpi);
		setContentView(R.layout.wasu_player_layout);
	
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Starts in portrait, and delayCleanScreenOrientation frees the sensor after 5 seconds
		// when auto-rotate is on.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		delayCleanScreenOrientation();
		
		m_iCurOrientation = getResources().getConfiguration().orientation;
		
		isLockScreen = false;
		initView();
		initPlayer();
		initVolume();
		switchBarDisplay(true);		
		initWebView();
		setSurfaceSize();
		mGestureDetector = new GestureDetector(this, new PlayerGestureListener());
		initNetChangeObserve();
	}

    /**
     * Pixel format given to the surface holder in createPorSurface.
     */
    int m_pixelFormat = PixelFormat.RGBA_8888;
	// Video: video surface and video size
	private voSurfaceView m_surfaceView = null;
	private SurfaceHolder m_shMain = null;
	
	/**
	 * Both branches apply w and h as the surface's layout size; x and y are only logged.
	 */
	public void SetSurfaceRect(int x, int y, int w, int h)
	{
        if (w <= 1 && h <= 1)
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_surfaceView.getLayoutParams();
            lp.width = w;
			lp.height = h;
			m_surfaceView.setLayoutParams(lp);

			output("[0]x=" + x +"y="+y+"w="+lp.width+"h="+lp.height);
		}
		else
		{
			output("[1]x=" + x +"y="+y+"w="+w+"h="+h);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_surfaceView.getLayoutParams();
            lp.width = w;
			lp.height = h;
			m_surfaceView.setLayoutParams(lp);
			output("[3]x=" + x +"y="+y+"w="+lp.width+"h="+lp.height);			
		}
	}
	/**
	 * Looks up the surface, routes its touches to the gesture detector, and registers this
	 * activity as the holder callback. Touches the detector does not consume reach ACTION_UP
	 * handling, where endGesture commits a swipe seek and hides the overlay.
	 */
	public void createPorSurface(){		
		output("createPorSurface");
		m_surfaceView = (voSurfaceView)this.findViewById(R.id.svVideo);
		m_surfaceView.setClickable(true);
		m_surfaceView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (mGestureDetector.onTouchEvent(event)) {
					result = true;
				} else {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						endGesture();
						break;
					default:
						break;
					}
				}
				return result;
			}
		});
		if(m_surfaceView!=null){
			m_surfaceView.setVisibility(View.VISIBLE);
		}							
		getWindow().setFormat(PixelFormat.UNKNOWN);
		m_shMain = m_surfaceView.getHolder();
		m_shMain.addCallback(this);
		m_shMain.setFormat(m_pixelFormat);

	}
	/**
	 * Only logs, including when the surface is not valid; size changes need no action here.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)  {
		output("surfaceChanged");
		output("setDisplay surfaceChanged sh = " + holder);

		if(!m_surfaceView.getHolder().getSurface().isValid())
		{
			output("surfaceCheck surfaceChanged Surface is invalid");
		}
		
	}

	/**
	 * Records that a surface exists. If a resume was owed and neither the player nor the app has
	 * been stopped, the player resumes onto the new surface.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)	{
		output("surfaceCreated");

		Surface sf = m_surfaceView.getHolder().getSurface();
		m_iCurOrientation = getResources().getConfiguration().orientation;
		
				if(!sf.isValid())
		{
			output("surfaceCheck  surfaceCreated,Surface is invalid");
			
		}
		m_isSurfaceCreated = true;
		if (!m_isPlayerStop && !m_isAppStop && m_isResume) {
			m_cPlayer.resume(m_surfaceView);							
			m_isResume = false;

		}
		
	}

	/**
	 * Detaches the play view so the player holds no reference to a destroyed surface until the
	 * next setPlayView.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)	{
		output("surfaceDestroyed");
		m_isSurfaceCreated = false;
		if (m_cPlayer != null)
		{
			m_cPlayer.setPlayView(null);
		}
	}

	/**
	 * Orientation changes are handled in place rather than by recreating the activity; the work is
	 * done in configurationChanged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		output("onConfigurationChanged, " + newConfig.orientation + "," + newConfig.keyboardHidden + "," + m_iCurOrientation + "," + m_frameWidth + "," + m_frameHeight);

		super.onConfigurationChanged(newConfig);
			configurationChanged(newConfig.orientation);
	}
	
	/**
	 * Repeats of the current orientation are ignored. Portrait leaves full screen, shows the web
	 * page and portrait bars, and restores the 16:9 area. Landscape goes full screen, fills the
	 * parent with the video, hides the page and arms the bar auto-hide. Both paths reset the
	 * aspect ratio to 16:9 and tell the player, so m_cPlayer must exist by now.
	 */
	private void configurationChanged(int orientation)
	{
		if (orientation == m_iCurOrientation)
			return;
		
		m_iCurOrientation = orientation;
		
		if (m_bShowBottomBar)
		{
			m_bottomBarP.setVisibility(View.VISIBLE);
			m_bottomBarL.setVisibility(View.VISIBLE);
		}
				
		if( m_iCurOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setFullScreen(false);
			mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
			m_bottomBarL.setVisibility(View.GONE);
			m_webview.setVisibility(View.VISIBLE);
			m_bottomBarP.setVisibility(View.VISIBLE);
			m_topBarP.setVisibility(View.VISIBLE);
			m_topBarL.setVisibility(View.GONE);
			
			setSurfaceSize();
			int portGuide=getShareValue(context, "portguide");
			// The guides are reconciled only when one of them is visible, so a dismissed pair
			// stays hidden after rotating.
			if(m_port_guide.getVisibility()==View.VISIBLE||m_land_guide.getVisibility()==View.VISIBLE){
				if(portGuide==0)
				{
					m_port_guide.setVisibility(View.VISIBLE);
				}else{
					m_port_guide.setVisibility(View.GONE);	
				}
				m_land_guide.setVisibility(View.GONE);
			}
		}
		else
		{
			setFullScreen(true);			
			m_bottomBarL.setVisibility(View.VISIBLE);
			m_topBarP.setVisibility(View.GONE);
			m_topBarL.setVisibility(View.VISIBLE);
			m_webview.setVisibility(View.GONE);
			m_bottomBarP.setVisibility(View.GONE);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			m_rlMiddle.setLayoutParams(lp);
			
			mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
			
			mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR, DELAYMILLIS_HIDE_BAR);
			// Shows the landscape guide until its first touch stores 1 under "landguide".
			int landGuide=getShareValue(context, "landguide");
			if(landGuide==0)
			{
				m_land_guide.setVisibility(View.VISIBLE);
				m_land_guide.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.setVisibility(View.GONE);
						putShareValue(context, "landguide", 1);
						return false;
					}
				});
			}
			if(m_port_guide.getVisibility()==View.VISIBLE||m_land_guide.getVisibility()==View.VISIBLE){
				m_port_guide.setVisibility(View.GONE);
				if(landGuide==0){
					m_land_guide.setVisibility(View.VISIBLE);
				}else{
					m_land_guide.setVisibility(View.GONE);
				}
			}			
		}
		
			m_nAspectRatio = VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_169;
			m_cPlayer.updateToDefaultVideoSize(m_nAspectRatio);
		
	}

	/**
	 * From KitKat on, scripts run through evaluateJavascript without navigating; earlier releases
	 * run them by loading the javascript: URL.
	 */
	@SuppressLint("NewApi")
	private void loadUrl(String script)
	{
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
		{
			this.loadUrlKitKat(script);
		}else{
			m_webview.loadUrl(script);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@SuppressLint("NewApi")
	private void loadUrlKitKat(String script)
	{
		m_webview.evaluateJavascript(script, null);
	}

	/**
	 * Sets or clears the 0x0400 window-flag bit along with FLAG_LAYOUT_NO_LIMITS.
	 * configurationChanged calls it with true for landscape and false for portrait.
	 */
	private void setFullScreen(boolean enable)
	{
		if (enable)
		{
			int Align10 = 0x0400;

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= Align10;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		else
		{
			int Align10 = 0x0400;

			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~Align10);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	AlertDialog share_alertDialog;
	/**
	 * State of the play and pause toggle. Roughly, IDLE moves through PREPARING on open, PREPARED
	 * and then STARTED in onPrepared, PAUSED on pause, STOPPED in stopPlayback, and PLAYCOMPLETED
	 * at the end.
	 */
	private AMMF_STATE m_PlayerState = AMMF_STATE.IDLE; 
	long m_lDuration = 0;
	/**
	 * Receives behavior-manager decisions. STOP_PLAY sets m_isAppStop so later playerStart calls
	 * do nothing, CONTINUE clears it, PAUSE pauses, and SWITCH_ENGINE stops and destroys the
	 * player. Each case returns no error.
	 */
	private AppBehaviorManagerDelegate abManagerDelegate = new AppBehaviorManagerDelegate() {
		@Override
		public VO_OSMP_RETURN_CODE handleBehaviorEvent(
				APP_BEHAVIOR_EVENT_ID nID, String str) {
			VO_OSMP_RETURN_CODE nRet = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
			output("handleBehaviorEvent nID" + nID + "   str=" + str);
			switch (nID) {
			case APP_BEHAVIOR_STOP_PLAY:
				m_isAppStop = true;
				stopVideo();
				break;
			case APP_BEHAVIOR_CONTINUE_PLAY:
				m_isAppStop = false;
				break;
			case APP_BEHAVIOR_PAUSE_PLAY:
				m_isAppStop = false;
				m_cPlayer.pause();
				break;
			case APP_BEHAVIOR_SWITCH_ENGINE:
				stopVideo();
				uninitPlayer();
				break;
			default:
				break;
			}
			return nRet;
		}
	};
	// Control callback
	private SeekBar.OnSeekBarChangeListener m_listenerSeekBar = new SeekBar.OnSeekBarChangeListener() {

		// Programmatic progress changes do not seek, except one change made while the portrait bar
		// carries the "autoTest" tag. That tag is cleared first, and the seek uses the fraction
		// progress / max.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			if (m_seekBarP != null 
					&& m_seekBarP.getTag() != null
					&& m_seekBarP.getTag() == "autoTest") 
			{
				m_seekBarP.setTag(null);
                float nMax = seekBar.getMax();
                float seekPoint = progress/nMax;
                m_cPlayer.seekTo(seekPoint);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		// Copies the released bar's progress to the other bar, then seeks to progress / max, so 30
		// of 100 seeks to 0.3. With no known duration the bars are reset to 0 instead.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar == m_seekBarL)
			{
				m_bSeekBarTouch = false;
				m_seekBarP.setProgress(seekBar.getProgress());
                
			}
			else if(seekBar== m_seekBarP){
				m_bSeekBarTouch = false;
				m_seekBarL.setProgress(seekBar.getProgress());
			}
			if (m_nMaxTime-m_nMinTime == 0)
			{
				m_seekBarP.setProgress(0);
				m_seekBarL.setProgress(0);
			}
			else
			{
                float nCurrent = seekBar.getProgress();
                float nMax = seekBar.getMax();
                float seekPoint = nCurrent/nMax;
                output("showLastTimeProgramDialog seekPoint"+seekPoint+"nCurrent"+nCurrent+"nMax"+nMax);
				m_cPlayer.seekTo(seekPoint);
			
			}
		}
	};
	/**
	 * The page script reaches the bridge as window.demo. Before the first load, an isWifi flag is
	 * appended with '?' or '&' depending on whether a query already exists: "/detail?id=5" becomes
	 * "/detail?id=5&isWifi=1" on Wi-Fi and "...&isWifi=0" otherwise.
	 */
	private void initWebView() {
		m_webview = (WebView)findViewById(R.id.webview);
		WebSettings webSettings = m_webview.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setUserAgentString("wasu_android");
		m_webview.setWebChromeClient(new H5WebChromeClient());
		m_webview.setWebViewClient(new H5WebViewClient());
		m_webview.addJavascriptInterface(new H5JavaScriptInterface(), "demo");
		detailHost = Uri.parse(mDetailUrl).getHost();
		if (TANetworkStateReceiver.netType == TANetWorkUtil.netType.wifi) {
			output(mDetailUrl+ "&isWifi=1  loadurl");
			m_webview.loadUrl(mDetailUrl.contains("?") ? mDetailUrl + "&isWifi=1" : mDetailUrl + "?isWifi=1");
		}else{
			output(mDetailUrl+ "&isWifi=0   loadurl");
			m_webview.loadUrl(mDetailUrl.contains("?") ? mDetailUrl + "&isWifi=0" : mDetailUrl + "?isWifi=0");		
		}
	}


	/**
	 * Dragging applies the volume at once. setVolume moves this bar again, but only when the value
	 * changes, so the nested callback finds the same percent and stops.
	 */
	private SeekBar.OnSeekBarChangeListener m_volumeSeekBar = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			  setVolume(progress);
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			output("start tracking touch");
			if(seekBar==m_seekBarL||seekBar==m_seekBarP){
				m_bSeekBarTouch=true;
			}else if(seekBar==m_volumBar){
				m_bVolumBarTouch = true;
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			output("stop tracking touch");

			if(seekBar==m_seekBarL)
			{
				m_bSeekBarTouch=false;
				output("stop tracking touch"+"  setProgress");
				m_seekBarL.setProgress(m_seekBarL.getProgress());
			}else if(seekBar == m_seekBarP)
			{
				m_bSeekBarTouch=false;
				m_seekBarP.setProgress(m_seekBarP.getProgress());
			}else if (seekBar == m_volumBar)
			{
				m_bVolumBarTouch = false;
			}
		}
	};
	boolean m_bVideoSizeChanged = false;

	/**
	 * The big play image is hidden first. IDLE and PLAYCOMPLETED schedule an open of mPlayUrl 200
	 * ms later, STARTED pauses, and PAUSED restarts the player. STOPPED only resets to IDLE, so
	 * opening again takes a second press.
	 */
	private void onClickPlayButton()
	{
		mRefreshHandler.sendEmptyMessage(MSG_HIDE_BIG_PLAY);
		output("onClickPlayButton()");
		switch (m_PlayerState)
		{
			case IDLE:
			{
				output("onClick,case idle,but_open:begin");
				output("onClickPlayButton  MSG_DELAYED_OPEN");
				mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
				output("onClick,case idle,but_open:End");
			}
				break;
			case STARTED:
				
				if (m_cPlayer != null)
				{
					output("onClick,case started,but_pause:begin");
					m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_play);
					m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_play);
					m_PlayerState = AMMF_STATE.PAUSED;
					m_cPlayer.pause();
					output("onClick,case started,but_pause:end");
				}
				
				break;
			case STOPPED:
				{
					output("onClick,case stopped,ut_play:begin");
					if (m_cPlayer != null)
					{
						m_lDuration = 0;
						m_PlayerState = AMMF_STATE.IDLE;
						
						output("onClick,case stopped,but_play:end");
					}
				}
				break;
			case PAUSED:
			{
				output("onClick,case paused,but_play:begin");
				if (m_cPlayer != null)
				{
					m_PlayerState = AMMF_STATE.STARTED;
					m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_pause);
					m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_pause);
					m_cPlayer.start();
					output("onClick,case paused,but_play:end");
				}
			}
				break;
			case PLAYCOMPLETED:
			{
				m_isAppStop = false;
				mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
			}

				break;
			default:
				break;
		}	
	}
	/**
	 * Clears the labels, icons and both bars before stopPlayback saves the position and stops.
	 * Keep-screen-on is then released, and the activity finishes only for load type 1.
	 */
	private void onClickStopButton()
	{
		int res = 0;
		output("onClick,but_stop:Begin");
		m_tvCurrentTimeL.setText(TimeUtils.formatDurationLong(0));
     	m_tvCurrentTimeP.setText(TimeUtils.formatDurationLong(0));
     	m_tvDurationL.setText(TimeUtils.formatDurationLong(0));
     	m_tvDurationP.setText(TimeUtils.formatDurationLong(0));
		m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_play);
		m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_play);
		m_seekBarL.setProgress(0);
		m_seekBarL.setSecondaryProgress(0);
		m_seekBarP.setProgress(0);
		m_seekBarP.setSecondaryProgress(0);
		stopPlayback();
		DisplayUtils.setKeepScreenOn(this,false);
		output("onClick,but_stop:end," + res);
		if (m_lLoadType == 1 
				)
		{
			output("Intent Click stop out");
			this.finish();
		}
	}
	/**
	 * Playback is gated in order. On Wi-Fi the Wi-Fi message is shown; without login a login
	 * prompt is shown. Each prompt dismisses itself after 3 seconds. Only a logged-in user off
	 * Wi-Fi reaches playback: the resume dialog when play was deferred, otherwise the normal play
	 * toggle.
	 */
	private void playOrNot()
	{
		if(TANetworkStateReceiver.netType == TANetWorkUtil.netType.wifi){
			mHandler.post(new goToLogin(null, null, wifinotplay));
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(mDialog!=null){
						mDialog.dismiss();
						mDialog=null;
					}
				}
			}, 3000);
		}else if(mIsLogin==false){
			String showMsg=getResources().getString(R.string.not_login);
			mHandler.post(new goToLogin(null, null, showMsg));
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(mDialog!=null){
						mDialog.dismiss();
						mDialog=null;
					}
				}
			}, 3000);
		}else{
			if(isPause){
				m_img_play_big.setVisibility(View.GONE);
				showLastTimeProgramDialog(mParameter.realUrl);
			}else{
			    onClickPlayButton();
			}
		}
		
	}
	
	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
			case R.id.btnFavorite:
			{
				favor();
			}
				break;
			case R.id.btnLockScreen:
			{
				// With the flag set, a landscape screen is pinned to its current physical side
				// (rotation 90 to landscape, 270 to reverse landscape) and any pending orientation
				// release is cancelled. With it clear, the orientation is handed back to the
				// sensor. The flag flips after either branch.
				if (isLockScreen) {
					m_iCurOrientation = getResources().getConfiguration().orientation;
					if (m_iCurOrientation != Configuration.ORIENTATION_PORTRAIT) {
						int rotation = getWindowManager().getDefaultDisplay().getRotation();
						switch (rotation) {
						case Surface.ROTATION_90:
							m_iCurOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							break;
						case Surface.ROTATION_270:
							m_iCurOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
							break;
						default:
							break;
						}
					}
					mRefreshHandler.removeMessages(MSG_DELAYED_ORIENTATION);
					m_btnLockScreen.setBackgroundResource(R.drawable.screen_lock);
				}else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					m_btnLockScreen.setBackgroundResource(R.drawable.screen_unlock);
				}
				isLockScreen =!isLockScreen;
				
			}
				break;
			case R.id.btnBackL:
			{
				retry_time= 0;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				delayCleanScreenOrientation();
			}
				break;
			case R.id.btnBackP:
			{
				 // Stops playback and leaves. Launches from 98 or 99 go back to MainWebActivity
				 // instead of simply finishing.
				 retry_time= 0;
				 mRefreshHandler.removeMessages(MSG_GET_POSITION);
		         stopPlayback();
		         if(mFromKey==98||mFromKey==99){
		        	 Intent intent =  new Intent(this, MainWebActivity.class);
		        	 startActivity(intent);
		         }else{
		        	 this.finish();
		         }
			}
				break;
			case R.id.btnFullP:
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				delayCleanScreenOrientation();
			}
				break;
			case R.id.btnFullL:
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				delayCleanScreenOrientation();
			}
				break;
			case R.id.btnStopL:
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				// fall through
			case R.id.btnStopP:
				onClickStopButton();
				break;
			case R.id.btnMuteL:
			{
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				mIsMute = !mIsMute;
				setMute(mIsMute);
			}
				break;
			case R.id.btnForwardL:
				{
					mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
					mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR, DELAYMILLIS_HIDE_BAR);
					// Steps 20 seconds forward from the position relative to min, and only while
					// the result stays within m_nMaxTime. With min 0, max 600000 and current
					// 100000, it seeks to 0.2 and sets both bars to 20.
					if(isGestureSeek){
						m_nCurrentTime= m_cPlayer.getCurrentPosition() - m_nMinTime;
	                    m_nCurrentTime= m_nCurrentTime + SEEK_STEP;
	                    
	    				if (m_nCurrentTime<= m_nMaxTime)
	    				{
	    					long nDuration = m_nMaxTime - m_nMinTime;
	                        float seekpoint = (float)m_nCurrentTime / nDuration;
	    					m_cPlayer.seekTo(seekpoint);
	    					
	    					long nPos = m_nCurrentTime - m_nMinTime;
	    					if(nDuration > 0)
	    					{
	    						int progress=(int) (100 * nPos / nDuration);
	    						m_seekBarP.setProgress(progress);
	    						m_seekBarL.setProgress(progress);
	    					}
	    				}
					}				
				}
				break;
			case R.id.btnBackwardL:
				{
					mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
					mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR, DELAYMILLIS_HIDE_BAR);
					// Steps back 20 seconds and clamps at 0, so a position of 5000 seeks to the
					// start.
					if(isGestureSeek){
						m_nCurrentTime = m_cPlayer.getCurrentPosition() - m_nMinTime;
	                    m_nCurrentTime = m_nCurrentTime - SEEK_STEP;
	    				if (m_nCurrentTime<0)
	    				{
	    					m_nCurrentTime = 0;
	    				}
	    				long nDuration = m_nMaxTime - m_nMinTime;
	                    float seekpoint = (float)m_nCurrentTime / nDuration;
	    				m_cPlayer.seekTo(seekpoint);
	    				
	    				long nPos = (m_nCurrentTime - m_nMinTime);
	    				if(nDuration > 0)
	    				{
	    					int progress=(int) (100 * nPos / nDuration);
	    					m_seekBarP.setProgress(progress);
	    					m_seekBarL.setProgress(progress);
	    				}
					}
				}
				break;
			case R.id.btnLinkL:
			{
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				showRemoteMenu(getBaseContext());
			}
				break;
			case R.id.btnPlayL:
				playOrNot();
				break;
			case R.id.btnPlayP:
				playOrNot();
				break;
			case R.id.img_play_big:
				m_img_play_big.setVisibility(View.GONE);
				showLastTimeProgramDialog(mParameter.realUrl);
				break;
			default:
				break;
		}
	}
	/**判断当前是否收藏**/
	private Boolean isFavor(String fenji_id){
			// Reads the favourite state for the episode id from the database, sets the star icon
			// and isFavor to match, and reveals the lock and favourite buttons.
			DBUtil dbUtil = new DBUtil(this);
			dbUtil.open();
			boolean is=dbUtil.isFavor(fenji_id);
			dbUtil.close();
			if(is){
				m_btnAddFavorite.setImageResource(R.drawable.favorite_yes);
				isFavor =true;
			}else{
				m_btnAddFavorite.setImageResource(R.drawable.favorite_no);
				isFavor =false;
			}
			m_btnLockScreen.setVisibility(View.VISIBLE);
			m_btnAddFavorite.setVisibility(View.VISIBLE);
		return isFavor;
	}
	private void favor(){
		// Asset id, title, image and detail URL must all be non-empty, or only a failure toast
		// appears. Removing a favourite parses mFenjiId as an integer, so the id must be numeric.
		// The icon and isFavor change only when the database reports at least one row affected.
		if(mAssetId!=null&&!mAssetId.equals("")&&mTitleName!=null&&!mTitleName.equals("")&&mAssetImg!=null&&!mAssetImg.equals("")&&mDetailUrl!=null&&!mDetailUrl.equals("")){
			DBUtil dbUtil = new DBUtil(this);
			dbUtil.open();
			if (!isFavor) {
				CollectionBean myCol = new CollectionBean();
				myCol.setAsset_id(mAssetId);
				myCol.setAsset_name(mTitleName);
				myCol.setAsset_img(mAssetImg);
				myCol.setAsset_url(mDetailUrl);
				myCol.setFenji_id(mFenjiId);
				myCol.setAsset_type(mfolderName);
				myCol.setAsset_fenji(mAssetFenji);
				myCol.setAsset_video_name(mvideoAssetName);
				int ok=dbUtil.insertMyCollection(myCol);
				if (ok > 0) {
					WasuLog.i(TAG, "插入成功");
					m_btnAddFavorite.setImageResource(R.drawable.favorite_yes);
					isFavor = true;
				} else {
					WasuLog.i(TAG, "插入失败");
				}
			} else {
				int ok = dbUtil.delMyCollection(Integer.parseInt(mFenjiId));
				if (ok > 0) {
					WasuLog.i(TAG ,"取消收藏成功");
					m_btnAddFavorite.setImageResource(R.drawable.favorite_no);
					isFavor = false;
				} else {
					WasuLog.i(TAG,"取消收藏失败");
				}
			}
			dbUtil.close();
		}else{
			WasuLog.i(TAG,"操作失败");
			Toast.makeText(context,"操作失败",0).show();
		}
	}
	/** 添加播放记录 */
	private void addToPlayRecord(){
		// Skipped when the folder name from the page equals the literal tested here. A record is
		// inserted once per episode id, with progress 0, and only when the asset id, title, image
		// and detail URL are all non-empty.
		if (!"直播".equals(mfolderName)) {
			DBUtil dbUtil = new DBUtil(context);
			dbUtil.open();
			Boolean hasAdded = dbUtil.isPlayRecord(mFenjiId);
			if (!hasAdded
					&& mAssetId != null
					&& !mAssetId.equals("")
					&& mTitleName != null
					&& !mTitleName.equals("")
					&& mAssetImg != null
					&& !mAssetImg.equals("")
					&& mDetailUrl != null
					&& !mDetailUrl.equals("")) {
				PlayRecordBean myRec = new PlayRecordBean();
				myRec.setAsset_id(mAssetId);
				myRec.setAsset_name(mTitleName);
				myRec.setAsset_img(mAssetImg);
				myRec.setAsset_url(mDetailUrl);
				myRec.setAsset_type(mfolderName);
				myRec.setAsset_fenji(mAssetFenji);
				myRec.setFenji_id(mFenjiId);
				myRec.setAsset_video_name(mvideoAssetName);
				myRec.setPlay_progress(0);
				int ok = dbUtil.insertPlayRecord(myRec);
				if (ok > 0) {
					WasuLog.i(TAG ,"插入成功");
				} else {
					WasuLog.i(TAG ,"插入失败");
				}
			}
			dbUtil.close();
			if(hasAdded){
			}
		}
	}
	/**更新播放进度**/
	private void updatePlayRecordProgressByAssetId(String fenji_id,String where){
		// An explicit where value, such as "100" at completion, is stored as given. Otherwise the
		// progress is current / right position as a percent string: 150000 of 600000 stores
		// "25.0", and a right position of 0 stores "0.0".
		if (!"直播".equals(mfolderName)) {
		DBUtil dbUtil = new DBUtil(context);
		dbUtil.open();
		// 获取播放进度
		long all=m_cPlayer.getRightPosition();
		long current=m_cPlayer.getCurrentPosition();
		float d_progress=all>0?100.0f*current/all:0;
		String str_progress=String.valueOf(d_progress);
		// 更新数据库
		int ok=-1;
		if(where!=null)
			ok = dbUtil.updatePlayRecordById(fenji_id,where);
		else{
			ok = dbUtil.updatePlayRecordById(fenji_id,str_progress);
		}
		dbUtil.close();
		}

	}
	/**
	 * The labels are cleared in every case, but the stop branch runs only when something was
	 * opened. The position is saved before stopVideo because stopVideo stops the player whose
	 * positions the save reads.
	 */
	@SuppressLint("DefaultLocale")
	protected void stopPlayback()
	{
		m_tvCurrentTimeL.setText(TimeUtils.formatDurationLong(0));
     	m_tvCurrentTimeP.setText(TimeUtils.formatDurationLong(0));
     	m_tvDurationL.setText(TimeUtils.formatDurationLong(0));
     	m_tvDurationP.setText(TimeUtils.formatDurationLong(0));
		if (m_PlayerState != AMMF_STATE.IDLE)
		{
			m_PlayerState = AMMF_STATE.STOPPED;

			m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_play);
			m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_play);
			saveProgramPostion();
			stopVideo();
			output("onClick,but_stop:end");
			DisplayUtils.setKeepScreenOn(this,false);			
			mRefreshHandler.removeMessages(MSG_GET_POSITION);		
			mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);			
		}
	}
	
	/**
	 * The first update shows the spinner and blocks seeking until a stop-buffer event. The
	 * percentage is clamped to 0–100 and shown both as text and as the secondary progress of the
	 * two bars.
	 */
	public void onBufferingUpdate(int percent) // Player
	{	
		output("onBufferingUpdate percent: " + percent);
		if(!rlLoding.isShown()){
			rlLoding.setVisibility(View.VISIBLE);
			m_seekBarL.setEnabled(false);
			m_seekBarP.setEnabled(false);
			isGestureSeek = false;
	    }
		if(percent>100)
	    {
	    	percent=100;
	    }
		if(percent<0){
			percent=0;
		}
	    String  strText = String.format("缓冲中... %d%%",percent);
	    m_tvPlayMsg.setText(strText);
	    int DLDPercent=percent;
	    
		output("onBufferingUpdate"+DLDPercent);
	    m_seekBarL.setSecondaryProgress(DLDPercent);
	    m_seekBarP.setSecondaryProgress(DLDPercent);

	}

	// Player
	public void onCompletion() {

		// Marks the episode's play record 100, resets the controls, and cancels the refresh loop
		// so no stale position is painted. It then returns to portrait and lets the sensor take
		// over again after 5 seconds.
		output("onCompletion called");

		updatePlayRecordProgressByAssetId(mFenjiId,"100");
		m_PlayerState = AMMF_STATE.PLAYCOMPLETED;

		m_tvCurrentTimeL.setText(TimeUtils.formatDurationLong(0));
     	m_tvCurrentTimeP.setText(TimeUtils.formatDurationLong(0));
		m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_play);
		m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_play);
		m_seekBarL.setProgress(0);
		m_seekBarL.setSecondaryProgress(0);
		m_seekBarP.setProgress(0);
		m_seekBarP.setSecondaryProgress(0);
		
		mRefreshHandler.removeMessages(MSG_GET_POSITION);
		mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);

		m_bVideoSizeChanged = false;
		
		if (m_lLoadType == 1)
		{
			output("Intent out");
			this.finish();
		}
	   
		DisplayUtils.setKeepScreenOn(this,false);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		delayCleanScreenOrientation();
	}

	/**
	 * HDMI state changes are accepted without any action.
	 */
	@Override
	public VO_OSMP_RETURN_CODE onHDMIStateChangeEvent(VO_OSMP_HDMI_CONNECTION_STATUS arg0) {
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	protected void output(String strLog) {
		Log.i(TAG, strLog);
	}
	
	int m_nClipWidth = 0;
	int m_nClipHeight = 0;
	int m_frameWidth = 0;
	int m_frameHeight = 0;
	
	public void onVideoSizeChanged(int width, int height) 
	{
		output("onVideoSizeChanged called: " + width +"x"+ height);
		m_frameWidth = width;
		m_frameHeight = height;
		
		// Flags a size change only for a non-zero frame that arrives while playing.
		if ((width != 0) && (height != 0) && (m_PlayerState == AMMF_STATE.STARTED))
		{
			m_bVideoSizeChanged = true;
		}
		
		output("onVideoSizeChanged m_bVideoSizeChanged: "+ m_bVideoSizeChanged);
		
		int nScreenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int nScreenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
		m_frameWidth = 0;
		m_frameHeight = 0;
		output("after adjuct aspect, w="+m_frameWidth+",h="+m_frameHeight);
		
		if(m_frameWidth == 0 || m_frameHeight == 0)
		{
			// Sizes the surface to the full display width and height, then returns.
			SetSurfaceRect(0, 0, nScreenWidth, nScreenHeight);
			return;
		}
		
		int estimateW, estimateH;
		
		if (m_frameHeight * nScreenWidth > m_frameWidth * nScreenHeight)
		{
			estimateW = m_frameWidth * nScreenHeight / m_frameHeight;
			estimateH = nScreenHeight;
			
			if(estimateW % 4 != 0)
				estimateW -= estimateW % 4;
		}
		else
		{
			estimateW = nScreenWidth;
			estimateH = m_frameHeight * nScreenWidth / m_frameWidth;
			
			if(estimateH % 4 != 0)
				estimateH -= estimateH % 4;
		}
		
		int xOffset = (nScreenWidth - estimateW) / 2; 
		int yOffset = (nScreenHeight - estimateH) / 2;
		
		if(xOffset%4 != 0)
			xOffset -= xOffset % 4;
		if(yOffset%4 != 0)
			yOffset -= yOffset % 4;
		
		output(xOffset + ", " + yOffset + ", " + estimateW + "x" + estimateH); 
		
	}

	/**
	 * A positive right-minus-left span marks on-demand content. Zero or less marks the stream live
	 * and disables the step buttons, and doUpdateUI then counts ticks instead of drawing progress.
	 * Ends in STARTED with the refresh loop queued.
	 */
	public void onPrepared() {
		output("onPrepared called");		
		m_PlayerState = AMMF_STATE.PREPARED;
		m_tvCurrentTimeL.setText(TimeUtils.formatDurationLong(0));
     	m_tvCurrentTimeP.setText(TimeUtils.formatDurationLong(0));

		long nDuration = m_cPlayer.getRightPosition() - m_cPlayer.getLeftPosition();
		if (nDuration > 0) {
			mParameter.isLive = false;
		} else {
			mParameter.isLive =true;
			if(m_btnBackwardL != null && m_btnForwardL != null)
			{
		      m_btnBackwardL.setEnabled(false);
		      m_btnForwardL.setEnabled(false);
			}
		}
		
		output("mParameter.isLive"+mParameter.isLive);
		
		m_rllogo.setVisibility(View.GONE);
		m_lDuration = nDuration;
		
		m_seekBarL.setProgress(0); 
		m_seekBarL.setSecondaryProgress(0);
		m_seekBarP.setProgress(0);
		m_seekBarP.setSecondaryProgress(0);
		
		m_tvDurationL.setText(TimeUtils.formatDurationLong(nDuration));
		m_tvDurationP.setText(TimeUtils.formatDurationLong(nDuration));
		
		mRefreshHandler.sendEmptyMessage(MSG_GET_POSITION);
		m_PlayerState = AMMF_STATE.STARTED;
	}

	/**
	 * Handled keys return true so the system does not act on them again. Left and right end the
	 * key hold and move the landscape bar one key increment.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		output("onKeyUp in");
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				output("KEYCODE_BACK in");
				mRefreshHandler.removeMessages(MSG_GET_POSITION);
		        stopPlayback();
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				output("KeyEvent.KEYCODE_DPAD_CENTER onClickPlayButton");
				onClickPlayButton();//OK button
				break;
			case KeyEvent.KEYCODE_DPAD_UP:	
				switchBarDisplay(false);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:	
				onClickStopButton();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			    mKeyHolding = false;
			    mKeyHoldCount = 0;
			    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    m_seekBarL.setProgress(m_seekBarL.getProgress() - m_seekBarL.getKeyProgressIncrement());
                } else {
                    m_seekBarL.setProgress(m_seekBarL.getProgress() + m_seekBarL.getKeyProgressIncrement());
                }
			    break;
			default: {
				ret = super.onKeyUp(keyCode, event);
			}
		}
		return ret;
	}
	private boolean mKeyHolding = false;
    private int     mKeyHoldCount = 0;
    /**
     * Back stops playback, opens MainWebActivity for launches from 98 or 99, and finishes before
     * passing the key on. Left and right move the landscape bar one increment per repeat, but only
     * once the bar has a non-zero max.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		output("onKeyDown in");
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				retry_time= 0;
				onClickStopButton();
				output("KEYCODE_BACK mFromKey"+mFromKey);
				if(mFromKey==98||mFromKey==99){
					Intent intent =  new Intent(this, MainWebActivity.class);
		        	startActivity(intent);
				}
				this.finish();
				ret = super.onKeyDown(keyCode, event);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mKeyHolding = true;
                mKeyHoldCount++;
                output("KeyDown:" + m_seekBarL.getProgress() + "/" + m_seekBarL.getMax() + "??" + m_seekBarL.getKeyProgressIncrement() + " flag=" + m_bSeekBarTouch + ", holding=" + mKeyHoldCount);

                if (m_seekBarL.getMax() != 0) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        m_seekBarL.setProgress(m_seekBarL.getProgress() - m_seekBarL.getKeyProgressIncrement());
                    } else {
                        m_seekBarL.setProgress(m_seekBarL.getProgress() + m_seekBarL.getKeyProgressIncrement());
                    }
                }
                break;
			default:
				{
					ret = super.onKeyDown(keyCode, event);
				}
		}
		return ret;
	}
	/**
	 * Hides when the bars are currently shown and isShow is false; any other call shows them and
	 * rearms the 5-second hide. In portrait the bars themselves stay up and only the right-hand
	 * button group toggles. Example: shown plus a tap passing false hides; hidden plus a tap
	 * shows.
	 */
	public  void switchBarDisplay(boolean isShow)
	{
		// Encodes the state before the call: 1 for the bottom bar and 2 for the top bar, so 3
		// means both.
		int curDisplay = (m_bShowBottomBar ? 1:0 ) + (m_bShowTopBar ? 2:0);
		
		if(m_iCurOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			m_bottomBarP.setVisibility(View.VISIBLE);
			m_topBarP.setVisibility(View.VISIBLE);
			m_topBarL.setVisibility(View.GONE);			
			if (m_bShowBottomBar && !isShow)
			{
				m_rightBtn.setVisibility(View.GONE);
			}
			else
			{
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR, DELAYMILLIS_HIDE_BAR);
				m_rightBtn.setVisibility(View.VISIBLE);
			}
		}
		else
		{	output("m_bShowBottomBar"+m_bShowBottomBar+"isShow"+isShow+"curDisplay"+curDisplay);
			if (m_bShowBottomBar && !isShow)
			{
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				m_bottomBarL.setVisibility(View.GONE);
				m_topBarP.setVisibility(View.GONE);
				m_topBarL.setVisibility(View.GONE);
				m_rightBtn.setVisibility(View.GONE);
			}
			else
			{
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR, DELAYMILLIS_HIDE_BAR);
				
				m_bottomBarL.setVisibility(View.VISIBLE);
				m_topBarP.setVisibility(View.GONE);
				m_topBarL.setVisibility(View.VISIBLE);
				m_rightBtn.setVisibility(View.VISIBLE);
			}
		}
		
		m_bShowBottomBar = !m_bShowBottomBar;
		
		// The top-bar flag flips only when the bottom bar was showing (values 1 or 3).
		if (curDisplay == 1 || curDisplay == 3)
		{
			if (m_topBarP != null)
			{
				if (m_bShowTopBar)
				{
				}
				
				m_bShowTopBar = !m_bShowTopBar;
			}
		}
	}

	/**
	 * A touch released outside any view toggles the bars; the surface's own touches go through the
	 * gesture listener instead.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(event.getAction()==MotionEvent.ACTION_UP)
		{
			switchBarDisplay(false);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Values of m_PlayerState. INITIALIZED is not assigned in this class.
	 */
	enum AMMF_STATE {
		IDLE, // 0
		INITIALIZED, //1
		PREPARING,
		PREPARED,
		STARTED, 
		PAUSED,
		STOPPED, 
		PLAYCOMPLETED,
	};

	/**
	 * rtsp addresses are opened as they are; any other URI is converted to a file path first.
	 */
	private void openUri(Uri uri) throws IllegalArgumentException,
			IllegalStateException, IOException {
		output("openFileStr openUri" + uri.toString());
		if (uri.toString().startsWith("rtsp://")) {
			openFileStr(uri.toString());
		} else {
			String path = PlayerUtils.uriToFilePath(this, uri);
			output("Convert URI " + uri + " to: " + path);
			openFileStr(path);
		}
	}
	
	/**
	 * Invalid input, or a call while finishing, does nothing. A player created earlier is stopped
	 * before the new URL is set, and createPlayer runs only once. The start itself happens in
	 * showLastTimeProgramDialog, either at once or after the resume choice.
	 */
	private void openFileStr(String str) throws IllegalArgumentException,
			IllegalStateException, IOException {
		mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
		mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LOADING);
		boolean bValid = PlayerUtils.isInputTextValid(str);		
		if (bValid &&!isFinishing()) {
			m_strURL = str;
			long res = -1;
			output("Opening " + m_strURL);
			m_lDuration = 0;
			if (m_cPlayer == null) {
				initPlayer();
				m_isPlayerCreated = false;
			}
			if (m_isPlayerCreated) {
				stopVideo();
			}
			m_cPlayer.setPlayerURL(str);
			if (!m_isPlayerCreated) {
				m_cPlayer.createPlayer();
				m_isPlayerCreated = true;
			}
			
			showLastTimeProgramDialog(mParameter.realUrl);
			output("showOpenURLDlg 12" + res);
			output("showOpenURLDlg 13");

			}
		}
	
	/**
	 * Shows the volume bar, turning any exception into a toast.
	 */
	public void setVolum() {
		try {
			m_volumBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			PlayerUtils.showToast(this, e.getMessage(), false);
		}
	}

    /**
     * Current volume as a percent, 0 to 100; -1 means nothing has been read yet.
     */
    private int mVolume = -1;
	/**
	 * Main-thread handler for code 99, whose obj is a URL. The URL goes back to the caller as
	 * extra "newurl" with result 100, and playback stops. For launches from 98 or 99
	 * MainWebActivity is also started with it, since no caller waits for a result.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case 99:// 回传了url地址
				Intent aintent = new Intent(WasuDetailPlayer.this, MainWebActivity.class);
				aintent.putExtra("newurl", msg.obj.toString());
				WasuDetailPlayer.this.setResult(100, aintent);
				onClickStopButton();
				if(mFromKey==98||mFromKey==99){
					WasuDetailPlayer.this.startActivity(aintent);
					WasuDetailPlayer.this.finish();
				}else{
					WasuDetailPlayer.this.finish();
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	/** 初始化音量 */
	private void initVolume() {
		// The stored percent is applied to the stream: 40 percent of a maximum of 15 gives index
		// 6. If the stored value is -1, the current stream level is used instead, and a silent or
		// vibrate ringer forces the stream to 0.
		mAudioManager = (AudioManager) getBaseContext().getSystemService(
				Context.AUDIO_SERVICE);
		mTotalVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 最大音量
		mVolume = SharedPreferencesUtils.readPlayerVolume(this.getBaseContext(), 40); 
		output("读取记忆音量" + mVolume);
         
		if (mVolume == -1) {
			mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
					* 100 / mTotalVolume;// 当前音量
			/** 设置静音 */
			if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
					|| mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				mVolume = 0;
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			}
		} else {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume
					* (mTotalVolume) / 100, 0);

		}
		m_volumBar.setProgress(mVolume);
	}
	
	/**
	 * 设置是否静音
	 * 
	 * @param mute
	 */
	 public void setMute(boolean mute) {   
	        // Muting passes 0, and setVolume records the previous percent in mLastVolume first, so
	        // muting from 60 and unmuting returns to 60.
	        if(mute){  
	            setVolume(0);   
	        }else{
	            setVolume(mLastVolume);    
	        }    
	    }  
	 /**
	  * Clamps to 0–100 and does nothing when the value equals mVolume. After setting the stream,
	  * the real index is read back, so the bar snaps to a reachable step: 50 percent of 15 sets
	  * index 7, which reads back as 46.
	  */
	 public void setVolume(int aVolume) {
			
			if (aVolume <= 0) {
				aVolume = 0;
			}
			if (aVolume > 100) {
				aVolume = 100;
			}
			if (mVolume != aVolume) {
				AudioManager manager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
				manager.setStreamVolume(AudioManager.STREAM_MUSIC, mTotalVolume * aVolume / 100, 4);
				mLastVolume = mVolume;
				mVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / mTotalVolume;
				mIsMute = mVolume == 0 ? true : false;
				if (aVolume == 0) {
					m_btnMuteL.setBackgroundResource(R.drawable.land_volume_mute);
				} else {
					m_btnMuteL.setBackgroundResource(R.drawable.land_volume);
					mIsMute = false;
				}
				output("setVolume m_volumBar.setProgress"+mVolume);
				m_volumBar.setProgress(mVolume);
			}
		}
	
	private static VOCommonPlayerHDMIImpl m_HDMIStateCheck = null;
	private boolean mIsMute = false;
	
	/**
	 * Turns network changes into playback decisions: pause and prompt on Wi-Fi, and reload the
	 * page on other networks.
	 */
	class Observer extends TANetChangeObserver
	{
		/**
		 * On Wi-Fi, playback stops and a message shows for 3 seconds. On another network, the
		 * detail URL is switched to isWifi=0 and play is marked deferred. The player is then
		 * saved, stopped, destroyed and set to null, so the next open builds a new one through
		 * initPlayer, and the page is reloaded.
		 */
		private void switchNetStatus(TANetWorkUtil.netType status)
		{
			lastNetType=status;
			if (status == TANetWorkUtil.netType.wifi) 
			{
				netState = "Wifi";
			} else if (status == TANetWorkUtil.netType.CMNET) 
			{
				netState = "net";
			} else if (status == TANetWorkUtil.netType.CMWAP) 
			{
				netState = "wap";
			}

			if (netState.equals("Wifi")) {//wifi不播
				
				mHandler.post(new goToLogin(null, null, wifinotplay));
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(mDialog!=null){
							mDialog.dismiss();
							mDialog  = null;
						}
					}
				}, 3000);
				onClickStopButton();
			}else{
				
				if (mDetailUrl.contains("isWifi")) {
					mDetailUrl = mDetailUrl.replace("isWifi=1", "isWifi=0");
				}else{
					mDetailUrl = mDetailUrl.contains("?") ? mDetailUrl+"&isWifi=0" : mDetailUrl+"?isWifi=0";
				}
			isPause = true;
				m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_play);
				m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_play);
				mRefreshHandler.post(new Runnable() {

					@Override
					public void run() {
						if (m_cPlayer != null) {
							saveProgramPostion();
							m_cPlayer.stop();
							m_cPlayer.destroyPlayer();
							m_cPlayer = null;
							m_isPlayerRun = false;
						
							output("m_webview.reload()");
							m_webview.loadUrl(mDetailUrl);
						}

					}
				});
			}
		
		}
		@Override
		public void onConnect(TANetWorkUtil.netType netType) {
				super.onConnect(netType);
	           output("wasudetailplayer onConnect"+netType);
	           if(doChange)
	            {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (TANetworkStateReceiver.netType != lastNetType) {
							switchNetStatus(TANetworkStateReceiver.netType);
						}
						doChange = false;
					}
				});

	            }
		}

		@Override
		public void onDisConnect() {
			super.onDisConnect();
			netState ="";
			saveProgramPostion();
			Toast.makeText(WasuDetailPlayer.this,"连接网络失败", Toast.LENGTH_SHORT).show();
			output("mainactivity onDisConnect");
		}
	}

	/**
	 * Confirms every page alert at once and returns true, so the WebView shows no alert dialog.
	 */
	final class H5WebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			result.confirm();
			return true;
		}
	}
	
	final class H5WebViewClient extends WebViewClient {


		/**
		 * Every navigation is consumed here. URLs containing the fixed partner host string open in
		 * NewWebViewActivity, and tel: links go to the system viewer. All others reload in place
		 * with the profile parameter added and are marked as redirected.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			output("shouldOverrideUrlLoading"+url);
			if (url.contains("mobile.partner.example")) {
				Intent intent = new Intent(WasuDetailPlayer.this,
						NewWebViewActivity.class);
				intent.putExtra("url", url);
				WasuDetailPlayer.this.startActivity(intent);
			} else if (url.startsWith("tel:")) {
				Intent intent = new Intent("android.intent.action.VIEW", Uri
						.parse(url));
				WasuDetailPlayer.this.startActivity(intent);
			} else {
				view.loadUrl(addProfile(url));
				isRedirected = true;
			}
		
		  return true;	
		}
		/**
		 * Tracks the current URL and host for getlogin_url's host check and clears the redirect
		 * mark for the new page.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			super.onPageStarted(view,url,favicon);
			output("onPageStarted"+url);
		    mDetailUrl=url;
			pageHost = url == null ? null : Uri.parse(url).getHost();
			isRedirected = false;
		}
		 /**
		  * Only content pages that were not reached by a redirect get the scripts. They ask the
		  * page for folder and asset names, the user id, the free-play flag (type 2, record only),
		  * the play URL, the asset info and the login URL. Posting to mHandler runs them after
		  * this callback returns.
		  */
		 @Override
        public void onPageFinished(WebView view, String url) {
			 output("onPageFinished"+url);
            super.onPageFinished(view, url);
 
			
            if (url.contains("content")&&!isRedirected) {
				WasuDetailPlayer.this.mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (m_webview != null) {
							String jsScript = "javascript:if(document.getElementById('folderName')){window.demo.getFolderName(document.getElementById('folderName').value);}" +
									"if(document.getElementById('videoAssetName')){window.demo.getVideoAssetName(document.getElementById('videoAssetName').value);}";
							loadUrl(jsScript);
							//登陆结果
							jsScript = "javascript:window.demo.getPhoneNumber(document.getElementById('system_user_id').value);";
							loadUrl(jsScript);
							
							if(login_url==null|| login_url.length()==0){								
								String script = "javascript:getloginurl()";
								loadUrl(script);
							}
							jsScript = "javascript:if(document.getElementById('freePlay')){window.demo.isFreePlay(document.getElementById('freePlay').value, 2);}else{window.demo.isFreePlay('', 2);}";
							loadUrl(jsScript);
							
							String settv= "javascript:geturl()";
							loadUrl(settv);
							String assetinfo= "javascript:getassetinfo()";
							loadUrl(assetinfo);
							String isLogin="javascript:getloginurl()";
							loadUrl(isLogin);
						}
					}
				});
			}
			
        }
        
		/**
		 * Stops the failed load and blanks the view (clearView before API 18), keeps the failing
		 * URL for try_again, then asks error_handler to show the bundled 404 page.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			view.stopLoading();
			if(Build.VERSION.SDK_INT<18){
				view.clearView();
			}else{
				view.loadUrl("about:blank");
			}
			fail_url = failingUrl;
			Message msg = error_handler.obtainMessage();
			msg.what=errorCode;
			error_handler.sendMessage(msg);
		}		
	}
	
    /**
     * Loads the bundled 404 page whatever error code arrives.
     */
    private Handler error_handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg)
    	{
    		if(m_webview != null)
    		{
    			m_webview.loadUrl("file:///android_asset/404.html");
    		}
    	}
    };
	/**
	 * Methods called by page scripts as window.demo. The WebView calls them off the main thread,
	 * so they mostly set fields and post to the handlers for any view work.
	 */
	final class H5JavaScriptInterface {

		/**
		 * Routes a pay URL through code 99, which stops playback and returns the URL to the
		 * caller.
		 */
		@JavascriptInterface
		public void showPayInfo(final String url) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.obj = url;
					msg.what = 99;
					mHandler.sendMessage(msg);
				}
			});
		}
		
		/**
		 * Type 1 with "freePlay" opens the preview at once; any other value asks the page for the
		 * user id. Type 2, sent from onPageFinished, only stores the flag.
		 */
		@JavascriptInterface
		public void isFreePlay(final String freePlay,int type) {
			    mIsFreePlay =freePlay;
				output("isFreePlay = "+freePlay);
				switch (type) {
				case 1:{
					if(freePlay.equals("freePlay"))
					{
						isPause=false;
						mParameter.playUrl = mPlayUrl;
						PlayUrlHelper.parse(mParameter);
						output("freePlay.equals('freePlay')");
						mRefreshHandler.sendEmptyMessage(MSG_HIDE_BIG_PLAY);
						mRefreshHandler.removeMessages(MSG_DELAYED_OPEN);
						mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
					}else{//非试看视频
						m_webview.post(new Runnable() {
							
							@Override
							public void run() {
								String jsScript ="javascript:window.demo.getPhoneNumber(document.getElementById('system_user_id').value);";
								loadUrl(jsScript);
							}
						});
					}
					break;
				}
				case 2:
				{
					mIsFreePlay =freePlay;
				}
				default:
					break;
				}
		}
		/**
		 * A null flag is only logged. The big play image is hidden unless the program is not
		 * ordered and play was deferred. An ordered, non-free program on Wi-Fi stays deferred and
		 * only shows the title; otherwise the URL is parsed and opened in 200 ms, after any
		 * pending open is removed. A logged-in user without an order gets a prompt after 500 ms.
		 */
		@JavascriptInterface
		public void getIsOrder(String isOrdered){
			output("getIsOrder=" + isOrdered + " isPause="+isPause);
			//判断是否已订购
			mIsOrdered =isOrdered;
			if(isOrdered == null)
			{
				output("isOrdered == null");
			}else
			{
				if(!(isOrdered.equals("false") && isPause))
				{
					mRefreshHandler.sendEmptyMessage(MSG_HIDE_BIG_PLAY);
				}	

				if(isOrdered.equals("true")){
					if(!mIsFreePlay.equals("freePlay"))
					{
						output("AAAAAAAAAAAA"+mIsFreePlay);
						if (TANetworkStateReceiver.netType == TANetWorkUtil.netType.wifi) {
							isPause = true;
							mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
							mRefreshHandler.sendEmptyMessage(MSG_SHOW_TITLE);
							output("AAAAAAAAAAAA"+TANetworkStateReceiver.netType.toString());
						}else{
							mParameter.playUrl =mPlayUrl;
							output("getIsOrder if5ax="+mPlayUrl);
							PlayUrlHelper.parse(mParameter);
							isPause=false;
							output("getIsOrder MSG_DELAYED_OPEN isPause false");
							mRefreshHandler.removeMessages(MSG_DELAYED_OPEN);
							mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
						}
					}else{
						mParameter.playUrl =mPlayUrl;
						output("getIsOrder if5ax="+mPlayUrl);
						PlayUrlHelper.parse(mParameter);
						isPause=false;
						output("getIsOrder MSG_DELAYED_OPEN isPause false");
						mRefreshHandler.removeMessages(MSG_DELAYED_OPEN);
						mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
					}
				}else{
					if(mIsLogin){
						String showMsg=getResources().getString(R.string.not_order);
						mHandler.postDelayed(new goToLogin(null, null, showMsg),500);
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if(mDialog!=null){
									mDialog.dismiss();
									mDialog=null;
								}
							}
						}, 3000);
						if (m_PlayerState == AMMF_STATE.STARTED) {
							mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
						}
					}
				}
			}

		}
		@JavascriptInterface
		public void showSource(String html)
		{
			output("HTML" + html);
		}
		/**
		 * Stores the URL and title and then asks the page for its order flag. The answer comes
		 * back through getIsOrder, which schedules the open.
		 */
		@JavascriptInterface
		public void getfirstplayurl(String name,String jishu, String urlString) {
			output("getfirstplayurl1"+name+jishu+urlString);
			mPlayUrl = urlString;
			mTitleName=name;
			mRefreshHandler.sendEmptyMessage(MSG_SHOW_TITLE);
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					String jsScript = "javascript:window.demo.getIsOrder(document.getElementById('isOrder').value)";
						loadUrl(jsScript);
				}
			});
		}

		/**
		 * Reloads the last failed URL, but only if one was recorded.
		 */
		@JavascriptInterface
		public void try_again() {
			output("try_again");
			if(fail_url!=null && fail_url.length() > 0){
				mRefreshHandler.post(new Runnable() {
					@Override
					public void run() {
						output("loadurl try again");
						m_webview.loadUrl(fail_url);
					}
				});
			}
			
		}

		/**
		 * The login URL is accepted only while the current page's host equals the original detail
		 * host, ignoring case. With no detail host, every value is rejected.
		 */
		@JavascriptInterface
		public void getlogin_url(String loginurl)
		{
			output("loginurl"+loginurl);
			if (detailHost == null || !detailHost.equalsIgnoreCase(pageHost)) {
				return;
			}
			login_url =loginurl;
			
		}
		/**
		 * A non-empty region triggers a request for the user id, which comes back through
		 * getPhoneNumber.
		 */
		@JavascriptInterface
		public void getRegion(String region)
		{
			output("getRegion"+region);
			if(region != null && region.length() > 0)
			{
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						//	获取是否登入播放
						String jsScript = "javascript:window.demo.getPhoneNumber(document.getElementById('system_user_id').value);";
						loadUrl(jsScript);
					}
				});
			}
		}
		
		/**
		 * An empty or null id, or one containing "RD", counts as logged out and shows the login
		 * prompt. Logged-in users on Wi-Fi get the Wi-Fi message instead. Prompts appear after 500
		 * ms and close after 5 seconds.
		 */
		@JavascriptInterface
		public void getPhoneNumber(final String phoneNumber)
		{
			output("getPhoneNumber"+phoneNumber);
					if(phoneNumber==null||phoneNumber.length()==0 ||phoneNumber.contains("RD"))
					{// 未登入，显示登入对话框
						mIsLogin = false;
						mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
						String showMsg=getResources().getString(R.string.not_login);
						if(TANetworkStateReceiver.netType == TANetWorkUtil.netType.wifi){
							showMsg = wifinotplay;
						}
						mHandler.postDelayed(new goToLogin(null, null, showMsg),500);
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if(mDialog!=null){
									mDialog.dismiss();
									mDialog=null;
								}
							}
						}, 5000);
					}else{
						mIsLogin = true;
						if(TANetworkStateReceiver.netType == TANetWorkUtil.netType.wifi){
							String showMsg = wifinotplay;
							mHandler.postDelayed(new goToLogin(null, null, showMsg),500);
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									if(mDialog!=null){
										mDialog.dismiss();
										mDialog=null;
									}
								}
							}, 5000);
						}
					}
		
		}

		/**
		 * Stores the asset fields used by favourites and play records. Type "38" shows only the
		 * lock button; other types look up the favourite state. assetType must not be null, since
		 * equals is called on it.
		 */
		@JavascriptInterface
		public void getDetailInfo(final String assetId, final String imgUrl,final String programId,String programNum,String assetType) {
			output("assetId" + assetId + "#imgUrl" + imgUrl + "#programId"
					+ programId+"#programNum"+programNum+"#assetType"+assetType);

			mAssetId = assetId;
			mAssetImg = imgUrl;
			mFenjiId = programId;
			mAssetFenji = programNum;
			mAssetType = assetType;
			if(mAssetType.equals("38")){
				mRefreshHandler.sendEmptyMessage(MSG_WITHOUT_FAVOR);
			}else{
				mRefreshHandler.sendEmptyMessage(MSG_WITH_FAVOR);
			}
		}
		
		@JavascriptInterface
		public void getVideoAssetName(String videoAssetName) {
		      mvideoAssetName = videoAssetName;
		      output("getVideoAssetName----->"+mvideoAssetName);
		}
		
		@JavascriptInterface
		public void getFolderName(String folderName) {
		      mfolderName = folderName;
		      output("getFolderName----->"+mfolderName);
		}
		
	}

	/**
	 * Stream index at the start of a volume swipe; -1 means not yet captured for this gesture.
	 * endGesture resets it, and mBrightness works the same way.
	 */
	int mGestureVolume = -1;
	private float mBrightness = -1f;
	/**
	 * Counts horizontal seek steps in the current gesture; endGesture seeks only when it is above
	 * 0.
	 */
	private int seektime = 0 ;
	private class PlayerGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		/**
		 * A tap on the video toggles the bars.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			switchBarDisplay(false);
			return super.onSingleTapUp(e);
		}
		/**
		 * Vertical drags of more than 30 px starting in the right fifth change the volume, and
		 * those starting in the left fifth change brightness. The amount is the upward distance
		 * over the video height: in portrait with an unknown size, width 1080 gives height 607, so
		 * 303 px is 0.5. Horizontal drags seek only while playing on-demand content outside
		 * buffering.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			float mOldX = e1.getRawX();
			float mOldY = e1.getRawY();
			int y = (int) e2.getRawY();
			int x = (int) e2.getRawX();
			
			Display disp = getWindowManager().getDefaultDisplay();
	        DisplayMetrics dm = WasuDetailPlayer.this.getResources().getDisplayMetrics();
	        int windowWidth = dm.widthPixels;
	        int windowHeight = dm.heightPixels;			
			
			if(m_iCurOrientation == Configuration.ORIENTATION_PORTRAIT){
				if(m_nVideoWidth>0&&m_nVideoHeight>0){
					windowHeight = m_nVideoHeight*windowWidth/m_nVideoWidth;
				}else{
					windowHeight = windowWidth*9/16;
				}
			}
			float ee = mOldY-y;
			output("windowWidth"+windowWidth+"windowHeight"+windowHeight+"disp.getHeight()"+disp.getHeight()+"mOldY - y"+ee+"mOldY"+mOldY+"y"+y);
			if (mOldX > windowWidth*4.0 / 5 && (Math.abs(mOldY-y)>30)) {// 右边滑动
				onVolumeSlide((float) (mOldY - y)/(windowHeight));
			} else if (mOldX < windowWidth/5.0 && (Math.abs(mOldY-y)>30)) {// 左边滑动
				onBrightnessSlide((float) (mOldY - y)/ (windowHeight));
			}

			if (m_PlayerState == AMMF_STATE.STARTED && !mParameter.isLive && isGestureSeek)
			{				
				if((Math.abs(x - mOldX) > Math.abs(y -mOldY)) && (Math.abs(x - mOldX) > 50.0))
				{					
					m_nCurrentTime= m_cPlayer.getCurrentPosition();
	                m_nMaxTime= m_cPlayer.getRightPosition();
	                m_nMinTime= m_cPlayer.getLeftPosition();
	                
	                long nDuration = m_nMaxTime - m_nMinTime;
	                long nPos = m_nCurrentTime - m_nMinTime;
	                
	                if(nDuration > 0)
					{
	                	int progress=(int) (100 * nPos / nDuration);
						m_seekBarP.setProgress(progress);
						m_seekBarL.setProgress(progress);
	                	
					}
	                // The seek offset is dx / width × duration, clamped to [0, duration]. Dragging
	                // 540 of 1080 px over a 600000 span from position 100000 previews 400000; the
	                // seek itself waits for endGesture.
	                long seek_temp = ((int)((float)(x - mOldX) / (float)windowWidth * nDuration));
	                seekvalue = nPos+seek_temp;	                
	                seekvalue=(seekvalue>nDuration?nDuration:seekvalue);
	                seekvalue=(seekvalue<0?0:seekvalue);
	                if(seek_temp>0){
	                	m_imgvLogo.setImageResource(R.drawable.play_gesture_forward);
	                }else{
	                	m_imgvLogo.setImageResource(R.drawable.play_gesture_rewind);
	                }
	                m_llLogo.setVisibility(View.VISIBLE);
	                String playDuration=m_tvDurationL.getText().toString();
	                String playCurrent=TimeUtils.formatDurationLong(seekvalue);
	                m_tvPlaySeekProgress.setText(playCurrent+"/"+playDuration);
	                if (nDuration > 0)
					{
						int progress=(int) (100 * nPos / nDuration);
						m_seekBarP.setProgress(progress);
						m_seekBarL.setProgress(progress);
					}
	                m_tvCurrentTimeL.setText(playCurrent);
	                seektime++;		
				}
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
    /**
     * Shows the shared prompt dialog, sized 300×120 dp. Nothing is built while mDialog already
     * exists.
     */
    class goToLogin implements Runnable
    {
    	String confirmString = null;
    	String cancelString =null;
    	String showMsg = null;
    	public goToLogin(String confirmString,String cancelString,String showMsg)
    	{
    		this.confirmString = confirmString;
    		this.cancelString = cancelString;
    		this.showMsg = showMsg;
    	}
		/**
		 * The confirm button forwards a known login URL through code 99, and cancel clears
		 * mDialog. The dialog cannot be cancelled by back, and it is shown only while the activity
		 * is not finishing.
		 */
		@Override
		public void run() {
			if(mDialog==null){
			   CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						WasuDetailPlayer.this);
				customBuilder
						.setTitle("提示")
						.setMessage(showMsg)
						.setNegativeButton(cancelString,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										mDialog = null;
									}
								})
						.setPositiveButton(confirmString,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if(login_url!=null&&login_url.length()>0)
										{
											output("login_url"+login_url);
											Message msg = new Message();
											msg.obj = login_url;
											msg.what = 99;
											mHandler.sendMessage(msg);
										}
										dialog.dismiss();
									}
								});
				mDialog = customBuilder.createCustomDialog(0);
				mDialog.setCancelable(false);
				if(!WasuDetailPlayer.this.isFinishing()){
					mDialog.show();
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int width = dm.widthPixels;
					int height = dm.heightPixels;
					WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
					params.width =DrawableUtil.dip2px(context, 300.0f);
					params.height = DrawableUtil.dip2px(context, 120.0f);
					params.x=0;
					params.y=0;
					mDialog.getWindow().setAttributes(params);
				}
			}
		}
		
    }
	/**
	 * 改变手机屏幕亮度值
	 */
	private void onBrightnessSlide(float percent)
	{
		// The starting brightness is captured once per gesture; a window value of zero or less,
		// which means the system default, starts from 0.5. The result is clamped to 0.01–1, so 0.5
		// plus 0.3 shows "80%".
		if (mBrightness < 0)
		{
			mBrightness = getWindow().getAttributes().screenBrightness;
			if (mBrightness <= 0)
			{
				mBrightness = 0.5f;
			}
			if (mBrightness < 0.01f) mBrightness = 0.01f;
			
			m_imgvLogo.setImageResource(R.drawable.video_brightness_bg);
			m_llLogo.setVisibility(View.VISIBLE);
		}
		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		lpa.screenBrightness = mBrightness + percent;
		if (lpa.screenBrightness > 1.0f)
		{
			lpa.screenBrightness = 1.0f;
		}
		else if (lpa.screenBrightness < 0.01f)
		{
			lpa.screenBrightness = 0.01f;
		}

		getWindow().setAttributes(lpa);
		
		Log.d(TAG,"mBrightness"+mBrightness);
		int index = (int)(lpa.screenBrightness*100);
		m_tvPlaySeekProgress.setText(index + "%");
	}
	/**
	 * 滑动改变声音大小
	 */
	private void onVolumeSlide(float percent)
	{
		// The new index is the captured index plus maximum × percent, clamped to 0–maximum: index
		// 6 of 15 plus 0.4 gives 12, shown as 80%. setVolume then syncs the bar and mute icon, and
		// setting the stream again there computes the same index.
		if (mGestureVolume == -1)
		{
			mGestureVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mGestureVolume < 0) mGestureVolume = 0;
			
			m_imgvLogo.setImageResource(R.drawable.video_volumn_bg);
			m_llLogo.setVisibility(View.VISIBLE);
		}
		
		int index = (int) (mTotalVolume * percent) + mGestureVolume;
		if (index > mTotalVolume)
		{
			index = mTotalVolume;
		}
		else if (index < 0) index = 0;
		
		output("percent"+percent+"mTotalVolume"+mTotalVolume+"mGestureVolume"+mGestureVolume+"index"+index);
		// 变更声音
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 4);
		int volume_progress = index * 100 / mTotalVolume;
		Log.d(TAG,"volume_progress"+volume_progress);
		m_tvPlaySeekProgress.setText(volume_progress+ "%");
	    setVolume(volume_progress);
		
	}
	/**
	 * Target of a swipe seek, relative to min, in the range [0, duration].
	 */
	private long seekvalue = 0;
	/**
	 * Clears the per-gesture captures, then commits a swipe seek as seekvalue / duration using the
	 * positions read during the scroll. The overlay hides 500 ms later; removing the pending
	 * message first restarts that delay.
	 */
	private void endGesture() {
		mGestureVolume = -1;
		mBrightness = -1f;
		WasuLog.e(TAG,"endGesture");
            if(seektime>0){
			long nDuration = m_nMaxTime - m_nMinTime;
            float seekpoint = (float)seekvalue / nDuration;
			m_cPlayer.seekTo(seekpoint);
            }
            seektime=0;
		// hide loading
		mDismissHandler.removeMessages(0);
		mDismissHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	
	/**
	 * Hides the gesture overlay when endGesture's delayed message arrives.
	 */
	private Handler mDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	m_llLogo.setVisibility(View.GONE);
        }
	};

	/**
	 * Reads from the "guide" preferences; 0, also the default, means the guide has not been
	 * dismissed.
	 */
	private int getShareValue(Context context, String key)
	{
		SharedPreferences sp = context.getSharedPreferences("guide", Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}

	/**
	 * Writes synchronously with commit and returns its result; a null key writes nothing.
	 */
	private boolean putShareValue(Context context, String key, int value)
	{
		if (key == null)
			return false;
		SharedPreferences sharePrefer = getSharedPreferences("guide", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePrefer.edit();
		editor.putInt(key, value);
		return editor.commit();
	}
	
	/**
	 * Asset parameters shared with PlayUrlHelper. The constants are parameter key names; realUrl
	 * is the key for resume records, and isLive chooses between progress display and tick
	 * counting.
	 */
	public static class Params
	{
		/**
		 * 节目地址
		 */
		public static final String PARA_PLAY_URL = "playUrl";

        public static final String PARA_WASU_RECORD="record";
        
        public static final String PARA_WASU_CLOSE_ON_FINISH="closeOnFinish";
        /**
         * 节目名称
         */
        public static final String PARA_PLAY_TITLE = "playTitle";
        public static final String PARA_SHANGHAI_VIEW = "parseSHView";
        /**
         * 节目url类型
         */
        public static final String PARA_LINK_TYPE = "linkType";

        public static final String PARA_PLAY_URL_LOCATION = "playUrlLocation";
        /**
         * 是否全屏播放
         */
        public static final String PARA_FULLSCREEN = "fullScreen";
        public static final String PARA_DEBUGABLE = "debugable";
        public static final String PARA_FORCE_NO_PROXY = "proxy";
        public static final String PARA_COMMIT_URL = "commitUrl";
        public static final String PARA_LOG_FILE_PATH = "logFilePath";
        public static final String PARA_PRINT_LOG_TO_FILE = "printLogToFile";
        /**
         * 语言
         */
        public static final String PARA_LANGUAGE = "language";
        /**
         * 中文
         */
        public static final String LANGUAGE_CN = "_cn";
        /**
         * 英文
         */
        public static final String LANGUAGE_EN = "_en";
        
        public static String msisdn = "13800000000";

        /**
         * 单片的永久连接地址
         */
        public String realUrl;

        /**
         * 播放地址
         */
        public String playUrl;

        public String playTitle;

        public boolean isLive = false;
        
        public String billID = null;
		
		public String served_msisdn = null;
		public String reserved = null;
		
		public int programID;
		public int channelID;
		boolean debug;
		public int netType = 0;
		
		public String commitUrl;
		
		public String player_title;
		
		public String language;
		
		public boolean tmbrd = false;
		public String tmbversion = "00";
		
		public boolean closeOnFinish = true;
		public String linkType=null;
		public String logFilePath;
		public boolean couldUseProxy=true;
		public boolean openWasuRecord;
		boolean fullScreen = true;
		boolean isLocation = false;
		
		boolean printLogToFile;
		
		boolean isShangHai = false;

		public int type = 0;
		
		public boolean isDebug =true;

	}
	
	
	
	/**
	 * Last tag reported by the device listener.
	 */
	private int mCurStatus = 0;
    DeviceManager			mDeviceMgr = null;
    private tvPopupMenu 	mRemoteMenu = null;//选择远程设备
    /** 展现设备连接列表 
     * @param context
     * 
     * */
    void showRemoteMenu(Context context) {
    	// 先判断wifi状态
		if (!TvHelperManager.getInstance().getWifiManager(context).isWifiConnected()) {
			// Without Wi-Fi only status 0 is recorded and no menu opens. Otherwise the menu lists
			// each device under its index, marks the stale device with the remote label, and ends
			// with the scan entry.
			mScanTVStatusChangeObserver.onStateChanged(0, null);
		}
		else {
			closeCurrentMenu();
			
			mRemoteMenu = new tvPopupMenu(context);
			mRemoteMenu.addCaption(-1,context.getString(R.string.menu_select_connection));
	        for(int i=0; i<TvHelperManager.getInstance().getUpnpConnection().getDeviceCount(); i++)
	        {
	            DeviceItem dev = TvHelperManager.getInstance().getUpnpConnection().getDevice(i);
	            String strDeviceName   = dev.toString();
	            
	            if(TvHelperManager.getInstance().getUpnpConnection().getStaleDevice() == dev)
	            	mRemoteMenu.addItem(i,strDeviceName,context.getString(R.string.menu_remote),false,true,false);
	            else
	            	mRemoteMenu.addItem(i,strDeviceName);
	        }
	        mRemoteMenu.addItem(MENUID_SCANTVDEVICE,context.getString(R.string.tvhelpmain_scan_title));
	        mRemoteMenu.setOnMenuItemClickListener(connection_menuitemClick);
	        
	        mRemoteMenu.showAnchored(getWindow().findViewById(android.R.id.content));
		}
        return ;
    }
    
    /** 关闭连接列表 
     * 
     * */
   void closeCurrentMenu()
    {
        // Dismisses the device menu only when it exists and is showing.
        if( mRemoteMenu!=null && mRemoteMenu.isShowing() )
        {
        	mRemoteMenu.dismiss();
        }
    }
   
	/**
	 * 点击连接列表响应函数
	 */
	tvPopupMenu.MenuItemClickListener connection_menuitemClick = new tvPopupMenu.MenuItemClickListener() {
		// The scan entry starts discovery with a spinner. A device entry stops local playback,
		// sends the URL to that device, and opens DlnaPlay with the launch extras plus DeviceID,
		// playUrl and title before finishing. getExtras must be non-null for that step.
		@Override
		public boolean onMenuItemSelected(tvPopupMenu.MenuItem item) {
			if (null != item) {
				if (item.itemId == MENUID_SCANTVDEVICE) {// scan device
					mRemoteMenu.setScanning(true);
					mDeviceMgr.start();
				} else {
					stopPlayback();		
					DisplayUtils.setKeepScreenOn(WasuDetailPlayer.this,false);	
					if (m_lLoadType == 1)
					{
						output("Intent Click stop out");
						WasuDetailPlayer.this.finish();
					}
					playDlna(item.itemId);
					Intent intent = new Intent(WasuDetailPlayer.this,DlnaPlay.class);
				    Bundle bundle = getIntent().getExtras();
				    bundle.putInt("DeviceID", item.itemId);
				    bundle.putString("playUrl", mPlayUrl);
				    bundle.putString("title", mTitleName);
				    intent.putExtras(bundle);

					startActivity(intent);
					WasuDetailPlayer.this.finish();
					
					
				}
			}
			return false;
		}
	};
	
	/**
	 * Tag 3 stops the scan spinner, and tags 4, 10 and 11 rebuild the open menu from the current
	 * device list. Other tags are only recorded.
	 */
	DeviceManager.DeviceEventListener mScanTVStatusChangeObserver = new DeviceManager.DeviceEventListener() {
		@Override
		public void onStateChanged(int nTag, Object obj) {
			mCurStatus = nTag;
			switch (nTag) {
			case 3:
				if (null != mRemoteMenu) {
					mRemoteMenu.setScanning(false);
				}
				break;
			case 4:
			case 10:
			case 11:
				if (null != mRemoteMenu) {
					mRemoteMenu.clearItems();
					mRemoteMenu.addCaption(-1,getString(R.string.menu_select_connection));
			        for(int i=0; i<TvHelperManager.getInstance().getUpnpConnection().getDeviceCount(); i++)
			        {
			            DeviceItem dev = TvHelperManager.getInstance().getUpnpConnection().getDevice(i);
			            String strDeviceName   = dev.toString();
			            
			            if(TvHelperManager.getInstance().getUpnpConnection().getStaleDevice() == dev)
			            	mRemoteMenu.addItem(i,strDeviceName,getString(R.string.menu_remote),false,true,false);
			            else
			            	mRemoteMenu.addItem(i,strDeviceName);
			        }
			        mRemoteMenu.addItem(MENUID_SCANTVDEVICE, getString(R.string.tvhelpmain_scan_title));
					mRemoteMenu.refresh();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Selects the device by its menu index and wraps the play URL in a DIDL video item whose id is
	 * the title and whose parent id is "1".
	 */
	public void playDlna(int TVPos) {
		DeviceItem tvItem = TvHelperManager.getInstance().getUpnpConnection().getDevice(TVPos);
		TvHelperManager.getInstance().getUpnpConnection().setCurrentDevice(tvItem);
		TVProjectionPlayer.getInstance().setCallBack(this);
		VideoItem item = new VideoItem();
		item.setTitle(mTitleName);
		item.setId(mTitleName);
		item.setParentID("1");
		Res res = new Res();
		String tvURI=mPlayUrl;
		res.setValue(tvURI);
		ProtocolInfo protocolInfo = new ProtocolInfo(new MimeType());
		res.setProtocolInfo(protocolInfo);
		item.addResource(res);
		setTVVideoURI(item);
	

	}

	/**
	 * If the DIDL metadata cannot be generated, it returns false without touching projection
	 * state. Otherwise TV mode is switched on, and the callback stays registered only when the URI
	 * is accepted; on refusal both are reverted.
	 */
	public boolean setTVVideoURI(VideoItem videoItem) {
		String tvUri = videoItem.getFirstResource().getValue();
		output("tvUri = "+tvUri);
		DIDLContent didl = new DIDLContent();
		didl.addItem(videoItem);
		String metaData = "";
		try {
			metaData = new DIDLParser().generate(didl);
		} catch (Exception ex) {
			Log.e(TvHelperManager.LOG_TAG, "video get DIDLContent failed:" + ex.toString());
			ex.printStackTrace();
			return false;
		}

		boolean bret = false;
		TVProjectionPlayer.getInstance().setTVMode(true);

		if (TVProjectionPlayer.getInstance().setMultimediaURI(tvUri, metaData, 0)) {
			bret = true;
			TVProjectionPlayer.getInstance().setCallBack(this);
		} else {
			TVProjectionPlayer.getInstance().setTVMode(false);
			TVProjectionPlayer.getInstance().setCallBack(null);
		}

		return bret;
	}

	/**
	 * A successful action 0, logged as the set-URI action, triggers play on the device, and action
	 * 1 is only logged. The result of play therefore arrives here as action 1.
	 */
	@Override
	public void actionResult(int ActionType, boolean bSuccess, String errMsg, Object data) 
	{
		String strTipMsg = null;
		boolean bShowFeedback = false;
		switch (ActionType)
		{
			case 0:
				if (!bSuccess)
					Log.e(TvHelperManager.LOG_TAG, "SET_MULTIMEDIAURI_ACTION failed :" + errMsg);
				else {
					Log.d(TvHelperManager.LOG_TAG, "SET_MULTIMEDIAURI_ACTION success");
					TVProjectionPlayer.getInstance().play();
				}
				break;
			case 1:
				if (!bSuccess)
					Log.e(TvHelperManager.LOG_TAG, "PLAY_ACTION failed :" + errMsg);
				else {
					Log.d(TvHelperManager.LOG_TAG, "PLAY_ACTION success ");
				}
				break;
			default:
				break;
		}
	
		
		if (bShowFeedback)
		{
			TvHelperManager.getInstance().showToast(strTipMsg, this);
		}
	
	}
	
	/**
	 * Slot index of the current program's resume record; -1 means it has none yet.
	 */
	private int mCurPorgramRecordpos = -1;
	private int history_pause_total = 0;
	/**
	 * Saved position as a fraction of the right position, from 0 to 1; OPEN_FINISHED seeks to it.
	 */
	private float mCurProgramPausePos = 0;
	/**
	 * Loads any saved fraction for the URL. Above 0, the user chooses to resume (OK keeps the
	 * fraction) or restart (Cancel zeroes it first); both start the player directly if it is not
	 * already running. The key listener swallows every key, back included, so a button must be
	 * chosen. With no saved fraction it starts at once and enters PREPARING.
	 */
	private void showLastTimeProgramDialog(String _url) {
		isPause=false;
		getPosition(_url);
		output("showLastTimeProgramDialog="+_url+"  pos="+mCurProgramPausePos);
		if (mCurProgramPausePos > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			builder.setMessage(getString(R.string.play_from_breakpoint));
			builder.setPositiveButton(
					getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							WasuDetailPlayer.this.setResult(Activity.RESULT_OK);
							m_PlayerState = AMMF_STATE.STARTED;
							if (m_cPlayer != null && !m_isPlayerRun)
							{
								m_cPlayer.setPlayView(m_surfaceView);
								VO_OSMP_RETURN_CODE ret = m_cPlayer.start();
								m_isPlayerRun = true;
								m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_pause);
								m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_pause);
								mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_PLAY_LINKING, 500);
							}
						}
					});
			
			builder.setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mCurProgramPausePos = 0;
							m_PlayerState = AMMF_STATE.STARTED;
							if (m_cPlayer != null && !m_isPlayerRun)
							{
								m_cPlayer.setPlayView(m_surfaceView);
								VO_OSMP_RETURN_CODE ret = m_cPlayer.start();
								m_isPlayerRun = true;
								m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.selector_port_pause);
								m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.selector_port_pause);
								mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_PLAY_LINKING, 500);
							}
						}
					});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
					return true;
				}
			});

			if(mLastTimeProgramDialog==null||!mLastTimeProgramDialog.isShowing()){
				mLastTimeProgramDialog=builder.show();
			}

		} else {
			mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_PLAY_LINKING, 500);
			playerStart();
			m_PlayerState = AMMF_STATE.PREPARING;

			m_tvCurrentTimeL.setText(TimeUtils.formatDurationLong(0));
			m_tvCurrentTimeP.setText(TimeUtils.formatDurationLong(0));
			m_tvDurationL.setText(TimeUtils.formatDurationLong(0));
			m_tvDurationP.setText(TimeUtils.formatDurationLong(0));
			m_lDuration = 0;
		}
	}
	/**
	 * The fraction is current / right position: 150000 of 600000 stores "0.25#<realUrl>". The
	 * first save picks a slot, the next new index while fewer than 21 exist, otherwise slot 0, and
	 * writes the count. A fraction of 0 writes nothing. Exceptions are logged.
	 */
	private void saveProgramPostion() {
		try {
			Logger.logError("saveProgramPostion:");
			if (m_cPlayer != null && !mParameter.isLive) {
				float max = m_cPlayer.getRightPosition();
				float curr = m_cPlayer.getCurrentPosition();
				mCurProgramPausePos = curr / max;
				output("saveProgramPostion1:"+mCurProgramPausePos+"# maxtime"+max+"# a"+curr);
				if (mCurProgramPausePos > 0) {
					if (mCurPorgramRecordpos < 0) // 第一次生成进度记录
					{
						if (history_pause_total >= MAX_HISTORY_PAUSE)
							mCurPorgramRecordpos = 0;
						else
							mCurPorgramRecordpos = history_pause_total++;
					}
					commitRecordData(PROGRAM_FLAG + mCurPorgramRecordpos,
							(mCurProgramPausePos + BREAK_SIGN + mParameter.realUrl));// 以#隔开url
					commitRecordData(HISTORY_PAUSE_TOTAL, history_pause_total);

					// 修改播放记录中的播放进度
					updatePlayRecordProgressByAssetId(mFenjiId,null);

				}
			}
		} catch (Exception ex) {
			Logger.logError("closePlayer:" + ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Same slot handling as saveProgramPostion, but stores the given position as is and leaves the
	 * play record alone.
	 */
	private void saveProgramPostionWhenError(int errorPosition) {
		try {
			if (m_cPlayer != null && !mParameter.isLive) {
				mCurProgramPausePos = errorPosition;
				if (mCurProgramPausePos > 0) {
					if (mCurPorgramRecordpos < 0) // 第一次生成进度记录
					{
						if (history_pause_total >= MAX_HISTORY_PAUSE)
							mCurPorgramRecordpos = 0;
						else
							mCurPorgramRecordpos = history_pause_total++;
					}
					commitRecordData(PROGRAM_FLAG + mCurPorgramRecordpos,
							(mCurProgramPausePos + BREAK_SIGN + mParameter.realUrl));// 以#隔开url
					commitRecordData(HISTORY_PAUSE_TOTAL, history_pause_total);
				}
			}
		} catch (Exception ex) {
			Logger.logError("closePlayer:" + ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * The query is removed from both URLs before comparing, so records for the same address with
	 * different parameters match. Slots are scanned from 0, and records without '#' are skipped.
	 * The first match sets the fraction; a fraction of 0 is a placeholder and does not claim the
	 * slot.
	 */
	private void getPosition(String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		int total = getProgramCount(this,HISTORY_PAUSE_TOTAL);
		this.history_pause_total = total;
		mCurProgramPausePos = 0;
		mCurPorgramRecordpos = -1;
		if (total > 0)
		{
            int paramPos = url.indexOf("?");
            if(paramPos!=-1){
            	url= url.substring(0,paramPos);
            }
			for (int i = 0; i < total; i++) {
				String program = getProgramRecordInfo(this, i);
				int breakPos = program.indexOf(BREAK_SIGN);
				if(breakPos<0)
				{
					Logger.logError("error record info : "+program);
					continue;
				}
				String recordUrl = program.substring(breakPos+1);
				int recordParamPos = recordUrl.indexOf("?");
				if(recordParamPos!=-1){
					recordUrl = recordUrl.substring(0,recordParamPos);
				}
				if(recordUrl.equals(url))
				{
					mCurProgramPausePos=Float.parseFloat(program.substring(0,breakPos));
					if(mCurProgramPausePos>0)
					{//0作为占位符
						mCurPorgramRecordpos=i;
					}
					return;
				}
				
			}
		}
	}
	
	/**
	 * A missing slot yields a default without '#', which getPosition skips.
	 */
	public String getProgramRecordInfo(Context context,int programid)
    {
        SharedPreferences sp = context.getSharedPreferences(PAUSE_CACHE,Context.MODE_PRIVATE);
        return sp.getString(PROGRAM_FLAG+programid, "No data record");
    }
	/**
	 * Reads an int from the resume preferences, 0 when absent.
	 */
	private int getProgramCount(Context context,String key) {
        SharedPreferences sp = context.getSharedPreferences(PAUSE_CACHE,Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }
	/**
	 * Writes only String and Integer values; a resume record reaches here as a String because the
	 * fraction is joined with '#'. Other types add nothing but still commit. Null key or value
	 * returns false.
	 */
	private boolean commitRecordData(String key, Object obj) {
		output("commitRecordData:"+key+" data="+obj);
		if (key == null || obj == null)
			return false;
		SharedPreferences sharePrefer = getSharedPreferences(PAUSE_CACHE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePrefer.edit();
		if (obj instanceof String)
			editor.putString(key, (String) obj);
		else if (obj instanceof Integer)
			editor.putInt(key, (Integer) obj);
		return editor.commit();
	}
	/**
	 * Removes one slot but keeps the count, so getPosition then meets the default string and skips
	 * that index.
	 */
	public boolean removePausePos(Context context,int programid) {
        SharedPreferences sharePrefer = context.getSharedPreferences(PAUSE_CACHE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePrefer.edit();
        editor.remove(PROGRAM_FLAG+programid);
        return editor.commit();
    }

	/** 从页面中提取view链接作为播放地址 */
	private String getPlayUrl_SH(String url)
	{
		// Performs a blocking GET through jsoup with a 60-second timeout, so it must run off the
		// main thread, as PlayUrlTask does. It returns the href of the anchors whose text contains
		// "view"; an empty result, one containing "invalid", or any exception gives null.
		if (url == null)
		{
			return null;
		}
		WasuLog.i(TAG, "提取view的地址");
		HttpConnection con = (HttpConnection) Jsoup.connect(url)
				.userAgent("Mozilla/5.0 (Linux; U; Android 2.3.5; zh-cn; SONIC Build/HuaweiU8660) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1")
				.timeout(60000).method(Connection.Method.GET);
		try
		{
			HttpConnection.Response res = (HttpConnection.Response) con.execute();
			Document doc = res.parse();
			WasuLog.i(TAG, "提取view的页面=" + doc);
			Elements es = Selector.select("a:contains(view)", doc);
			String play_url = es.attr("href");
			WasuLog.i(TAG, es.attr("href"));
			if (play_url != null && !play_url.equals("") && !play_url.contains("invalid"))
			{
				WasuLog.i(TAG, "提取view的地址=" + play_url);
				return play_url;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fetches the view link in the background. On a non-empty result it replaces the play URL and
	 * re-parses the parameters, and opens in 200 ms only when the order status is "true". The
	 * one-argument constructor keeps "1", so it only updates the URL.
	 */
	class PlayUrlTask extends AsyncTask<Integer, Integer, String>
	{
		String before_play_url = null;
		String isorder ="1";

		public PlayUrlTask(String play_url)
		{
			before_play_url = play_url;
		}

		public PlayUrlTask(String play_url, String orderStatus)
		{
			before_play_url = play_url;
			isorder = orderStatus;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			output("Post newUrl:" + result);
			if (result != null && result.length() > 0)
			{
				output("shanghai parseurl=" + result);
				mPlayUrl = result;
				mParameter.playUrl = result;
				PlayUrlHelper.parse(mParameter);
				
				if (isorder.equals("true"))
				{
					isPause = false;
					output("getIsOrder isorder == true isPause=="+isPause);
					output("getIsOrder MSG_DELAYED_OPEN");
					mRefreshHandler.removeMessages(MSG_DELAYED_OPEN);
					mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
				}
			}

		}

		@Override
		protected String doInBackground(Integer... params)
		{
			return getPlayUrl_SH(before_play_url);
		}
	}
    
    /**
     * Reuses one static toast, so a new message replaces the text already shown instead of
     * queueing behind it.
     */
    public static class MessageDialog {
    	static Toast toast;
    	public static void showMessage(int msg,Context context)
    	{
    		if(toast==null)
    		{
        		toast=Toast.makeText(context, msg, Toast.LENGTH_SHORT);
    		}
    		else{
    			toast.setText(msg);
    		}
    		toast.show();
    	}
    	public static void showMessage(String msg,Context context)
    	{
    		if(toast==null)
    		{
        		toast=Toast.makeText(context, msg, Toast.LENGTH_SHORT);
    		}
    		else{
    			toast.setText(msg);
    		}
    		toast.show();
    	}
    }
	/**
	 * Appends the profile with '?' or '&' unless its value already appears anywhere in the URL:
	 * "/detail?id=5" becomes "/detail?id=5&profile=ahClientH5_cj".
	 */
	public String addProfile(String before){
		int index=before.indexOf(PROFILE);
		if(index==-1){
			if(before.contains("?")){
	    		before+="&profile="+PROFILE;
	    	}else{
	    		before+="?profile="+PROFILE;
	    	}
		}
    	return before;
    }
	/**
	 * Swaps an existing profile value for the WAP one, then appends the WAP profile if it is still
	 * absent.
	 */
	public String addWAPProfile(String before){
		before=before.replace("profile="+PROFILE, "profile="+WAP_PROFILE);
		int index=before.indexOf(WAP_PROFILE);
		if(index==-1){
			if(before.contains("?")){
				before+="&profile="+WAP_PROFILE;
	    	}else{
	    		before+="?profile="+WAP_PROFILE;
	    	}
		}
    	return before;
	} 

}
