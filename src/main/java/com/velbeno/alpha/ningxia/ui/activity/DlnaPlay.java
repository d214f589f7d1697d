/*
 * Plays one media URL on a remote UPnP renderer chosen by device id, and shows its progress on a
 * small control screen. onCreate reads the intent extras, wraps the URL and title in a DIDL-Lite
 * video item and hands it to the shared TvProjectionController, whose replies arrive through
 * onProjectionEvent. A successful URI set triggers play. A successful play starts a 500 ms poll
 * through handler message 1002, and each position reply refreshes the times and seek bar and
 * schedules the next tick. The static playState is updated by play, pause and transport-state
 * replies, and it decides whether the big button pauses or resumes; live streams skip polling and
 * have seeking disabled.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.dlna.tool.DeviceItem;
import com.velbeno.alpha.ningxia.dlna.tool.TvProjectionController;
import com.velbeno.alpha.ningxia.dlna.tool.TvHelperManager;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.dlna.tool.tvPopupMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.sdk.util.Logger;

import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

public class DlnaPlay extends RootActivity implements
		MediaPlayer.OnBufferingUpdateListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener,TvProjectionController.ProjectionListener {
	enum AMMF_STATE {
		IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYCOMPLETED
	};

	@ViewInject(R.id.btnBack)
	ImageView backButton;
	@ViewInject(R.id.tvTitle)
	TextView titleView;
	@ViewInject(R.id.tvExit)
	TextView exitView;

	@ViewInject(R.id.tvCurrentTime)
	TextView currentTimeView;

	@ViewInject(R.id.tvDuration)
	TextView durationView;

	@ViewInject(R.id.seekBar)
	SeekBar seekBar;

	@ViewInject(R.id.img_play_big)
	ImageView playBigButton;

	AMMF_STATE state = AMMF_STATE.IDLE;
	private tvPopupMenu popupMenu = null;
	long lastTimestamp = 0;
	private int deviceId = 0;
	private boolean liveStream = false;
	private String playUrl = "";
	private String title = "";
	
	/**
	 * Track length in whole seconds, 0 until a position reply parses to a nonzero value; seeking
	 * multiplies the seek bar fraction by it.
	 */
	private int duration = 0;
	private int lastPosition = 0;
	
	// -1: not started, 2: playing, 3: paused
	public static int playState = -1;
	public static int counter = 0;
	

	@Override
	protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getId() {
		return 23;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_dlna);
		// Views must be injected, and the extras read, before listeners and the title are set.
		// playOnDevice needs deviceId, title and playUrl from the extras.
		ViewUtils.inject(this);
		readExtras();
		initViews();
		playOnDevice();
	}

	@Override
	protected void onDestroy() {
		// Clears the controller's listener so replies arriving after destruction no longer call
		// into this activity's views.
		TvProjectionController.getInstance().setListener(null);
		super.onDestroy();
	}

	/**
	 * Message 1002 is the poll tick, and it is acted on only when the base handleMessage returns
	 * true; this method returns false either way. Each tick requests position and transport info
	 * from the controller, and events 6 and 7 below read a PositionInfo and a TransportState.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (super.handleMessage(msg)) {
			switch (msg.what) {
			case 1002: {
				if (!liveStream) {
					requestMediaInfo();
					requestPosition();
				}
			}
				break;
			}
		}
		return false;
	}

	/**
	 * Without extras the defaults stay: an empty URL and title, device 0 and a non-live stream.
	 */
	private void readExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			playUrl = bundle.getString("playUrl");
			title = bundle.getString("title");
			deviceId = bundle.getInt("DeviceID");
			liveStream = bundle.getBoolean("isLive");
		}
	}

	private void initViews() {
		backButton.setOnClickListener(this);
		exitView.setOnClickListener(this);
		playBigButton.setOnClickListener(this);

		titleView.setText(title);

		if (!liveStream) {
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					DlnaPlay.this.seekBar
							.setProgress(seekBar.getProgress());
					// The bar fraction is scaled by duration into seconds, so progress 50 of max
					// 100 with a duration of 3600 passes 1800.0; while duration is still 0 every
					// seek goes to 0.
					float pos = (float) DlnaPlay.this.seekBar
							.getProgress()
							/ (float) DlnaPlay.this.seekBar.getMax();
					seekToFraction(pos * duration);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}
			});
		} else {
			// For live streams the bar is disabled, matching the polling that event 1 and
			// handleMessage skip when liveStream is set.
			seekBar.setEnabled(false);
		}
	}

	/**
	 * Makes the device with deviceId the connection's current device, then builds a one-resource
	 * video item whose id is the title and whose parent is "1", with protocol info from a default
	 * MimeType. The boolean from playVideoItem is not checked here.
	 */
	private void playOnDevice() {
		DeviceItem device = TvHelperManager.getInstance().getUpnpConnection()
				.getDevice(deviceId);
		TvHelperManager.getInstance().getUpnpConnection().setCurrentDevice(device);

		VideoItem itme = new VideoItem();
		itme.setTitle(title);
		itme.setId(title);
		itme.setParentID("1");

		Res res = new Res();
		res.setValue(playUrl);
		res.setProtocolInfo(new ProtocolInfo(new MimeType()));
		itme.addResource(res);

		playVideoItem(itme);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser == true) {
			TvProjectionController.getInstance().setInTvMode(true);
			TvProjectionController.getInstance().setVolume(seekBar.getProgress());
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			PanelManager.getInstance().closePage(null);
			break;
		case R.id.tvExit:
			stopAndExit();
			break;
		case R.id.img_play_big:
			Log.i("Player", "playState=" + playState);
			// playState 2 or -1 sends pause, and 3, 1, 6 or 7 sends play; any other value makes
			// the tap do nothing. playState changes only when the controller's reply event
			// arrives, not on the tap itself.
			if (playState == 2 || playState == -1) {
				pausePlayback();
			} else if (playState == 3 || playState == 1 || playState == 6 || playState == 7) {
				resumePlayback();
			}

			break;

		}
	}

	/**
	 * Returns false if the DIDL metadata can't be generated, which happens before TV mode is
	 * touched. It also returns false if setMediaUri reports failure, and then TV mode and the
	 * listener are reset. This activity is registered for events only on success.
	 */
	private boolean playVideoItem(VideoItem item) {
		boolean result = true;
		String tvUri = item.getFirstResource().getValue();
		Logger.logInfo("tvUri = " + tvUri);
		DIDLContent didl = new DIDLContent();
		didl.addItem(item);
		String metadata;
		try {
			metadata = new DIDLParser().generate(didl);
		} catch (Exception ex) {
			Log.e(TvHelperManager.LOG_TAG, "video get DIDLContent failed:" + ex.toString());
			ex.printStackTrace();
			return false;
		}
		
		TvProjectionController.getInstance().setInTvMode(true);
		if (TvProjectionController.getInstance().setMediaUri(tvUri, metadata, 0)) {
			TvProjectionController.getInstance().setListener(this);
		} else {
			TvProjectionController.getInstance().setInTvMode(false);
			TvProjectionController.getInstance().setListener(null);
			result = false;
		}
		return result;
	}

	/**
	 * Event 0 is the URI set, and success starts play; 1 marks playing and restarts polling; 2
	 * marks paused; 6 carries position and 7 transport state. Failures of 0 to 2 are only logged.
	 * A failed position reply, or one that throws while being read, does not reschedule message
	 * 1002, so polling stops until another play success.
	 */
	@Override
	public void onProjectionEvent(int event, boolean result, String hint,
			Object data) {
		switch (event) {
		case 0: {
			if (!result)
				Log.e(TvHelperManager.LOG_TAG, "SET_MULTIMEDIAURI_ACTION failed :" + hint);
			else {
				Log.d(TvHelperManager.LOG_TAG, "SET_MULTIMEDIAURI_ACTION success");
				// Playback is requested only after the renderer has accepted the URI.
				resumePlayback();
			}
			break;
		}
		case 1: {
			if (!result)
				Log.e(TvHelperManager.LOG_TAG, "PLAY_ACTION failed :" + hint);
			else {
				Log.d(TvHelperManager.LOG_TAG, "PLAY_ACTION success ");
							
				if(!liveStream) {
					// Removing any pending tick first keeps a single poll chain alive even when
					// play succeeds more than once.
					handler.removeMessages(1002);  
					handler.sendEmptyMessageDelayed(1002, 500);
				}
				playState = 2;
				playBigButton.setImageResource(R.drawable.player_play_btn_normal);
			}
		}
			break;
		case 2: {
			if (!result)
				Log.e(TvHelperManager.LOG_TAG,
						"PLAY_ACTION failed :" + hint);
			else {
				Log.d(TvHelperManager.LOG_TAG,
						"PLAY_ACTION success ");
				playState = 3;
				playBigButton.setImageResource(R.drawable.player_pause_btn_normal);
			}
		}
			break;
		case 6: {
			if (result) {
				try {
					PositionInfo posInfo = (PositionInfo)data;
					
					int pos = parseDuration(posInfo.getRelTime());
					// Duration is parsed only while it is 0, so a renderer that reports a zero
					// length is read again on every poll.
					if(duration == 0) {
						duration = parseDuration(posInfo.getTrackDuration());
					}
					
					// pos is clamped to 0..duration; while duration is 0 this forces pos to 0.
					if(pos < 0) pos = 0;
					if(pos > duration) pos = duration;
					currentTimeView.setText(posInfo.getRelTime());
					durationView.setText(posInfo.getTrackDuration());
					// Progress is on a 0–100 scale, which matches the divide by getMax() when
					// seeking. For example, pos 90 of duration 3600 gives 2. A zero duration
					// shows 0 and the re-poll below is still scheduled.
					seekBar.setProgress(duration > 0 ? pos*100/duration : 0);
					
					handler.removeMessages(1002);  
					handler.sendEmptyMessageDelayed(1002, 500);
				} catch(Exception ex) {
				}
			}
			break;
		}
		case 7: {
			if (result) {
				try { 
					TransportState state = (TransportState)data;
					// Any state other than PLAYING or RECORDING, such as STOPPED or
					// PAUSED_PLAYBACK, counts as paused (3).
					if(state != TransportState.PLAYING && state != TransportState.RECORDING) {
						playState = 3;
						playBigButton.setImageResource(R.drawable.player_pause_btn_normal);
					} else {
						playState = 2;
						playBigButton.setImageResource(R.drawable.player_play_btn_normal);
					}
				} catch(Exception ex) {
				}
			}
			break;
		}
		default:
			break;
		}

		if (false)
			TvHelperManager.getInstance().showToast(null, this);
	}
	
	// Converts "h:mm:ss" to seconds; returns 0 if the text can't be parsed
	private int parseDuration(String s) {
		// For example "1:02:03" gives 3600 + 120 + 3 = 3723, and fields after the third are
		// ignored. Null input, fewer than three fields, or a seconds field with a fraction such as
		// "0:00:05.5" all end in the catch.
		int res = 0;
		try {
			String[] arr = s.split(":");
			res = Integer.parseInt(arr[0]) * 3600 + Integer.parseInt(arr[1]) * 60 + Integer.parseInt(arr[2]);
		} catch(Exception ex) {
		}
		return res;
	}
	
	private void requestMediaInfo() {
		TvProjectionController.getInstance().getPositionInfo();
	}
	
	private void requestPosition() {
		TvProjectionController.getInstance().getTransportInfo();
	}
	
	private void resumePlayback() {
		TvProjectionController.getInstance().play();
	}
	
	private void pausePlayback() {
		TvProjectionController.getInstance().pause();
	}

	/**
	 * Unlike the back button, which only closes the page, exit tells the renderer to stop and
	 * clears TvHelperManager.debugMode before closing.
	 */
	private void stopAndExit() {
		TvProjectionController.getInstance().stop();
		TvHelperManager.debugMode = false;
		PanelManager.getInstance().closePage(null);
	}
	
	/**
	 * Takes a time in seconds and passes it multiplied by 1000 and truncated, so 1800.5 becomes
	 * 1800500.
	 */
	private void seekToFraction(float frac) {
		int pos = (int)(frac * 1000);
		TvProjectionController.getInstance().seek(pos);
	}
}
