/*
 * Plays one video stream inside a fragment: it creates an IVideoView in code, places it in the
 * player container and drives it from buttons, taps, drags, keys and player callbacks. Most timed
 * work runs through handleMessage, where posted MSG_* codes start playback, hide the bars after
 * four seconds, poll progress and the trial limit every 500 ms, and release a forced orientation.
 * The hand-kept playerStatus is shared by the lifecycle methods, the player listeners and
 * togglePlayState, which branch on it. A PlayerController has to be set through setController
 * before onActivityCreated, which reads it in refreshControls, and setPlayUrl plus the flow
 * confirmation decide whether MSG_INIT_PLAYING starts anything. Volume and brightness are saved to
 * PlayerPreferences in onDestroy and reapplied on the next creation.
 */
package com.velbeno.alpha.ningxia.ui.wasuplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.dlna.tool.DeviceItem;
import com.velbeno.alpha.ningxia.dlna.tool.DeviceManager;
import com.velbeno.alpha.ningxia.dlna.tool.TvHelperManager;
import com.velbeno.alpha.ningxia.dlna.tool.tvPopupMenu;
import com.velbeno.alpha.ningxia.model.DownloadingDO;
import com.velbeno.alpha.ningxia.model.ShareModel;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.components.SharePopupWindow;
import com.velbeno.alpha.ningxia.ui.components.listener.PlayerReadyListener;
import com.velbeno.alpha.ningxia.ui.fragemnt.BaseFragment;
import com.velbeno.alpha.ningxia.utils.DbHelper;
import com.velbeno.alpha.ningxia.utils.DisplayUtils;
import com.velbeno.alpha.ningxia.utils.ExtraDialog;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;
import com.velbeno.alpha.ningxia.utils.TimeUtils;
import com.velbeno.alpha.ningxia.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.media.IMediaPlayer;
import com.media.IVideoView;
import com.media.VideoViewInternal;
import com.player.config.PlayerConfig;
import com.nornezo.sdk.util.Logger;
import com.nornezo.sdk.util.NetworkUtil;

import java.util.HashMap;
import java.util.List;

 /**
  * Acts as its own click listener for every button wired in initViews and as the touch listener of
  * the video surface, whose events go to a GestureDetector running GestureListener.
  */
 public class VideoPlayerFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
	// Top layer views
	@ViewInject(R.id.layout_preview)
	LinearLayout previewLayout;
	@ViewInject(R.id.tv_preview_message)
	TextView previewMessage;
	@ViewInject(R.id.preview_close)
	ImageView previewClose;
	@ViewInject(R.id.preview_order)
	TextView previewOrder;
	/**
	 * showPreviewTip centres this tip at a wide size; MSG_HIDE_TIP later shrinks it into a narrow
	 * right-aligned label instead of hiding it, and hidePreview removes it.
	 */
	@ViewInject(R.id.layout_preview_tips)
	FrameLayout previewTipsLayout;
	@ViewInject(R.id.tv_preview)
	TextView previewText;
	
	@ViewInject(R.id.layout_flow)
	LinearLayout flowLayout;
	@ViewInject(R.id.flow_message)
	TextView flowMessage;
	@ViewInject(R.id.flow_negativeButton)
	TextView flowNegativeButton;
	/**
	 * MSG_INIT_PLAYING writes the current playUrl into this label; it stays hidden until the tap
	 * counter in GestureListener reveals it.
	 */
	@ViewInject(R.id.tv_URL)
	TextView urlText;

	// Portrait top views
	@ViewInject(R.id.layout_titleP)
	RelativeLayout portraitTitleLayout;
	@ViewInject(R.id.btnBackP)
	ImageView portraitBackButton;
	@ViewInject(R.id.btnShareP)
	ImageView portraitShareButton;

	// Landscape top views
	@ViewInject(R.id.layout_titleL)
	RelativeLayout landscapeTitleLayout;
	@ViewInject(R.id.btnBackL)
	ImageView landscapeBackButton;
	@ViewInject(R.id.tvTimeL)
	TextView landscapeTimeText;
	@ViewInject(R.id.btnFavL)
	ImageView landscapeFavButton;
	@ViewInject(R.id.btnDownL)
	ImageView landscapeDownButton;
	@ViewInject(R.id.btnDLnaL)
	ImageView landscapeDlnaButton;
	@ViewInject(R.id.btnShareL)
	ImageView landscapeShareButton;
	
	// Portrait bottom views
	@ViewInject(R.id.layout_indicator)
	LinearLayout indicatorLayout;
	@ViewInject(R.id.btnPhoneP)
	ImageView portraitPhoneButton;
	@ViewInject(R.id.btnFavP)
	ImageView portraitFavButton;
	@ViewInject(R.id.btnDownP)
	ImageView portraitDownButton;
	@ViewInject(R.id.btnDLnaP)
	ImageView portraitDlnaButton;
	
	/**
	 * Holds the side-panel fragments added by showSelectFragment; initViews sizes it, and
	 * showControls and setFullscreenFlags hide it through MSG_HIDE_SELECT_PLAY.
	 */
	@ViewInject(R.id.layout_select_play) 
	FrameLayout selectPlayLayout;

	private SharePopupWindow sharePopup;
	/**
	 * Supplies live, free, trial and order state plus URLs and navigation; most callers
	 * dereference it without a null check, so it has to be set before onActivityCreated runs.
	 */
	private PlayerController controller;
	/**
	 * Set only when onPause pauses a started video, so onResume restarts just the playback it
	 * stopped itself and leaves a user pause alone.
	 */
	private boolean pausedByLifecycle;
	
	private PlayerReadyListener playerListener;
	private IVideoView videoView;
	private GestureDetector gestureDetector;
	private AudioManager audioManager;
	/**
	 * Stream maximum of STREAM_MUSIC; volume percents convert to indices as percent * maxVolume /
	 * 100 and back as index * 100 / maxVolume, so it is a divisor in several places.
	 */
	private int maxVolume;
	/**
	 * Starts as the raw URL from setPlayUrl; startPlayback overwrites it with
	 * controller.resolveUrl, and showDlnaMenu and the DLNA page use whatever value it holds.
	 */
	private String playUrl;

	/**
	 * Only setFavorited changes it; toggleFavorite reads it to choose which user-center request to
	 * send, and the icon is updated separately through setFavIcon.
	 */
	private boolean favorited;
	private String videoTitle;
	private String contentId;
	
	@ViewInject(R.id.layout_player)
	RelativeLayout playerLayout;
	@ViewInject(R.id.layout_player_container)
	FrameLayout playerContainer;
	@ViewInject(R.id.img_logo)
	ImageView logoImage;

	// video controller views
	@ViewInject(R.id.layout_player_progress)
	LinearLayout playerProgressLayout;
	@ViewInject(R.id.tvCurrentTimeP)
	TextView currentTimeText;
	@ViewInject(R.id.seekBarP)
	SeekBar progressBar;
	@ViewInject(R.id.tvDurationP)
	TextView durationText;
	@ViewInject(R.id.btnFullP)
	ImageView fullscreenButton;
	@ViewInject(R.id.tvSp)
	TextView episodeSwitchText;
	@ViewInject(R.id.layout_loading)
	RelativeLayout loadingLayout;
	@ViewInject(R.id.tv_loading_msg)
	TextView loadingMessage;
	@ViewInject(R.id.img_lock_big)
	ImageView lockButton;
	@ViewInject(R.id.img_play_button)
	ImageView playButton;
	@ViewInject(R.id.img_play_next)
	ImageView nextButton;
	@ViewInject(R.id.layout_volume)
	LinearLayout volumeLayout;
	@ViewInject(R.id.img_speaker)
	ImageView speakerImage;
	@ViewInject(R.id.tv_volume)
	TextView volumeText;

	/**
	 * While true, tapping no longer toggles the bars, scroll gestures are ignored, the back key is
	 * consumed without action, and landscape shows only the lock button.
	 */
	private boolean locked=false;
	private DbUtils dbUtils = null;
	/**
	 * Cleared at buffering start and set at buffering end; GestureListener computes a drag seek
	 * only while it is true and the video is playing.
	 */
	private boolean seekEnabled = true;
	/**
	 * Last value read from the system auto-rotate setting; 1 means auto-rotate is on, which makes
	 * restoreAutoRotation release the forced orientation two seconds later.
	 */
	private int autoRotateSetting = 0;
	/**
	 * Cached orientation used by layout and control choices; it changes only in
	 * onConfigurationChanged and toggleLock, so code here reads it rather than the live
	 * configuration.
	 */
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Volume as a percent of maxVolume. initAudio takes the stored preference or 40, and reads the
	 * system volume only when the stored value is -1.
	 */
	private int volumeLevel = -1;
	/**
	 * Window brightness between 0.01 and 1 during a left-edge drag; onGestureEnd resets it to -1
	 * so the next drag re-reads the window value.
	 */
	private float brightnessLevel = -1;
	/**
	 * Stream index when the current volume drag began; -1 between drags, which makes adjustVolume
	 * capture a new baseline and show the overlay again.
	 */
	private int startVolume = -1;
	private tvPopupMenu dlnaMenu = null;
	private DeviceManager dlnaManager = null;

	/**
	 * Milliseconds to seek to after the next prepare; onPrepared applies it once when it is below
	 * the duration and then sets it back to 0.
	 */
	private int resumePosition = 0;
	/**
	 * Gates both MSG_INIT_PLAYING and togglePlayState; it becomes true through the flow layout's
	 * button or setFlowConfirmed.
	 */
	private boolean flowConfirmed = false;
	/**
	 * Read only by the trial cut-off in MSG_HIDE_PREVIEW, where it is combined with
	 * controller.needsOrder.
	 */
	private boolean previewed = false;
	/**
	 * Counts single taps for the lifetime of the fragment; nothing resets it.
	 */
	private int tapCount = 0;
	/**
	 * Number of horizontal scroll events that set seekTarget in the current gesture; a value above
	 * zero on ACTION_UP in onGestureEnd triggers the seek.
	 */
	private int seekDelta = 0;
	/**
	 * Target in milliseconds from the latest horizontal drag step, clamped to the range 0 to the
	 * duration.
	 */
	private int seekTarget = 0;
	/**
	 * Holds the result of NetworkUtil.isWifiConnected from onResume; startDownload shows the data
	 * warning dialog when it is false and the no-order dialog otherwise.
	 */
	private boolean onMobileData = false;
	/**
	 * Hand-kept status that can lag the real player; togglePlayState corrects it to STARTED when
	 * isPlaying() is true before branching.
	 */
	private PlayerStatus playerStatus = PlayerStatus.IDLE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_video_player, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The database handle is used by checkDownloaded and getLocalDownloadUrl to look up
		// DownloadingDO records.
		dbUtils = DbHelper.getDb(getContext());
		gestureDetector = new GestureDetector(getContext(), new GestureListener());

		// The views are wired first, then the video view is created inside playerContainer, then
		// stored volume and brightness are applied and the player height is set for the current
		// orientation.
		initViews();
		initPlayer();
		initAudio();
		initBrightness();
		updateVideoLayout();
		getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
		
		// The ready callback comes after the views and the player exist, so the listener can call
		// the public setters and show methods that touch them.
		if (playerListener != null) {
			playerListener.onPlayerReady();
		}
		// refreshControls reads controller.getVisibilities, so a missing controller fails here.
		refreshControls();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The DLNA connection is fetched and initialised on every start, and onStop unregisters
		// the same listener, so device events update the menu only between onStart and onStop.
		dlnaManager = TvHelperManager.getInstance().getUpnpConnection();
		dlnaManager.init(new Handler(), getContext().getApplicationContext());
		dlnaManager.registerListener(dlnaListener);
	}

	@Override
	public void onStop() {
		dlnaManager.unregisterListener(dlnaListener);
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The field stores whether Wi-Fi is connected, re-read each time the fragment resumes.
		onMobileData = NetworkUtil.isWifiConnected(getContext());
		// Only a pause made by onPause is undone here; pausedByLifecycle is cleared first so a
		// later pause by the user is not resumed.
		if (playerStatus == PlayerStatus.PAUSED && pausedByLifecycle) {
			pausedByLifecycle = false;
			playerStatus = PlayerStatus.STARTED;
			videoView.start();
		}
	}
	
	@Override
	public void onPause() {
		// Only a STARTED video is paused; a video still PREPARING is not touched and
		// pausedByLifecycle stays false, so onResume will not call start on it.
		if (playerStatus == PlayerStatus.STARTED && !pausedByLifecycle) {
			pausedByLifecycle = true;
			videoView.pause();
			playerStatus = PlayerStatus.PAUSED;
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Volume and brightness are saved before playback stops; the null check covers a destroy
		// that happens before initPlayer created the view.
		saveVolume();
		restoreBrightness();
		if (videoView != null) {
			videoView.stopPlayback();
			videoView.suspend();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Other configuration changes that keep the same orientation return without touching the
		// layout.
		if(newConfig.orientation != orientation)
		{
			orientation = newConfig.orientation;
			// Portrait drops the fullscreen flags and updateVideoLayout restores the 16:9 height
			// computed from the display width.
			if(orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				setFullscreenFlags(false);
				showControls(true);
				updateVideoLayout();
			}
			else
			{
				// Landscape makes the player fill its parent and schedules the bars to hide after
				// four seconds.
				setFullscreenFlags(true);
				showControls(true);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT
				);
				playerLayout.setLayoutParams(lp);
				handler.sendEmptyMessageDelayed(MSG_HIDE_BARS, 4000);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while the controller reports busy; an accepted click reports the
		// view's resource name and restarts the four-second hide timer before the switch runs.
		if (!controller.isBusy()) {
			reportPage(getResources().getResourceName(v.getId()));
			handler.removeMessages(MSG_HIDE_BARS);
			handler.sendEmptyMessageDelayed(MSG_HIDE_BARS, 4 * 1000);
			switch(v.getId()) {
				case R.id.btnBackP:
					handleBack(true);
					break;
				case R.id.btnBackL:
					handleBack(false);
					break;
					
				case R.id.btnFullP:
					switchToLandscape();
					break;
					
				case R.id.img_lock_big:
					toggleLock();
					break;
					
				case R.id.preview_close:
					previewLayout.setVisibility(View.GONE);
					break;
				case R.id.preview_order:
					// The order button opens another panel page and then closes the current one.
					PanelManager.getInstance().openPage(8, null);
					previewLayout.setVisibility(View.GONE);
					PanelManager.getInstance().closePage(null);
					break;
					
				case R.id.flow_negativeButton:
					// Confirming the flow prompt starts playback 200 ms later through
					// MSG_INIT_PLAYING, which now passes its flowConfirmed check.
					flowConfirmed = true;
					handler.sendEmptyMessageDelayed(MSG_INIT_PLAYING, 200);
					flowLayout.setVisibility(View.GONE);
					break;
					
				case R.id.btnFavL:
				case R.id.btnFavP:
					toggleFavorite();
					break;
					
				case R.id.btnDownP:
					startDownload(true);
					break;
				case R.id.btnDownL:
					startDownload(false);
					break;
					
				case R.id.btnShareP:
					showShareDialog(true);
					break;
				case R.id.btnShareL:
					showShareDialog(false);
					break;
					
				case R.id.btnDLnaL:
				case R.id.btnDLnaP:
					showDlnaMenu();
					break;
				
				case R.id.btnPhoneP:
					showCallDialog();
					break;
				// The same view switches channels for live content and opens the episode list
				// otherwise, matching the label set in refreshControls.
				case R.id.tvSp:
					if (controller.isLive()) {
						controller.switchChannel();
					}
					else {
						controller.showEpisodes();
					}
					break;
					
				case R.id.img_play_button:
					togglePlayState();
					break;
				case R.id.img_play_next:
					controller.playNext();
					break;
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Each case runs only when the base class's handleMessage returns true; this method itself
		// returns false in every case.
		if (super.handleMessage(msg)) {
			switch (msg.what) {
				case MSG_INIT_PLAYING:
					// The URL label is refreshed whenever the URL passes the file-name check, but
					// playback starts only after the flow is confirmed; an exception from
					// startPlayback is printed and swallowed.
					if (DisplayUtils.isValidFileName(playUrl)) {
						try {
							urlText.setText(playUrl);
							if (flowConfirmed) {
								setFlowVisible(false);
								startPlayback(playUrl);
							}
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					break;
				case MSG_HIDE_BARS:
					showControls(false);
					break;
				// Besides the trial cut-off at 1000 * 60 * 10 = 600000 ms, this case is the
				// progress timer: for non-live content it refreshes progress and re-posts itself
				// every 500 ms, while live content stops after one pass.
				case MSG_HIDE_PREVIEW:
					// Playback stops here once ten minutes have been played under these conditions
					if (!controller.isFree() && !"".equals(AppState.provinceName)
						&& controller.isTrial() && videoView.getCurrentPosition() >= 1000 * 60 * 10
						&& (!previewed || !controller.needsOrder())) {

						// onPlaybackCompleted runs first, resetting progress and forcing portrait;
						// it posts MSG_JUMP_NEXT_CHANNEL only if the 600000 ms position is within
						// 1000 ms of the duration.
						hidePreview();
						handler.removeMessages(MSG_HIDE_PREVIEW);
						onPlaybackCompleted();
						
						videoView.stopPlayback();
						handler.removeMessages(MSG_HIDE_BARS);
						showControls(true);
						logoImage.setVisibility(View.VISIBLE);

						// needsOrder chooses which message and button label the preview layer
						// shows after the cut-off.
						if (controller.needsOrder()) {
							previewMessage.setText(R.string.noorder_message_5);
							previewOrder.setText("去订购");
						}
						else {
							previewMessage.setText(R.string.noorder_message_6);
							previewOrder.setText("去退订");
						}
						previewLayout.setVisibility(View.VISIBLE);
					}
					else {
						handler.removeMessages(MSG_HIDE_PREVIEW);
						if (!controller.isLive()) {
							updateProgress();
							handler.sendEmptyMessageDelayed(MSG_HIDE_PREVIEW, 500);
						}
					}
					break;
				// Posted two seconds after an orientation is forced when auto-rotate is on, so the
				// system chooses the orientation again.
				case MSG_RESTORE_ORIENTATION:
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					break;
				case MSG_HIDE_SELECT_PLAY:
					selectPlayLayout.setVisibility(View.GONE);
					break;
				case MSG_JUMP_NEXT_CHANNEL: {
					if (controller != null) {
						controller.playNext();
					}
					break;
				}
				// This case only clears pending copies of its own message.
				case MSG_CLOSE_VOLUME_LAYOUT_QUICKLY:
					handler.removeMessages(MSG_CLOSE_VOLUME_LAYOUT_QUICKLY);
					break;

				// Two-step status: startPlayback posts this 2000 ms ahead, it shows the link
				// message and posts the loading message 2000 ms later; either buffering callback
				// cancels both.
				case MSG_SHOW_NET_HIDDEN_MESSAGE: {
					loadingLayout.setVisibility(View.VISIBLE);
					logoImage.setVisibility(View.GONE);
					loadingMessage.setText(R.string.player_url_link_msg);
					playButton.setVisibility(View.GONE);
					handler.sendEmptyMessageDelayed(MSG_SHOW_NET_MESSAGE, 2 * 1000);
					break;
				}
				case MSG_SHOW_NET_MESSAGE: {
					loadingLayout.setVisibility(View.VISIBLE);
					loadingMessage.setText(R.string.player_url_loading_msg);
					playButton.setVisibility(View.GONE);
					break;
				}
				case MSG_CLOSE_THE_VOLUME_LAYOUT: {
					volumeLayout.setVisibility(View.GONE);
					break;
				}
				// A self re-posting one-second clock for the landscape title bar, started by
				// switchToLandscape; removing before posting keeps a single pending copy.
				case MSG_UPDATE_TIMER: {
					landscapeTimeText.setText(TimeUtils.currentTime());
					handler.removeMessages(MSG_UPDATE_TIMER);
					handler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, 1000);
					break;
				}

				// Instead of hiding the tip, this narrows it and moves it from the centre to the
				// right edge; addRule with 0 removes the centring rule.
				case MSG_HIDE_TIP: {
					previewText.setText("去订购");
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewTipsLayout.getLayoutParams();
					lp.width = getResources().getDimensionPixelSize(R.dimen.VDP_90);
					lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					previewTipsLayout.setLayoutParams(lp);
					break;
				}
				// requestStop posts this so the stop runs on the handler's thread.
				case MSG_STOP_PLAYING: {
					stopPlayback();
					break;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only touches on the video surface reach the gesture detector; touches on other views are
		// left unhandled.
		if (v == videoView.getView()) {
			return gestureDetector.onTouchEvent(event);
		}
		return false;
	}

	/**
	 * Everything this fragment needs from its host: content state, URL resolution, navigation and
	 * user-center requests.
	 */
	public interface PlayerController {
		boolean isLive();
		boolean isFree();
		boolean isTrial();
		boolean isBusy();
		boolean hasNext();
		boolean needsOrder();
		
		String getPlayTitle();
		String resolveUrl(String mediaUrl);
		/**
		 * refreshControls reads indices 0 to 3 as favourite, download, DLNA and phone visibility,
		 * so the array needs at least four entries.
		 */
		boolean[] getVisibilities();
		ShareModel getShareModel();

		/**
		 * toggleFavorite passes one of two message ids here, chosen by the favorited flag.
		 */
		void sendUserCenterRequest(int messageId);
		void playNext();
		void showEpisodes();
		void switchChannel();
		/**
		 * Called from the data warning dialog's positive button with the orientation the download
		 * was started in.
		 */
		void confirmFlow(boolean isPortrait);
		/**
		 * Called with false before a back action stops playback.
		 */
		void saveHistory(boolean playing);
	}

	private IMediaPlayer.OnCompletionListener onCompletionListener= new IMediaPlayer.OnCompletionListener() {
		public void onCompletion(IMediaPlayer mp) {
			onPlaybackCompleted();
		}
	};

	/**
	 * The error only sets ERROR; togglePlayState has no branch for that status, so afterwards the
	 * play button acts only if the view reports it is playing.
	 */
	private IMediaPlayer.OnErrorListener onErrorListener = new IMediaPlayer.OnErrorListener() {
		public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
			Logger.logError("MEDIA_ERROR:" + framework_err);
			playerStatus = PlayerStatus.ERROR;
			return false;
		}
	};

	/**
	 * Buffering start and end drive the loading layer and the seek flags; the audio rendering
	 * event is handled like buffering end.
	 */
	private IMediaPlayer.OnInfoListener onInfoListener = new IMediaPlayer.OnInfoListener() {
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			switch(what){
				case 701: {// media buffer start
					Logger.logDebug("MEDIA_INFO_BUFFERING_START:");
					onBufferingStart();
					break;
				}
				case 702: {// media buffer end
					Logger.logDebug("MEDIA_INFO_BUFFERING_END:");
					onBufferingEnd();
					break;
				}
				case 10002: {// audio rendering start
					Logger.logDebug("MEDIA_INFO_AUDIO_RENDERING_START:");
					onBufferingEnd();
					break;
				}
			}
			return false;
		}
	};

	private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
		public void onSeekComplete(IMediaPlayer mp) {
			long duration = mp.getDuration();
			long position = mp.getCurrentPosition();
		}
	};
	
	/**
	 * Posts MSG_HIDE_PREVIEW to start the 500 ms progress and trial loop, resets times and bars,
	 * shows the controls and marks the status STARTED.
	 */
	private IMediaPlayer.OnPreparedListener onPreparedListener = new IMediaPlayer.OnPreparedListener() {
		public void onPrepared(IMediaPlayer mp) {
			handler.sendEmptyMessage(MSG_HIDE_PREVIEW);
			
			Logger.logInfo("VideoPlayer", "onPrepared called");
			currentTimeText.setText(TimeUtils.formatDuration(0));
			
			long videoDuration = videoView.getDuration();
			logoImage.setVisibility(View.GONE);
			progressBar.setProgress(0);
			progressBar.setSecondaryProgress(0);
			durationText.setText(TimeUtils.formatDurationLong(videoDuration));
			handler.sendEmptyMessage(MSG_HIDE_PREVIEW);

			playButton.setImageResource(R.drawable.player_pause_btn_normal);
			showControls(true);
	
			// A positive resumePosition is cleared whether or not it was used; for example 90000
			// ms on a 60000 ms video is skipped, while 30000 ms is sought to.
			if (resumePosition > 0) {
				if (resumePosition < videoDuration) {
					videoView.seekTo(resumePosition);
				}
				resumePosition = 0;
			}
			playerStatus = PlayerStatus.STARTED;
		}
	};

	/**
	 * Item id 1000 is the scan entry added last in showDlnaMenu; any other id is a device index
	 * from the DLNA connection's list.
	 */
	com.velbeno.alpha.ningxia.dlna.tool.tvPopupMenu.MenuItemClickListener dlnaMenuListener = new com.velbeno.alpha.ningxia.dlna.tool.tvPopupMenu.MenuItemClickListener()
	{
		@Override
		public boolean onMenuItemSelected(com.velbeno.alpha.ningxia.dlna.tool.tvPopupMenu.MenuItem menuItem) {
			if (menuItem != null) {
				if (menuItem.itemId == 1000) {
					dlnaMenu.setScanning(true);
					dlnaManager.start();
				}
				else {
					// Local playback stops and the screen-on flag is cleared through DisplayUtils
					// before the DLNA page opens; when playUrl is null playback still stops but no
					// page is opened.
					stopPlayback();
					DisplayUtils.setKeepScreenOn(getActivity(), false);
					if (playUrl != null) {
						Bundle extras = new Bundle();
						// The DLNA page receives the device index, the current URL, the live flag
						// and the title, and this page is then closed.
						extras.putInt("DeviceID", menuItem.itemId);
						extras.putString("playUrl", playUrl);
						extras.putBoolean("isLive", controller.isLive());
						extras.putString("title", controller.getPlayTitle());
						PanelManager.getInstance().openPage(23, extras);
						PanelManager.getInstance().closePage(null);
					}
				}
			}
			return false;
		}
	};
	
	/**
	 * One state clears the scanning indicator and three others rebuild the open menu from the full
	 * device list rather than patching it; with no menu created, both are ignored.
	 */
	DeviceManager.DeviceEventListener dlnaListener = new DeviceManager.DeviceEventListener() {
		@Override
		public void onStateChanged(int state, Object args) {
			switch(state) {
				case 3:
					if(dlnaMenu != null){
						dlnaMenu.setScanning(false);
					}
					break;
				case 4:
				case 10:
				case 11:
					if(dlnaMenu != null){
						dlnaMenu.clearItems();
						//add a caption item
						dlnaMenu.addCaption(-1,getString(R.string.menu_select_connection));
						//add render devices name into a list
						for(int i = 0; i < TvHelperManager.getInstance().getUpnpConnection().getDeviceCount(); i ++){
							DeviceItem device = TvHelperManager.getInstance().getUpnpConnection().getDevice(i);
							String sName = device.toString();
							//get last used render device
							if (TvHelperManager.getInstance().getUpnpConnection().getStaleDevice() == device ){
								// The device that is the same object as getStaleDevice gets the
								// extra remote label.
								dlnaMenu.addItem(i, sName, getString(R.string.menu_remote), false, true, false);
							}
							else{
								dlnaMenu.addItem(i, sName);
							}
						}
						dlnaMenu.addItem(1000,getString(R.string.tvhelpmain_scan_title));
						dlnaMenu.refresh();
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Dragging the bar seeks only for non-live content and only when the touch ends.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar bar) {
			if (!controller.isLive()) {
				progressBar.setProgress(bar.getProgress());
				// The bar position maps linearly onto the duration: progress 25 with max 100 on a
				// 200000 ms video seeks to 50000 ms.
				int seekPostion = bar.getProgress() * videoView.getDuration() / bar.getMax();
				videoView.seekTo(seekPostion);
				// A seek after completion also restarts playback through togglePlayState.
				if (playerStatus == PlayerStatus.PLAYCOMPLETED) {
					togglePlayState();
				}
			}
		}

		public void onStartTrackingTouch(SeekBar bar) {
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!controller.isLive()) {
				if (progressBar != null) {
					// Outside a touch drag, a change seeks only when the bar carries the autoTest
					// tag, which is cleared first so one tag yields one seek.
					if (progressBar.getTag() != null && progressBar.getTag() == "autoTest") {
						progressBar.setTag(null);
						int seekPostion = (videoView.getDuration() * progress) / bar.getMax();
						videoView.seekTo(seekPostion);
					}
				}
			}
		}

	};

	/**
	 * Used both for natural completion and for the trial cut-off; it resets progress, stops the
	 * polling loop, clears keep-screen-on and forces portrait.
	 */
	private void onPlaybackCompleted() {
		// Near the end means under 1000 ms left: a 120000 ms video ending at 119500 ms jumps to
		// the next item, while a cut-off at 600000 ms of a longer video does not.
		if(Math.abs(videoView.getDuration()) - videoView.getCurrentPosition() < 1000) {
			handler.sendEmptyMessage(MSG_JUMP_NEXT_CHANNEL);
		}
		Logger.logInfo("VideoPlayer", "onCompletion called");
		playerStatus = PlayerStatus.PLAYCOMPLETED;
		currentTimeText.setText(TimeUtils.formatDuration(0));
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);
		handler.removeMessages(MSG_HIDE_PREVIEW);
		handler.removeMessages(MSG_CLOSE_VOLUME_LAYOUT_QUICKLY);
		DisplayUtils.setKeepScreenOn(getActivity(), false);
		// Portrait is forced first; restoreAutoRotation then releases it two seconds later if the
		// system auto-rotate setting is on.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		restoreAutoRotation();
	}

	/**
	 * Cancels the pending link and loading messages, shows the loading layer and blocks both bar
	 * and drag seeking until buffering ends.
	 */
	private void onBufferingStart() {
		handler.removeMessages(MSG_SHOW_NET_HIDDEN_MESSAGE);
		handler.removeMessages(MSG_SHOW_NET_MESSAGE);
		loadingLayout.setVisibility(View.VISIBLE);
		progressBar.setEnabled(false);
		seekEnabled = false;
	}
	
	/**
	 * Re-enables the bar and drag seeking and cancels the link and loading messages armed by
	 * startPlayback.
	 */
	private void onBufferingEnd() {
		loadingLayout.setVisibility(View.GONE);
		progressBar.setEnabled(true);
		handler.removeMessages(MSG_CLOSE_VOLUME_LAYOUT_QUICKLY);
		handler.removeMessages(MSG_SHOW_NET_HIDDEN_MESSAGE);
		handler.removeMessages(MSG_SHOW_NET_MESSAGE);
		seekEnabled = true;
		
	}

	/**
	 * Portrait height is 9/16 of the display width, so 1080 px wide gives 1080 * 9 / 16 = 607 px
	 * after integer division; landscape uses the full display height.
	 */
	private void updateVideoLayout() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)playerLayout.getLayoutParams();
		int display_width = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int display_height = getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight();

		lp.height = display_width * 9 / 16;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lp.height = display_height;
		}

		lp.width = display_width;
		playerLayout.setLayoutParams(lp);
		Logger.logInfo("video width = " + lp.width + " height=" + lp.height);
	}

	private void initViews() {
		currentTimeText.setText(TimeUtils.formatDuration(0));
		durationText.setText(TimeUtils.formatDuration(0));
		loadingLayout.setVisibility(View.GONE);

		flowNegativeButton.setOnClickListener(this);
		previewClose.setOnClickListener(this);
		previewOrder.setOnClickListener(this);
		lockButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		portraitBackButton.setOnClickListener(this);
		landscapeBackButton.setOnClickListener(this);
		fullscreenButton.setOnClickListener(this);
		portraitFavButton.setOnClickListener(this);
		portraitDownButton.setOnClickListener(this);
		landscapeFavButton.setOnClickListener(this);
		landscapeDownButton.setOnClickListener(this);
		portraitDlnaButton.setOnClickListener(this);
		landscapeDlnaButton.setOnClickListener(this);
		portraitPhoneButton.setOnClickListener(this);
		episodeSwitchText.setOnClickListener(this);
		landscapeShareButton.setOnClickListener(this);
		portraitShareButton.setOnClickListener(this);

		progressBar.setOnSeekBarChangeListener(seekBarListener);
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);
		
		flowMessage.setText(R.string.noorder_message_7);
		
		// The panel takes half the display height as width and the full display width as height;
		// on a 1080 x 1920 portrait display that is 960 x 1080, a landscape-shaped side panel.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)selectPlayLayout.getLayoutParams();
		lp.width = getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight() / 2;
		lp.height = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
		selectPlayLayout.setLayoutParams(lp);

	}
	
	/**
	 * Applies controller state to the button set; its only call is in onActivityCreated, so later
	 * changes in the controller's visibilities are not picked up.
	 */
	private void refreshControls() {
		boolean[] visibilities = controller.getVisibilities();

		portraitFavButton.setVisibility(visibilities[0] == true ? View.VISIBLE : View.GONE);
		landscapeFavButton.setVisibility(visibilities[0] == true ? View.VISIBLE : View.GONE);
		portraitDownButton.setVisibility(visibilities[1] == true ? View.VISIBLE : View.GONE);
		landscapeDownButton.setVisibility(visibilities[1] == true ? View.VISIBLE : View.GONE);
		portraitDlnaButton.setVisibility(visibilities[2] == true ? View.VISIBLE : View.GONE);
		landscapeDlnaButton.setVisibility(visibilities[2] == true ? View.VISIBLE : View.GONE);
		portraitPhoneButton.setVisibility(visibilities[3] == true ? View.VISIBLE : View.GONE);

		// Live content labels the switch for channel change, other content for episode selection.
		if (controller.isLive()) {
			episodeSwitchText.setText("换台");
		} else {
			episodeSwitchText.setText("选集");
		}

		// Live streams cannot be sought from the bar.
		progressBar.setEnabled(!controller.isLive());
	}
	
	/**
	 * Every call also hides the side panel; showing restarts the four-second hide timer, and
	 * hiding removes all bars and buttons regardless of orientation.
	 */
	private void showControls(boolean visible) {
		handler.sendEmptyMessage(MSG_HIDE_SELECT_PLAY);
		if (visible) {
			playerProgressLayout.setVisibility(View.VISIBLE);
			if (orientation == Configuration.ORIENTATION_PORTRAIT) { // portrait
				portraitTitleLayout.setVisibility(View.VISIBLE);
				landscapeTitleLayout.setVisibility(View.GONE);

				playButton.setVisibility(View.VISIBLE);
				lockButton.setVisibility(View.GONE);

				// Portrait shows neither the lock nor the episode switch; the next button depends
				// on controller.hasNext.
				if (controller == null || !controller.hasNext()) {
					nextButton.setVisibility(View.GONE);
				} else {
					nextButton.setVisibility(View.VISIBLE);
				}

				fullscreenButton.setVisibility(View.VISIBLE);
				episodeSwitchText.setVisibility(View.GONE);
			}
			else { // landscape
				fullscreenButton.setVisibility(View.GONE);

				// Locked landscape disables the bar and leaves the lock button as the only control
				// shown.
				if (locked) {
					portraitTitleLayout.setVisibility(View.GONE);
					landscapeTitleLayout.setVisibility(View.GONE);
					lockButton.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.GONE);
					progressBar.setEnabled(false);
					episodeSwitchText.setVisibility(View.GONE);
					nextButton.setVisibility(View.GONE);
				}
				else {
					portraitTitleLayout.setVisibility(View.GONE);
					landscapeTitleLayout.setVisibility(View.VISIBLE);
					progressBar.setEnabled(true);
					playButton.setVisibility(View.VISIBLE);
					lockButton.setVisibility(View.VISIBLE);

					// Without a next item, landscape shows the episode switch only for live
					// content; with one, both next and episode switch appear.
					if (controller == null || !controller.hasNext()) {
						nextButton.setVisibility(View.GONE);
	
						if (controller.isLive()) {
							episodeSwitchText.setVisibility(View.VISIBLE);
						}
						else {
							episodeSwitchText.setVisibility(View.GONE);
						}
					}
					else {
						nextButton.setVisibility(View.VISIBLE);
						episodeSwitchText.setVisibility(View.VISIBLE);
					}
				}
			}

			handler.removeMessages(MSG_HIDE_BARS);
			handler.sendEmptyMessageDelayed(
					MSG_HIDE_BARS, 4 * 1000);
		}
		else {
			playerProgressLayout.setVisibility(View.GONE);
			portraitTitleLayout.setVisibility(View.GONE);
			landscapeTitleLayout.setVisibility(View.GONE);
			
			lockButton.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			episodeSwitchText.setVisibility(View.GONE);

			fullscreenButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * None of these dialogs can be dismissed by back or outside touch; the positive button here
	 * opens another panel page, the negative one only closes the dialog.
	 */
	protected void showLoginDialog() {
		ExtraDialog.Builder builder = new ExtraDialog.Builder(getActivity(), R.layout.extra_dialog_two_btn)
				.setMessage(R.string.login_message).setPositiveButton(R.string.login_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PanelManager.getInstance().openPage(5, null);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.login_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		ExtraDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Only the positive button acts, handing the decision and orientation to
	 * controller.confirmFlow.
	 */
	private void showDataWarningDialog(final boolean isPortrait) {
		ExtraDialog.Builder builder = new ExtraDialog.Builder(getActivity(), R.layout.extra_dialog_two_btn)
				.setMessage("正在使用3G/4G流量，确认下载吗").setPositiveButton("确认下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						controller.confirmFlow(isPortrait);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		ExtraDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * One-button notice that only closes itself.
	 */
	private void showNoOrderDialog() {
		ExtraDialog.Builder builder = new ExtraDialog.Builder(getActivity(), R.layout.extra_dialog_one_btn)
				.setMessage(R.string.noorder_message_10).setPositiveButton("好的", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		ExtraDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * The view is built in code, stretched over playerContainer, and gets every listener before
	 * startPlayback sets any path, so no callback arrives unhandled.
	 */
	private void initPlayer() {
		videoView = new VideoViewInternal(getContext());
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		videoView.getView().setLayoutParams(lp);
		playerContainer.addView((View)videoView.getView());

		// AppState.playerType picks the engine: 0 selects IJK, 1 selects EXO, and any
		// other value selects the default.
		if (AppState.playerType == 0) {
			Logger.logDebug("当前播放器：IJK");
			videoView.setPreferPlayer(IVideoView.PreferPlayer.IJKPlayer);
		}
		else if (AppState.playerType == 1) {
			Logger.logDebug("当前播放器：EXO");
			videoView.setPreferPlayer(IVideoView.PreferPlayer.EXOPlayer);
		}
		else {
			Logger.logDebug("当前播放器：Default");
			videoView.setPreferPlayer(IVideoView.PreferPlayer.DEFAULT);
		}
		videoView.setScaleType(IVideoView.ScaleType.fitXY);
		videoView.getView().setOnTouchListener(this);
		videoView.setOnCompletionListener(onCompletionListener);
		videoView.setOnErrorListener(onErrorListener);
		videoView.setOnInfoListener(onInfoListener);
		videoView.setOnSeekCompleteListener(onSeekCompleteListener);
		videoView.setOnPreparedListener(onPreparedListener);
		// INITIALIZED is set here, before any URL is given.
		playerStatus = PlayerStatus.INITIALIZED;

		// config player
		PlayerConfig.setValue("useAgent", "wasu_play_" + AppState.regionCode + "_" + AppState.appVersionName);
	}
	
	/**
	 * Pauses, then replaces any pending MSG_INIT_PLAYING with one due in 200 ms; that message
	 * starts playUrl again through startPlayback when the flow is confirmed.
	 */
	public void pausePlayback() {
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		handler.removeMessages(MSG_INIT_PLAYING);
		handler.sendEmptyMessageDelayed(MSG_INIT_PLAYING, 200);
	}
	
	/**
	 * Removing first means several quick requests leave one pending stop.
	 */
	public void requestStop() {
		handler.removeMessages(MSG_STOP_PLAYING);
		handler.sendEmptyMessage(MSG_STOP_PLAYING);
	}
	
	/**
	 * Does nothing once the activity is finishing. The validity check uses the url argument, while
	 * the player gets the resolved playUrl.
	 */
	private void startPlayback(String url) {
		if (getActivity().isFinishing()) {
			return;
		}

		playUrl = controller.resolveUrl(url);

		handler.removeMessages(MSG_SHOW_NET_HIDDEN_MESSAGE);
		handler.removeMessages(MSG_SHOW_NET_MESSAGE);
		// The link message is armed even when the URL then fails the check.
		handler.sendEmptyMessageDelayed(MSG_SHOW_NET_HIDDEN_MESSAGE, 2000);

		if (DisplayUtils.isValidFileName(url)) {
			playerStatus = PlayerStatus.PREPARING;
			videoView.setVideoPath(playUrl, null);
			videoView.start();
			currentTimeText.setText(TimeUtils.formatDuration(0));
			durationText.setText(TimeUtils.formatDuration(0));
		}
	}
	
	/**
	 * Both public names run the same toggle: pause a started video, resume a paused one, or
	 * restart a stopped or completed one.
	 */
	public void pauseOrResume() {
		togglePlayState();
	}

	public void playOrPause() {
		togglePlayState();
	}

	/**
	 * Stops the video, resets the displayed times and the status, and cancels the preview polling.
	 */
	private void stopPlayback() {
		videoView.stopPlayback();
		currentTimeText.setText(TimeUtils.formatDuration(0));
		durationText.setText(TimeUtils.formatDuration(0));
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);
		// After STOPPED, togglePlayState restarts through MSG_INIT_PLAYING rather than resuming.
		playerStatus = PlayerStatus.STOPPED;
		Logger.logInfo("VideoPlayer", "onClick,but_stop:end");
		DisplayUtils.setKeepScreenOn(getActivity(), false);
		handler.removeMessages(MSG_HIDE_PREVIEW);
		handler.removeMessages(MSG_CLOSE_VOLUME_LAYOUT_QUICKLY);
	}

	/**
	 * Progress uses a 0 to 100 scale: 30000 ms of 120000 ms sets 25. Nothing changes while the
	 * view is not playing.
	 */
	private void updateProgress() {
		if (videoView.isPlaying()) {
			long totalDuration = videoView.getDuration();
			long currentPosition = videoView.getCurrentPosition();

			// A zero duration leaves the bar alone but still updates both time labels.
			if (totalDuration > 0) {
				int progress = (int) (currentPosition * 100 / totalDuration);
				progressBar.setProgress(progress);
			}
			currentTimeText.setText(TimeUtils.formatDurationLong(currentPosition));
			durationText.setText(TimeUtils.formatDurationLong(totalDuration));
		}
	}

	public void setPlayerListener(PlayerReadyListener listener) {
		this.playerListener = listener;
	}
	
	public void setController(PlayerController controller) {
		this.controller = controller;
	}

	/**
	 * Stored unresolved; startPlayback replaces it with the resolved URL.
	 */
	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public void setPreviewed(boolean value) {
		this.previewed = value;
	}

	public void setFlowConfirmed(boolean value) {
		this.flowConfirmed = value;
	}

	public boolean isFlowConfirmed() {
		return this.flowConfirmed;
	}

	/**
	 * Asks the view directly, while isPaused and isIdle read the hand-kept playerStatus.
	 */
	public boolean isVideoPlaying() {
		return this.videoView.isPlaying();
	}

	public boolean isPaused() {
		return (this.playerStatus == PlayerStatus.PAUSED);
	}
	
	public boolean isIdle() {
		return (this.playerStatus == PlayerStatus.IDLE);
	}

	/**
	 * IDLE until initPlayer sets INITIALIZED; startPlayback sets PREPARING, onPrepared and resumes
	 * set STARTED, pauses set PAUSED, stopPlayback sets STOPPED, onPlaybackCompleted sets
	 * PLAYCOMPLETED and the error listener sets ERROR.
	 */
	public enum PlayerStatus {
		IDLE,
		INITIALIZED,
		PREPARING,
		STARTED,
		PAUSED,
		STOPPED,
		PLAYCOMPLETED,
		ERROR,
	}

	/**
	 * @param milliseconds position to seek to once the video is prepared
	 */
	public void setResumePosition(int milliseconds) {
		this.resumePosition = milliseconds;
	}

	/**
	 * @return duration in seconds
	 */
	public long getDurationSeconds() {
		// Integer division truncates, so 59999 ms reports 59 seconds.
		long duration = videoView.getDuration();
		return duration / 1000;
	}

	public long getPositionSeconds() {
		long progress = videoView.getCurrentPosition();
		return progress / 1000;
	}
	
	/**
	 * Besides answering, sets both download icons to the pressed or normal image; on a DbException
	 * the icons are left unchanged and false is returned.
	 */
	public boolean checkDownloaded(String cid) {
		try {
			DownloadingDO record = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", cid));
			if (record != null) {
				setDownloadIcon(R.drawable.player_topp_btn_down_p);
				return true;
			}
			else {
				setDownloadIcon(R.drawable.player_topp_btn_down_n);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContentId() {
		return contentId;
	}

	/**
	 * Sets the portrait and landscape buttons to the same icon.
	 */
	public void setDownloadIcon(int resId) {
		portraitDownButton.setImageResource(resId);
		landscapeDownButton.setImageResource(resId);
	}

	public void setFavorited(boolean value) {
		this.favorited = value;
	}

	public void setVideoTitle(String title) {
		this.videoTitle = title;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setFavIcon(int resId) {
		portraitFavButton.setImageResource(resId);
		landscapeFavButton.setImageResource(resId);
	}
	
	public void hidePreview() {
		previewLayout.setVisibility(View.GONE);
		previewTipsLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Does nothing unless AppState.previewTipEnabled; each call restarts the MSG_HIDE_TIP timer so
	 * the tip collapses duration ms after the latest call.
	 */
	public void showPreviewTip(long duration) {
		if (AppState.previewTipEnabled) {
			previewText.setText(R.string.noorder_message_1);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewTipsLayout.getLayoutParams();
			lp.width = getResources().getDimensionPixelSize(R.dimen.VDP_240);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			previewTipsLayout.setLayoutParams(lp);
			previewTipsLayout.setVisibility(View.VISIBLE);
			handler.removeMessages(MSG_HIDE_TIP);
			handler.sendEmptyMessageDelayed(MSG_HIDE_TIP, duration);
		}
	}
	
	public void clearIndicator() {
		indicatorLayout.removeAllViews();
	}

	public void addIndicator(TextView tvIndicator) {
		indicatorLayout.addView(tvIndicator);
	}

	/**
	 * Matches by view id and uses the child position as the pager index, so indicators must be
	 * added in page order.
	 */
	public void selectIndicator(int id, ViewPager vPager) {
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			TextView tvIndicator = (TextView) indicatorLayout.getChildAt(i);
			if (tvIndicator.getId() == id) {
				vPager.setCurrentItem(i);
				tvIndicator.setSelected(true);
			} else {
				tvIndicator.setSelected(false);
			}
		}
	}

	/**
	 * The fragment is added to selectPlayLayout only the first time and shown afterwards;
	 * commitAllowingStateLoss lets this run after state is saved, at the cost of the transaction
	 * not being restored.
	 */
	public void showSelectFragment(BaseFragment fragment) {
		selectPlayLayout.setVisibility(View.VISIBLE);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (!getFragmentManager().getFragments().contains(fragment)) {
			transaction.add(R.id.layout_select_play, fragment);
		}
		transaction.show(fragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Null entries are skipped, so callers can pass fragments that were never created.
	 */
	public void hideSelectFragments(BaseFragment... fragments) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (BaseFragment fragment : fragments) {
			if (fragment != null) {
				transaction.hide(fragment);
			}
		}
		transaction.commitAllowingStateLoss();
		selectPlayLayout.setVisibility(View.GONE);
	}

	public void setFlowVisible(boolean visible) {
		flowLayout.setVisibility(visible == true ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * For hosts that forward raw touch events: on ACTION_UP it resets the volume and brightness
	 * baselines and performs the seek chosen during a horizontal drag, then still feeds the
	 * detector. Drag seeks are applied only here.
	 */
	public boolean onGestureEnd(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_UP) {
			startVolume = -1;
			brightnessLevel = -1;
			if (seekDelta > 0) {
				videoView.seekTo(seekTarget);
			}
			seekDelta = 0;

			handler.removeMessages(MSG_HIDE_BARS);
			handler.sendEmptyMessageDelayed(MSG_HIDE_BARS, 4 * 1000);
		}
		return gestureDetector.onTouchEvent(ev);
	}
	
	/**
	 * Interprets gestures on the video: taps toggle bars, vertical drags at the edges change
	 * volume or brightness, horizontal drags choose a seek target.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Every tenth tap shows the play URL
			tapCount ++;
			if (tapCount % 10 == 0) {
				urlText.setVisibility(View.VISIBLE);
			} else {
				urlText.setVisibility(View.GONE);
			}

			if (!locked) {
				// The new state is the opposite of the progress layout's current visibility.
				showControls(playerProgressLayout.getVisibility() != View.VISIBLE);
			}
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (locked) { // locked
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
			// Distances are measured from the gesture's down event e1, not from the previous
			// scroll step, so each value covers the whole drag so far.
			float mOldX = e1.getRawX();
			float mOldY = e1.getRawY();
			int y = (int) e2.getRawY();
			int x = (int) e2.getRawX();
			Display disp = getActivity().getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int windowWidth = dm.widthPixels;
			int windowHeight = dm.heightPixels;
			// In portrait the active area is the video view's height scaled to the window width,
			// or 16:9 of the width before the view has a size; 1080 px wide gives 607 px.
			if(orientation == Configuration.ORIENTATION_PORTRAIT) {
				windowHeight = (videoView.getView().getWidth() > 0
						&& videoView.getView().getHeight() > 0) ? 
						videoView.getView().getHeight() * windowWidth / videoView.getView().getWidth() : windowWidth * 9 / 16;
			}

			Logger.logInfo("VideoPlayer", "windowWidth" + windowWidth + "windowHeight" + windowHeight
					+ "disp.getHeight()" + disp.getHeight() + "mOldY - y" + (mOldY - y)
					+ "mOldY" + mOldY + "y" + y);

			// Vertical drags on the right edge change volume, on the left edge brightness
			if (mOldX > windowWidth * 4.0 / 5 && (Math.abs(mOldY - y) > 10))
			{
				// Upward drags give positive ratios: 300 px up on a 607 px area is 0.494, which on
				// a 15-step stream adds 7 steps to the baseline.
				adjustVolume((mOldY - y) / windowHeight);
			} else if (mOldX < windowWidth / 5.0 && (Math.abs(mOldY - y) > 10)) {
				// Brightness divides by ten times the height, so the same 300 px drag adds about
				// 0.049.
				adjustBrightness((mOldY - y) / (windowHeight * 10));
			}
			
			// Live content leaves here after any volume or brightness change; seeking needs a
			// playing video and no buffering.
			if (videoView.isPlaying() && seekEnabled) {
				if (controller.isLive()) {
					return super.onScroll(e1, e2, distanceX, distanceY);
				}

				// Only a mostly horizontal drag longer than 50 px counts as seeking.
				if (Math.abs(x - mOldX) > Math.abs(y - mOldY) && Math.abs(x - mOldX) > 50) {
					int duration = videoView.getDuration();
					int pos = videoView.getCurrentPosition();
					if (duration > 0) {
						int previous = (pos * 100) / duration;
						progressBar.setProgress(previous);
					}
					
					// The drag fraction of the width scales the duration: 270 px on a 1080 px
					// width over 600000 ms moves 150000 ms forward.
					int delta = (int) ((x - mOldX) / windowWidth * duration);
					seekTarget = pos + delta;
					seekTarget = seekTarget <= duration ? seekTarget : duration;
					seekTarget = seekTarget < 0 ? 0 : seekTarget;
					
					if (delta > 0) {
						speakerImage.setImageResource(R.drawable.player_gesture_forward);
					} else {
						speakerImage.setImageResource(R.drawable.player_gesture_rewind);
					}
					volumeLayout.setVisibility(View.VISIBLE);
					// The volume overlay is reused to preview the target time and hides after two
					// seconds.
					handler.sendEmptyMessageDelayed(MSG_CLOSE_THE_VOLUME_LAYOUT, 2 * 1000);
					
					String durationStr = durationText.getText().toString();
					String targetStr = TimeUtils.formatDuration(seekTarget);
					volumeText.setText(targetStr + "/" + durationStr);
					currentTimeText.setText(targetStr);
					// Counts seek-producing steps so onGestureEnd knows a seek is pending.
					seekDelta ++;
				}
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * @return true if the key was handled
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// result starts true and only the default case clears it, so the listed keys count as
		// handled, including back, which only logs here.
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				togglePlayState();
			break;
	
			case KeyEvent.KEYCODE_BACK:
				Logger.logInfo("VideoPlayer", "KEYCODE_BACK in");
			break;
			
			case KeyEvent.KEYCODE_DPAD_UP:
				showControls(false);
				break;
				
			case KeyEvent.KEYCODE_DPAD_DOWN:
				stopPlayback();
				break;
				
			// Left and right only move the bar by its key increment; this method issues no seek.
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					progressBar.setProgress(progressBar.getProgress() - progressBar.getKeyProgressIncrement());
				} else {
					progressBar.setProgress(progressBar.getProgress() + progressBar.getKeyProgressIncrement());
				}
				break;
				
			default:
				result = false;
				break;
		}
		
		return result;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Back is decided on key up; returning false reports the key as unhandled.
		boolean result = true;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Free content, or any content in portrait, saves history, stops and reports the
				// key unhandled; other content in landscape only rotates to portrait and reports
				// it handled. While locked the key is consumed with no action.
				if (!locked) {
					if (controller.isFree()) {
						handler.removeMessages(MSG_HIDE_PREVIEW);
						controller.saveHistory(false);
						stopPlayback();
						return false;
					}
					else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						handler.removeMessages(MSG_HIDE_PREVIEW);
						controller.saveHistory(false);
						stopPlayback();
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						return false;
					}
					else {
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						restoreAutoRotation();
					}
				}
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// The getMax check skips a bar without a range.
				if (progressBar.getMax() != 0) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						progressBar.setProgress(progressBar.getProgress() - progressBar.getKeyProgressIncrement());
					} else {
						progressBar.setProgress(progressBar.getProgress() + progressBar.getKeyProgressIncrement());
					}
				}
				break;
			
			default:
				result = false;
				break;
		}
		
		return result;
	}

	/**
	 * Portrait back and free content leave the page after saving history and stopping; other
	 * content in landscape just returns to portrait.
	 */
	private void handleBack(boolean isPortrait) {
		if (isPortrait) {
			handler.removeMessages(MSG_HIDE_PREVIEW);
			controller.saveHistory(false);
			stopPlayback();
			PanelManager.getInstance().closePage(null);
		}
		else if (controller.isFree()) {
			handler.removeMessages(MSG_HIDE_PREVIEW);
			controller.saveHistory(false);
			stopPlayback();
			PanelManager.getInstance().closePage(null);
		}
		else {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			restoreAutoRotation();
		}
	}

	private void togglePlayState() {
		// Favourite, download, share, DLNA and this toggle all share this gate: with
		// AppState.notLoggedIn set they only show the login prompt.
		if (AppState.notLoggedIn && controller.isFree()) {
			showLoginDialog();
			return;
		}

		// The login prompt above fires only for free content while AppState.notLoggedIn is set.
		// Without flow confirmation nothing happens, and a view that is already playing replaces a
		// stale status with STARTED so the toggle pauses.
		if (!flowConfirmed) {
			return;
		}
		
		if (videoView.isPlaying()) {
			playerStatus = PlayerStatus.STARTED;
		}
		Logger.logInfo("VideoPlayer", "player state = " + playerStatus);
		switch (playerStatus) {
			// These states restart from the URL after 200 ms, with the pause icon set before the
			// video actually starts; INITIALIZED, PREPARING and ERROR have no case and do nothing.
			case IDLE:
			case STOPPED:
			case PLAYCOMPLETED:
				handler.sendEmptyMessageDelayed(MSG_INIT_PLAYING, 200);
				showControls(true);
				playButton.setImageResource(R.drawable.player_pause_btn_normal);
				break;
				
			case STARTED:
				videoView.pause();
				playerStatus = PlayerStatus.PAUSED;
				playButton.setImageResource(R.drawable.player_play_btn_normal);
				handler.removeMessages(MSG_HIDE_BARS);
				showControls(true);
				break;
				
			case PAUSED:
				playerStatus = PlayerStatus.STARTED;
				videoView.start();
				playButton.setImageResource(R.drawable.player_pause_btn_normal);
				handler.removeMessages(MSG_HIDE_BARS);
				showControls(true);
				break;
		}
	}

	/**
	 * Reads the orientation from the current configuration before locking to it, then redraws the
	 * controls for the new lock state.
	 */
	private void toggleLock() {
		locked = !locked;
		orientation = getResources().getConfiguration().orientation;
		setOrientationLock(locked, orientation);

		handler.removeMessages(MSG_HIDE_BARS);
		showControls(true);
		if(locked)
		{
			lockButton.setImageResource(R.drawable.player_lock_btn_normal);
		}
		else
		{
			lockButton.setImageResource(R.drawable.player_unlock_btn_normal);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void setOrientationLock(boolean locked, int orientation) {
		if (locked) {
			if (orientation != Configuration.ORIENTATION_PORTRAIT) {
				int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
				switch(rotation) {
					case Surface.ROTATION_90:
						orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						break;
					case Surface.ROTATION_270:
						orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						break;
				}
			}

			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else {
				getActivity().setRequestedOrientation(orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
						? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		else {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * Forces landscape and starts the title clock one second later; if auto-rotate is on the lock
	 * is released after two seconds so the sensor can take over.
	 */
	private void switchToLandscape() {
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		restoreAutoRotation();
		handler.removeMessages(MSG_UPDATE_TIMER);
		handler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, 1000);
	}
	
	/**
	 * Reads the system setting on every call, treating a missing value as 0, meaning off.
	 */
	private void restoreAutoRotation() {
		autoRotateSetting = Settings.System.getInt(getContext().getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
		if (autoRotateSetting == 1) {
			handler.removeMessages(MSG_RESTORE_ORIENTATION);
			handler.sendEmptyMessageDelayed(MSG_RESTORE_ORIENTATION, 2000);
		}
	}
	
	/**
	 * Every call also hides the side panel. Fullscreen adds FLAG_FULLSCREEN and
	 * FLAG_LAYOUT_NO_LIMITS; leaving it clears both.
	 */
	private void setFullscreenFlags(boolean fullscreen) {
		handler.sendEmptyMessage(MSG_HIDE_SELECT_PLAY);
		if (fullscreen) {
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(lp);
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		else {
			WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
			lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(lp);
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * Places a call directly with ACTION_CALL once confirmed, which needs the CALL_PHONE
	 * permission; the number in the message and the one in the tel: URI are separate literals and
	 * have to be kept equal.
	 */
	private void showCallDialog() {
		ExtraDialog.Builder builder = new ExtraDialog.Builder(getActivity(), R.layout.extra_dialog_two_btn)
				.setMessage("是否拨打电话：4000000000").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent mIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+ "4000000000" ));
						startActivity(mIntent);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		ExtraDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Login is required; the request id follows favorited, and neither the flag nor the icon
	 * changes here, so the caller updates them through setFavorited and setFavIcon.
	 */
	private void toggleFavorite() {
		if (AppState.notLoggedIn) {
			showLoginDialog();
			return;
		}

		if (favorited) {
			controller.sendUserCenterRequest(5004);
		}
		else {
			controller.sendUserCenterRequest(5002);
		}
	}
	
	/**
	 * Login is required; which dialog appears depends on onMobileData as set in onResume.
	 */
	private void startDownload(boolean isPortrait) {
		if (AppState.notLoggedIn) {
			showLoginDialog();
			return;
		}

		if (!onMobileData) {
			showDataWarningDialog(isPortrait);
		}
		else {
			showNoOrderDialog();
		}
	}

	/**
	 * @param cid content id
	 * @return local m3u8 path of the finished download with this id, or an empty string
	 */
	public String getLocalDownloadUrl(String cid) {
		// A DbException or no match returns an empty string; a match with local URL L returns L +
		// ".m3u8".
		try {
			// Only finished downloads are searched. The first record with a matching cid wins.
			List<DownloadingDO> array = dbUtils.findAll(Selector.from(DownloadingDO.class).where("process","==", "下载已完成"));
			if(array != null) {
				for (DownloadingDO item : array) {
					if (item.cid.equals(cid)) {
						return item.getLocalUrl() + ".m3u8";
					}
				}
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Login is required. The popup and its share model are created on the first call only, so
	 * later share models from the controller are not picked up; the column layout follows each
	 * call's orientation.
	 */
	private void showShareDialog(boolean isPortrait) {
		if (AppState.notLoggedIn) {
			showLoginDialog();
			return;
		}

		if (sharePopup == null) {
			ShareSDK.initSDK(getContext());
			sharePopup = new SharePopupWindow(context);
			sharePopup.setActionListener(new ShareListener());
			sharePopup.setShareModel(controller.getShareModel());
		}
		sharePopup.setMultiColumn(isPortrait);
		sharePopup.showPopup();
		sharePopup.showAtLocation(playerLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Each callback switches to the UI thread before showing its toast and closing the popup.
	 */
	private class ShareListener implements PlatformActionListener {

		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.showToast("分享成功");
					if (sharePopup != null) {
						sharePopup.dismiss();
					}
				}
			});
		}

		@Override
		public void onError(Platform platform, int action, Throwable error) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.showToast("分享失败");
					if (sharePopup != null) {
						sharePopup.dismiss();
					}
				}
			});
		}

		@Override
		public void onCancel(Platform platform, int action) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.showToast("分享取消");
					if (sharePopup != null) {
						sharePopup.dismiss();
					}
				}
			});
		}
		
	}
	
	/**
	 * Needs a login and a non-empty playUrl; without Wi-Fi it passes state 0 to dlnaListener,
	 * which matches none of its cases, so no menu appears.
	 */
	private void showDlnaMenu() {
		if (AppState.notLoggedIn) {
			showLoginDialog();
			return;
		}

		if (TextUtils.isEmpty(playUrl)) {
			return;
		}
		
		if(!TvHelperManager.getInstance().getWifiManager(getActivity()).isWifiConnected()){
			dlnaListener.onStateChanged(0,null);
		}
		else {
			// Any open menu is dismissed and a new one built from the current device list, with
			// the scan entry last.
			dismissDlnaMenu();
			dlnaMenu = new tvPopupMenu(getActivity());
			//add a caption item
			dlnaMenu.addCaption(-1,getActivity().getString(R.string.menu_select_connection));
			//add render devices name into a list
			for(int i = 0; i < TvHelperManager.getInstance().getUpnpConnection().getDeviceCount(); i ++){
				DeviceItem device = TvHelperManager.getInstance().getUpnpConnection().getDevice(i);
				String sName = device.toString();
				//get last used render device
				if (TvHelperManager.getInstance().getUpnpConnection().getStaleDevice() == device ){
					dlnaMenu.addItem(i, sName, getActivity().getString(R.string.menu_remote), false, true, false);
				}
				else{
					dlnaMenu.addItem(i, sName);
				}
			}
			dlnaMenu.addItem(1000,getActivity().getString(R.string.tvhelpmain_scan_title));
			dlnaMenu.setOnMenuItemClickListener(dlnaMenuListener);
			dlnaMenu.showAnchored(getActivity().getWindow().findViewById(android.R.id.content));
		}
	}
	
	/**
	 * Only a showing menu is dismissed; the old object stays referenced until showDlnaMenu
	 * replaces it.
	 */
	private void dismissDlnaMenu() {
		if (dlnaMenu != null) {
			if (dlnaMenu.isShowing()) {
				dlnaMenu.dismiss();
			}
		}
	}
	
	/**
	 * Restores the saved volume percent on STREAM_MUSIC, defaulting to 40 when nothing is stored:
	 * 40 % of a 15-step stream sets index 6.
	 */
	private void initAudio() {
		audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		String volumeString = PlayerPreferences.getInstance().getString("PLAYER_VOLUME");
		if (volumeString != null && volumeString.length() > 0) {
			volumeLevel = Integer.parseInt(volumeString);
		}
		else {
			volumeLevel = 40;
		}

		// Only a stored -1 reaches this branch, which adopts the system volume and forces 0 in
		// silent or vibrate mode.
		if (volumeLevel == -1) {
			volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / maxVolume;
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				volumeLevel = 0;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			}
		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (volumeLevel * maxVolume) / 100, 0);
		}
	}
	
	/**
	 * Volume moves relative to the stream index captured at the start of the drag, then is clamped
	 * to 0..maxVolume; a baseline of 5 with ratio 0.5 on 15 steps gives 12, shown as 80 %.
	 */
	private void adjustVolume(float deltaYRatio) {
		if (startVolume == -1) {
			startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (startVolume < 0)
				startVolume = 0;
			speakerImage.setImageResource(R.drawable.video_volumn_bg);
			volumeLayout.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(MSG_CLOSE_THE_VOLUME_LAYOUT, 2 * 1000);
		}

		int index = (int) (deltaYRatio * maxVolume) + startVolume; 

		if (index > maxVolume)
			index = maxVolume;
		else if (index < 0)
			index = 0;

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_PLAY_SOUND);

		int percent = index * 100 / maxVolume;
		volumeText.setText(percent + "%");
		// setVolumeLevel writes the same percent again and records what the stream actually holds.
		setVolumeLevel(percent);
	}

	/**
	 * Clamps to 0..100 and skips the write when unchanged; volumeLevel is then re-read from the
	 * stream, so 50 % on 15 steps writes index 7 and records 46.
	 */
	private void setVolumeLevel(final int value) {
		int realValue;
		if (value <= 0) {
			realValue = 0;
		} else if (value > 100) {
			realValue = 100;
		} else {
			realValue = value;
		}
		if (volumeLevel == realValue) {
			return;
		}
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (realValue * maxVolume) / 100, AudioManager.FLAG_PLAY_SOUND);
		volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / maxVolume;
	}
	
	/**
	 * Stores the current stream volume as a percent string for initAudio on the next creation.
	 */
	private void saveVolume() {
		volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / maxVolume;
		PlayerPreferences.getInstance().putValue("PLAYER_VOLUME", "" + volumeLevel);
	}
	
	/**
	 * Saves the window's current brightness as SYSTEM_BRIGHTNESS before applying anything, then
	 * applies a positive stored player brightness; a missing, zero or negative value leaves the
	 * window unchanged.
	 */
	private void initBrightness() {
	    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
	    PlayerPreferences.getInstance().putValue("SYSTEM_BRIGHTNESS", String.valueOf(lp.screenBrightness));

		String brightnessString = PlayerPreferences.getInstance().getString("PLAYER_BRIGHTNESS");
		float brightness;
		if (brightnessString != null && brightnessString.length() > 0) {
			brightness = Float.parseFloat(brightnessString);
		}
		else {
			brightness = 0;
		}

		if (brightness > 0) {
			setScreenBrightness(brightness);
		}
	}
	
	/**
	 * The baseline is taken from the window at the first step of a drag; a negative no-override
	 * value becomes 0.01. A baseline of 0.5 plus 0.049 gives 0.549, shown as 54 %.
	 */
	private void adjustBrightness(float deltaYRatio) {
		if (brightnessLevel < 0) {
			brightnessLevel = getActivity().getWindow().getAttributes().screenBrightness;
			if (brightnessLevel <= 0.00f) {
				brightnessLevel = 0.00f;
			}
			if (brightnessLevel < 0.01f) {
				brightnessLevel = 0.01f;
			}
			speakerImage.setImageResource(R.drawable.player_brightness_bg);
			volumeLayout.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(MSG_CLOSE_THE_VOLUME_LAYOUT, 2 * 1000);
		}

		brightnessLevel = setScreenBrightness(brightnessLevel + deltaYRatio);

		int progress = (int) (brightnessLevel * 100);
		volumeText.setText(progress + "%");
	}

	/**
	 * Clamps to 0.01..1, applies the value to the window and returns it, so callers track the
	 * clamped figure.
	 */
	private float setScreenBrightness(float value) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		if (value > 1f) {
			value = 1f;
		} else if (value < 0.01f) {
			value = 0.01f;
		}
		lp.screenBrightness = value;
		getActivity().getWindow().setAttributes(lp);
		return value;
	}

	private void restoreBrightness() {
		final float currentBrightness = getActivity().getWindow().getAttributes().screenBrightness;
		// Saves the player brightness for the next session, then restores the window's earlier
		// value, including a negative one meaning no override.
		PlayerPreferences.getInstance().putValue("PLAYER_BRIGHTNESS", "" + currentBrightness);

		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		String brightnessString = PlayerPreferences.getInstance().getString("SYSTEM_BRIGHTNESS");
		float brightness;
		if (brightnessString != null && brightnessString.length() > 0) {
			brightness = Float.parseFloat(brightnessString);
		} else {
			brightness = 0;
		}
		
		// A positive saved value is clamped and reapplied, a negative one is written as is, and
		// zero leaves the player brightness on the window.
		if (brightness > 0) {
			setScreenBrightness(brightness);
		} else if (brightness < 0) {
			lp.screenBrightness = brightness;
			getActivity().getWindow().setAttributes(lp);
		}
	}
	
	/**
	 * Message codes handled in handleMessage; any new code needs a case there and a value distinct
	 * from the others.
	 */
	private static final int MSG_INIT_PLAYING = 1000;
	private static final int MSG_HIDE_BARS = 1001;
	private static final int MSG_HIDE_PREVIEW = 1002;
	private static final int MSG_RESTORE_ORIENTATION = 1003;
	private static final int MSG_HIDE_SELECT_PLAY = 1004;
	private static final int MSG_JUMP_NEXT_CHANNEL = 1005;
	private static final int MSG_CLOSE_VOLUME_LAYOUT_QUICKLY = 1006;
	
	private static final int MSG_SHOW_NET_HIDDEN_MESSAGE = 1007;
	private static final int MSG_SHOW_NET_MESSAGE = 1008;
	
	private static final int MSG_CLOSE_THE_VOLUME_LAYOUT = 1009;
	private static final int MSG_UPDATE_TIMER = 1010;
	private static final int MSG_HIDE_TIP = 1012;
	private static final int MSG_STOP_PLAYING = 1013;

}
