/*
 * Drives playback on a paired UPnP renderer by sending AVTransport and RenderingControl actions
 * through the shared control point. Most public methods check for a service, a control point and
 * TV mode, then wrap the request in a Runnable that is pushed onto a queue. One daemon worker
 * thread drains that queue in order. setMultimediaURI instead reaches the queue through a 500 ms
 * delayed post on the Handler. Action results and transport-state changes from the AVTransport
 * event subscription are posted back through the Handler as actionCallBackResult, which calls the
 * registered TVProjectionPlayerCallBack with one of the action codes.
 */
package com.nornezo.promotion.dlna.tool;

import android.os.Handler;

import com.nornezo.platform.util.WasuLog;
import com.velbeno.alpha.ningxia.dlna.tool.DeviceItem;
import com.velbeno.alpha.ningxia.dlna.tool.DeviceManager;
import com.velbeno.alpha.ningxia.dlna.tool.TvHelperManager;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.avtransport.callback.GetMediaInfo;
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.SetNextAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.avtransport.callback.Zoom;
import org.teleal.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.teleal.cling.support.avtransport.lastchange.AVTransportVariable;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.renderingcontrol.callback.GetVolume;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;
import org.teleal.common.util.Exceptions;

public class TVProjectionPlayer {
	/**
	 * Shared instance handed out by getInstance; destroy clears it only when it still points at
	 * the instance being destroyed.
	 */
	private static TVProjectionPlayer mProjectionPlayer = null;

	/**
	 * These media type ids become the UPnP instance ID in setMultimediaURI, so passing
	 * MEDIATYPEID_IMAGE makes every later action address instance 1.
	 */
	public final static int MEDIATYPEID_VIDEO = 0;
	public final static int MEDIATYPEID_IMAGE = 1;
	public final static int MEDIATYPEID_MUSIC = 2;

	/**
	 * Action codes passed as actionType to TVProjectionPlayerCallBack.actionResult.
	 * SYNCHRONIZATION_STATUS is reported both by updateTransportInfo polling and by subscription
	 * events, with the transport state as data.
	 */
	public final static int SET_MULTIMEDIAURI_ACTION = 0;
	public final static int PLAY_ACTION = 1;
	public final static int PAUSE_ACTION = 2;
	public final static int STOP_ACTION = 3;
	public final static int SEEK_ACTION = 4;
	public final static int ZOOM_ACTION = 5;
	public final static int GET_POSITIONINFO_ACTION = 6;
	public final static int SYNCHRONIZATION_STATUS = 7;
	public final static int SET_NEXTAVTRANSPORT_URI = 8;
	public final static int GET_MEDIA_INFO = 9;
	public final static int GET_VOLUME = 10;
	public final static int SET_VOLUME = 11;

	public interface TVProjectionPlayerCallBack {
		/**
		 * data carries MediaInfo, PositionInfo, a transport state, an Integer for GET_VOLUME or a
		 * Long for SET_VOLUME on success, and null otherwise. errMsg is null on success.
		 */
		void actionResult(int actionType, boolean bSuccess, String errMsg, Object data);
	}

	/**
	 * FIFO queue of pending actions, read and written only while holding notifyObject.
	 */
	List<Runnable> mTVActionList = new LinkedList<Runnable>();
	/**
	 * Set by destroy and exitTVAction, and checked by the worker at the top of each loop pass.
	 */
	boolean bExitTVActionThread = false;
	/**
	 * Lock that guards the queue and the monitor the worker waits on when the queue is empty.
	 */
	Object notifyObject = new Object();

	private TVProjectionPlayerCallBack mTVProjectionPlayerCallback;
	TVActionHandlerThread mTVActionHandlerThread = new TVActionHandlerThread();

	// Worker that runs queued TV actions one by one, waiting while the queue is empty.
	class TVActionHandlerThread extends Thread {
		/**
		 * Each action runs while notifyObject is held, so a push from another thread waits until
		 * that run() returns. Catching InterruptedException clears the interrupt status, so after
		 * an interrupt the loop ends only because bExitTVActionThread is already true.
		 */
		public void run() {
			while (!bExitTVActionThread && !this.isInterrupted()) {
				synchronized (notifyObject) {
					if (mTVActionList.size() == 0) {
						try {
							notifyObject.wait();
						} catch (InterruptedException e) {
							WasuLog.d(TvHelperManager.LOG_TAG, "TVActionHandlerThread InterruptedException:" + e.toString());
						}
					} else {
						final Runnable action = pullTVAction();
						if (action != null) {
							action.run();
						}
					}
				}
			}
		}
	}

	/**
	 * Appends the action and wakes the worker if it is waiting. It returns the List.add result,
	 * which a LinkedList always makes true.
	 */
	boolean pushTVAction(Runnable action) {
		synchronized (notifyObject) {

			boolean bret = mTVActionList.add(action);
			notifyObject.notify();
			return bret;
		}
	}

	/**
	 * Returns null when the queue is empty; the worker only calls it after seeing a non-empty
	 * queue under the same lock.
	 */
	Runnable pullTVAction() {
		synchronized (notifyObject) {
			Runnable action = null;
			if (!mTVActionList.isEmpty()) {
				action = mTVActionList.remove(0);
			}
			return action;
		}
	}

	/**
	 * Drops actions that are queued but have not run yet; an action already running is not
	 * affected. Always returns true.
	 */
	synchronized boolean clearTVAction() {
		synchronized (notifyObject) {
			if (!mTVActionList.isEmpty()) {

				mTVActionList.clear();
			}
			return true;
		}
	}

	/**
	 * Lets the worker leave its loop after the current pass. Unlike destroy, it does not interrupt
	 * the thread.
	 */
	void exitTVAction() {
		synchronized (notifyObject) {
			bExitTVActionThread = true;
			notifyObject.notify();
		}
	}

	/**
	 * Creates the instance on the first call and returns that same instance on every later call
	 * until destroy() is called.
	 */
	public static TVProjectionPlayer getInstance() {
		if (mProjectionPlayer == null) {
			mProjectionPlayer = new TVProjectionPlayer();
		}
		return mProjectionPlayer;
	}

	/**
	 * Field initializers run before this body, so the Handler is already bound to the constructing
	 * thread's Looper, and new Handler() requires that thread to have one. The services and
	 * control point read here are only a snapshot; setMultimediaURI and the volume methods look
	 * them up again.
	 */
	public TVProjectionPlayer() {
		final DeviceItem pairDevice = TvHelperManager.getInstance().getUpnpConnection().getCurrentDevice();
		if (pairDevice != null) {
			mService = pairDevice.getDevice().findService(new UDAServiceType("AVTransport"));
			mRenderingControlService = pairDevice.getDevice().findService(new UDAServiceType("RenderingControl"));
		} else {
			mService = null;
			mRenderingControlService = null;
		}
		AndroidUpnpService upnpService = TvHelperManager.getInstance().getUpnpConnection().getUpnpService();
		if (upnpService != null) {
			mControlPoint = upnpService.getControlPoint();
		} else {
			mControlPoint = null;
		}
		// The instance starts outside TV mode, so queueing methods return false until
		// setTVMode(true) is called.
		mbCurInTVMode = false;
		// Daemon status keeps this worker from holding the process open.
		mTVActionHandlerThread.setDaemon(true);
		mTVActionHandlerThread.setName("tvProjectionPlayerThread");
		mTVActionHandlerThread.start();
		mSubscriptions = new LinkedHashMap<ServiceId, String>();
	}

	/**
	 * The callback is nulled first, so results that are already posted are dropped by
	 * actionCallBackResult.run. The exit flag is set before interrupt so that a worker woken by
	 * the interrupt still leaves its loop.
	 */
	public void destroy() {
		mbCurInTVMode = false;
		mTVProjectionPlayerCallback = null;
		if (mAVTransportCallback != null) {
			mAVTransportCallback.end();
		}
		if (mProjectionPlayer == this) {
			mProjectionPlayer = null;
		}
		bExitTVActionThread = true;
		synchronized (notifyObject) {
			notifyObject.notify();
		}
		mTVActionHandlerThread.interrupt();
	}

	public void setCallBack(TVProjectionPlayerCallBack callback) {
		mTVProjectionPlayerCallback = callback;
	}

	private String mCurrentPlayURL;
	private boolean mbCurInTVMode;

	/**
	 * Leaving TV mode also clears the current device, so isTVMode stays false after a later
	 * setTVMode(true) until a device is set again.
	 */
	public void setTVMode(boolean binTVMode) {
		mbCurInTVMode = binTVMode;
		if (!mbCurInTVMode) {
			TvHelperManager.getInstance().getUpnpConnection().setCurrentDevice(null);
		}
	}

	/**
	 * Needs both the flag and a current device, whereas the queueing methods check only the flag.
	 */
	public boolean isTVMode() {
		return mbCurInTVMode && TvHelperManager.getInstance().getUpnpConnection().getCurrentDevice() != null;
	}

	/**
	 * AVTransport service of the current device, or null when none is paired. Only the constructor
	 * and setMultimediaURI refresh it.
	 */
	private Service mService;
	private Service mRenderingControlService;
	private ControlPoint mControlPoint;
	/**
	 * Maps a service id to the GENA subscription id recorded in AVTransportCallback.established,
	 * so setMultimediaURI can tell whether a live subscription already exists.
	 */
	private Map<ServiceId, String> mSubscriptions;

	private UnsignedIntegerFourBytes mInstanceId;
	private String mMediaFileURI;
	private AVTransportCallback mAVTransportCallback;

	/**
	 * setMultimediaURI does not check TV mode. It refreshes the AVTransport service and control
	 * point, makes sure an event subscription is live, then schedules SetTVURIAction. It returns
	 * true before the renderer answers; the real outcome arrives as SET_MULTIMEDIAURI_ACTION.
	 */
	public boolean setMultimediaURI(String uri, String metaData, int mediaTypeID) {
		mMediaFileURI = uri;
		// Every later action uses this instance ID through getInstanceId.
		mInstanceId = new UnsignedIntegerFourBytes(mediaTypeID);
		final DeviceItem pairDevice = TvHelperManager.getInstance().getUpnpConnection().getCurrentDevice();
		if (pairDevice != null) {
			mService = pairDevice.getDevice().findService(new UDAServiceType("AVTransport"));
		} else {
			mService = null;
		}
		AndroidUpnpService upnpService = TvHelperManager.getInstance().getUpnpConnection().getUpnpService();
		if (upnpService != null) {
			mControlPoint = upnpService.getControlPoint();
		} else {
			mControlPoint = null;
		}

		// Without a service or a control point, the paired device is dropped from the device
		// manager and unset, so isTVMode reports false afterwards.
		if (mService == null || mControlPoint == null) {
			TvHelperManager.getInstance().getUpnpConnection().removeDevice(pairDevice);
			TvHelperManager.getInstance().getUpnpConnection().setCurrentDevice(null);
			return false;
		}

		// upnpService is non-null here because mControlPoint could only be set from it. A recorded
		// id counts only while the registry still holds that remote subscription.
		String subscriptedID = mSubscriptions.get(mService.getServiceId());
		if (subscriptedID == null
				|| upnpService.getRegistry().getRemoteSubscription(subscriptedID) == null) {
			// The old subscription is ended before the replacement is executed, so at most one
			// AVTransportCallback is held by this instance.
			if (mAVTransportCallback != null) {
				mAVTransportCallback.end();
			}
			mAVTransportCallback = new AVTransportCallback(mService);
			mControlPoint.execute(mAVTransportCallback);
		}

		// Clearing the queue and cancelling the pending post means rapid calls collapse into the
		// last one. For example, calls at 0 ms and 300 ms send only the second URI, at about 800
		// ms.
		clearTVAction();
		mHandler.removeCallbacks(mDelayedSetURI);
		mDelayedSetURI.setTVURIAction(new SetTVURIAction(mMediaFileURI, metaData));
		mHandler.postDelayed(mDelayedSetURI, 500);
		return true;
	}

	/**
	 * The service is not looked up again, so this targets whatever setMultimediaURI or the
	 * constructor last found.
	 */
	public boolean setNextMultimediaURI(String uri, String metaData) {
		if (mService == null || mControlPoint == null || !mbCurInTVMode) {
			return false;
		}
		return pushTVAction(new SetNextAVTransportURIAction(uri, metaData));
	}

	public boolean play() {

		if (mService == null || mControlPoint == null || !mbCurInTVMode) {
			return false;
		}
		return pushTVAction(new PlayAction());
	}

	public boolean pause() {

		if (mService == null || mControlPoint == null || !mbCurInTVMode) {
			WasuLog.i(TvHelperManager.LOG_TAG, " mService == null || mControlPoint==null || !mbCurInTVMode");
			return false;
		}
		return pushTVAction(new PauseAction());
	}

	public boolean seek(int curTime) {

		if (mService == null || mControlPoint == null || !mbCurInTVMode) {
			return false;
		}
		return pushTVAction(new SeekAction(curTime));
	}

	/**
	 * Cancels a pending delayed URI and every queued action so that nothing plays after the Stop,
	 * then ends the event subscription.
	 */
	public boolean stop() {

		if (mService == null || mControlPoint == null || !mbCurInTVMode) {
			return false;
		}
		mHandler.removeCallbacks(mDelayedSetURI);
		clearTVAction();
		pushTVAction(new StopAction());
		// The ended subscription's id stays in mSubscriptions, so the next setMultimediaURI relies
		// on the registry lookup to decide whether to subscribe again.
		if (mAVTransportCallback != null) {
			mAVTransportCallback.end();
		}
		return true;
	}

	/**
	 * The value passed as curTime is sent as the volume, widened to long by SetVolumeAction. When
	 * no device is paired, the previously found RenderingControl service is kept.
	 */
	public boolean setVolume(int curTime) {
		final DeviceItem pairDevice = TvHelperManager.getInstance().getUpnpConnection().getCurrentDevice();
		if (pairDevice != null) {
			mRenderingControlService = pairDevice.getDevice().findService(new UDAServiceType("RenderingControl"));
		}
		AndroidUpnpService upnpService = TvHelperManager.getInstance().getUpnpConnection().getUpnpService();
		// Unlike getVolume, the control point is fetched here only when none is held yet.
		if (upnpService != null && mControlPoint == null) {
			mControlPoint = upnpService.getControlPoint();
		}
		if (mRenderingControlService == null || mControlPoint == null || !mbCurInTVMode) {
			if (mRenderingControlService == null)
				WasuLog.i(TvHelperManager.LOG_TAG, "mRenderingControlService == null");
			if (mControlPoint == null)
				WasuLog.i(TvHelperManager.LOG_TAG, "mControlPoint == null");
			if (!mbCurInTVMode)
				WasuLog.i(TvHelperManager.LOG_TAG, "mbCurInTVMode false");
			WasuLog.i(TvHelperManager.LOG_TAG, "if( mRenderingControlService == null || mControlPoint==null || !mbCurInTVMode )");
			return false;
		}
		return pushTVAction(new SetVolumeAction(curTime));
	}

	/**
	 * Looks up RenderingControl and the control point again on each call; the volume comes back as
	 * GET_VOLUME with an Integer.
	 */
	public boolean getVolume() {
		final DeviceItem pairDevice = TvHelperManager.getInstance().getUpnpConnection().getCurrentDevice();
		if (pairDevice != null) {
			mRenderingControlService = pairDevice.getDevice().findService(new UDAServiceType("RenderingControl"));
		}
		AndroidUpnpService upnpService = TvHelperManager.getInstance().getUpnpConnection().getUpnpService();
		if (upnpService != null) {
			mControlPoint = upnpService.getControlPoint();
		}
		if (mRenderingControlService == null || mControlPoint == null || !mbCurInTVMode) {
			if (mRenderingControlService == null)
				WasuLog.i(TvHelperManager.LOG_TAG, "mRenderingControlService == null");
			if (mControlPoint == null)
				WasuLog.i(TvHelperManager.LOG_TAG, "mControlPoint == null");
			if (!mbCurInTVMode)
				WasuLog.i(TvHelperManager.LOG_TAG, "mbCurInTVMode false");
			WasuLog.i(TvHelperManager.LOG_TAG, "if( mRenderingControlService == null || mControlPoint==null || !mbCurInTVMode )");
			return false;
		}
		return pushTVAction(new GetVolumeAction());
	}

	public boolean getPositionInfo() {

		if (mService == null || mControlPoint == null || !mbCurInTVMode) {
			return false;
		}
		return pushTVAction(new GetPositionInfoAction());
	}

	public boolean zoom(float zoomValue) {

		if (mService == null || mControlPoint == null || !mbCurInTVMode) {
			return false;
		}
		return pushTVAction(new ZoomAction(zoomValue));
	}

	public boolean updateTransportInfo() {

		if (mService == null || mControlPoint == null || !mbCurInTVMode) {
			return false;
		}
		return pushTVAction(new updateTransportInfo());
	}

	/**
	 * Falls back to instance 0 when setMultimediaURI has never set an id.
	 */
	private UnsignedIntegerFourBytes getInstanceId() {
		WasuLog.i(TvHelperManager.LOG_TAG, " mInstanceId =" + mInstanceId);
		if (mInstanceId == null) {
			mInstanceId = new UnsignedIntegerFourBytes(0);
		}
		return mInstanceId;
	}

	/**
	 * This is the only action here built without getInstanceId(); the library chooses the
	 * instance.
	 */
	private class GetMediaInfoAction implements Runnable {

		@Override
		public void run() {
			try {
				// The control point runs the call asynchronously, so the worker only dispatches it
				// and received or failure fires later on a library thread.
				mControlPoint.execute(new GetMediaInfo(mService) {

					@Override
					public void received(ActionInvocation actionInvocation, MediaInfo mediaInfo) {
						WasuLog.d(TvHelperManager.LOG_TAG, "GetMediaInfoAction received:" + mediaInfo.toString());
						if (mTVProjectionPlayerCallback != null) {
							mHandler.post(new actionCallBackResult(GET_MEDIA_INFO, true, null, mediaInfo));
						}
					}

					@Override
					public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
						WasuLog.e(TvHelperManager.LOG_TAG, "GetMediaInfoAction failed:" + defaultMsg);
						if (mTVProjectionPlayerCallback != null) {
							mHandler.post(new actionCallBackResult(GET_MEDIA_INFO, false, defaultMsg, null));
						}
					}
				});
			} catch (Exception ex) {
				WasuLog.e(TvHelperManager.LOG_TAG, "GetMediaInfoAction in exception:" + ex.toString());
				ex.printStackTrace();
			}
		}
	}

	private class GetPositionInfoAction implements Runnable {

		@Override
		public void run() {
			try {
				mControlPoint.execute(new GetPositionInfo(getInstanceId(), mService) {

					@Override
					public void received(ActionInvocation actionInvocation, PositionInfo positionInfo) {
						WasuLog.d(TvHelperManager.LOG_TAG, positionInfo.toString());
						if (mTVProjectionPlayerCallback != null) {
							mHandler.post(new actionCallBackResult(GET_POSITIONINFO_ACTION, true, null, positionInfo));
						}
					}

					@Override
					public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
						WasuLog.e(TvHelperManager.LOG_TAG, "GetPositionInfoAction failed:" + defaultMsg);
						if (mTVProjectionPlayerCallback != null) {
							mHandler.post(new actionCallBackResult(GET_POSITIONINFO_ACTION, false, defaultMsg, null));
						}
					}
				});
			} catch (Exception ex) {
				WasuLog.e(TvHelperManager.LOG_TAG, "GetPositionInfoAction in exception:" + ex.toString());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Polls the renderer once; data is the TransportInfo's current transport state under
	 * SYNCHRONIZATION_STATUS.
	 */
	private class updateTransportInfo implements Runnable {

		@Override
		public void run() {
			try {
				mControlPoint.execute(new GetTransportInfo(getInstanceId(), mService) {

					@Override
					public void received(ActionInvocation actionInvocation, TransportInfo transportInfo) {

						if (mTVProjectionPlayerCallback != null) {
							mHandler.post(new actionCallBackResult(SYNCHRONIZATION_STATUS, true, null,
									transportInfo.getCurrentTransportState()));
						}
					}

					@Override
					public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
						WasuLog.e(TvHelperManager.LOG_TAG, "Can't retrieve initial TransportInfo: " + defaultMsg);
						if (mTVProjectionPlayerCallback != null) {
							mHandler.post(new actionCallBackResult(SYNCHRONIZATION_STATUS, false, defaultMsg, null));
						}
					}
				});
			} catch (Exception ex) {
				WasuLog.e(TvHelperManager.LOG_TAG, "updateTransportInfo in exception:" + ex.toString());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the Handler's thread, so listeners are always called there rather than on library
	 * threads. The callback is checked again because destroy or setCallBack may have changed it
	 * after posting.
	 */
	private class actionCallBackResult implements Runnable {
		int ActionType_;
		boolean bSuccess_;
		String errMsg_;
		Object data_;

		actionCallBackResult(int ActionType, boolean bSuccess, String errMsg, Object data) {
			ActionType_ = ActionType;
			bSuccess_ = bSuccess;
			errMsg_ = errMsg;
			data_ = data;
		}

		@Override
		public void run() {
			if (mTVProjectionPlayerCallback != null) {
				mTVProjectionPlayerCallback.actionResult(ActionType_, bSuccess_, errMsg_, data_);
			}
		}
	}

	/**
	 * Created by setMultimediaURI and held by DelayedSetMultimediaURI until the Handler moves it
	 * onto the worker queue.
	 */
	private class SetTVURIAction implements Runnable {
		private String mUri;
		private String mMetaData;

		SetTVURIAction(String uri, String metaData) {
			mUri = uri;
			mMetaData = metaData;
		}

		public void run() {
			try {
				// URI.create throws IllegalArgumentException on bad syntax; in that case the
				// action only logs and returns, and the listener gets no SET_MULTIMEDIAURI_ACTION
				// result.
				URI.create(mUri);

			} catch (IllegalArgumentException ex) {
				WasuLog.e(TvHelperManager.LOG_TAG, "TVProjectionController SetTVURIAction: Invalid URI, can't Projection:" + mUri);
				return;
			}

			mControlPoint.execute(new SetAVTransportURI(getInstanceId(), mService, mUri, mMetaData) {

				@Override
				public void success(ActionInvocation invocation) {
					WasuLog.i(TvHelperManager.LOG_TAG, "SetTVURIAction success:" + mUri);
					if (mTVProjectionPlayerCallback != null) {
						mHandler.post(new actionCallBackResult(SET_MULTIMEDIAURI_ACTION, true, null, null));
					}
				}

				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					// A null message is replaced with an empty string so the log line and the
					// callback never carry null on failure.
					if (defaultMsg == null) {
						defaultMsg = "";
					}
					WasuLog.e(TvHelperManager.LOG_TAG, "SetTVURIAction failed:" + defaultMsg);

					// An HTTP 401 from the renderer removes the current device from the device
					// manager and reports the string "401" as errMsg, letting the listener tell it
					// apart from other failures.
					if (operation != null && operation.getStatusCode() == 401) {
						DeviceManager deviceMgr = TvHelperManager.getInstance().getUpnpConnection();
						DeviceItem curProjectionDevice = deviceMgr.getCurrentDevice();
						deviceMgr.removeDevice(curProjectionDevice);
						WasuLog.e(TvHelperManager.LOG_TAG, "SetTVURIAction failed SC_UNAUTHORIZED ");
						if (mTVProjectionPlayerCallback != null) {
							mHandler.post(new actionCallBackResult(SET_MULTIMEDIAURI_ACTION, false, String
									.valueOf(401), null));
						}
					} else {
						if (mTVProjectionPlayerCallback != null) {
							mHandler.post(new actionCallBackResult(SET_MULTIMEDIAURI_ACTION, false, defaultMsg, null));
						}
					}
				}
			});
		}

		public String toString() {
			return new StringBuilder().append("Uri:").append(mUri).append(" metaData:").append(mMetaData).toString();
		}
	}

	/**
	 * Queues the item the renderer should play after the current one. It has the same URI check as
	 * SetTVURIAction but no 401 handling.
	 */
	private class SetNextAVTransportURIAction implements Runnable {
		private String mUri;
		private String mMetaData;

		SetNextAVTransportURIAction(String uri, String metaData) {
			mUri = uri;
			mMetaData = metaData;
		}

		public void run() {
			try {
				URI.create(mUri);

			} catch (IllegalArgumentException ex) {
				WasuLog.e(TvHelperManager.LOG_TAG, "TVProjectionController SetNextAVTransportURIAction: Invalid URI, can't Projection:"
						+ mUri);
				return;
			}

			mControlPoint.execute(new SetNextAVTransportURI(getInstanceId(), mService, mUri, mMetaData) {

				@Override
				public void success(ActionInvocation invocation) {
					WasuLog.i(TvHelperManager.LOG_TAG, "SetTVURIAction success:" + mUri);
					if (mTVProjectionPlayerCallback != null) {
						mHandler.post(new actionCallBackResult(SET_NEXTAVTRANSPORT_URI, true, null, null));
					}
				}

				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					if (defaultMsg == null) {
						defaultMsg = "";
					}
					WasuLog.e(TvHelperManager.LOG_TAG, "SetTVURIAction failed:" + defaultMsg);
					if (mTVProjectionPlayerCallback != null) {
						mHandler
								.post(new actionCallBackResult(SET_NEXTAVTRANSPORT_URI, false, defaultMsg,
										null));
					}
				}
			});
		}

		public String toString() {
			return new StringBuilder().append("Uri:").append(mUri).append(" metaData:").append(mMetaData).toString();
		}
	}

	private class PlayAction implements Runnable {
		public void run() {
			mControlPoint.execute(new Play(getInstanceId(), mService) {

				@Override
				public void success(ActionInvocation invocation) {
					WasuLog.i(TvHelperManager.LOG_TAG, "PlayAction success");
					if (mTVProjectionPlayerCallback != null) {
						mHandler.post(new actionCallBackResult(PLAY_ACTION, true, null, null));
					}
				}

				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					WasuLog.e(TvHelperManager.LOG_TAG, "PlayAction failed:" + defaultMsg);
					if (mTVProjectionPlayerCallback != null) {
						mHandler.post(new actionCallBackResult(PLAY_ACTION, false, defaultMsg, null));
					}
				}
			});
		}
	}

	private class PauseAction implements Runnable {
		public void run() {
			mControlPoint.execute(new Pause(getInstanceId(), mService) {

				@Override
				public void success(ActionInvocation invocation) {

					WasuLog.i(TvHelperManager.LOG_TAG, " PauseAction  success");
					if (mTVProjectionPlayerCallback != null) {
						mHandler.post(new actionCallBackResult(PAUSE_ACTION, true, null, null));
					}
				}

				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					WasuLog.e(TvHelperManager.LOG_TAG, "PauseAction  failed:" + defaultMsg);
					if (mTVProjectionPlayerCallback != null) {
						mHandler.post(new actionCallBackResult(PAUSE_ACTION, false, defaultMsg, null));
					}
				}
			});
		}
	}

	/**
	 * Takes a position in milliseconds.
	 */
	private class SeekAction implements Runnable {
		private String target;

		public SeekAction(int target) {
			// Integer division drops sub-second parts: 90500 ms becomes 90 seconds, which
			// ModelUtil formats as an hours:minutes:seconds string for Seek.
			this.target = ModelUtil.toTimeString(target / 1000);
		}

		public void run() {
			mControlPoint.execute(new Seek(getInstanceId(), mService, target) {

				@Override
				public void success(ActionInvocation invocation) {
					WasuLog.i(TvHelperManager.LOG_TAG, "SeekAction success");
					if (mTVProjectionPlayerCallback != null) {
						mHandler.post(new actionCallBackResult(SEEK_ACTION, true, null, null));
					}
				}

				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					WasuLog.e(TvHelperManager.LOG_TAG, "SeekAction failed:" + defaultMsg);
					if (mTVProjectionPlayerCallback != null) {
						mHandler.post(new actionCallBackResult(SEEK_ACTION, false, defaultMsg, null));
					}
				}
			});
		}
	}

	private class StopAction implements Runnable {
		public void run() {
			mControlPoint.execute(new Stop(getInstanceId(), mService) {

				@Override
				public void success(ActionInvocation invocation) {
					WasuLog.i(TvHelperManager.LOG_TAG, "StopAction success");
					if (mTVProjectionPlayerCallback != null) {
						mHandler.post(new actionCallBackResult(STOP_ACTION, true, null, null));
					}
				}

				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					WasuLog.e(TvHelperManager.LOG_TAG, "StopAction  failed:" + defaultMsg);
					if (mTVProjectionPlayerCallback != null) {
						mHandler.post(new actionCallBackResult(STOP_ACTION, false, defaultMsg, null));
					}
				}
			});
		}
	}

	private class ZoomAction implements Runnable {
		private String zoomValue;

		public ZoomAction(float zoom) {
			// The zoom factor travels as its decimal string, e.g. 1.5f becomes "1.5".
			this.zoomValue = String.valueOf(zoom);
		}

		public void run() {
			mControlPoint.execute(new Zoom(getInstanceId(), mService, this.zoomValue) {

				@Override
				public void success(ActionInvocation invocation) {
					WasuLog.i(TvHelperManager.LOG_TAG, "ZoomAction success");
					if (mTVProjectionPlayerCallback != null) {
						mHandler.post(new actionCallBackResult(ZOOM_ACTION, true, null, null));
					}
				}

				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					WasuLog.e(TvHelperManager.LOG_TAG, "ZoomAction failed:" + defaultMsg);
					if (mTVProjectionPlayerCallback != null) {
						mHandler.post(new actionCallBackResult(ZOOM_ACTION, false, defaultMsg, null));
					}
				}
			});
		}
	}

	/**
	 * Uses the RenderingControl service, not mService; currentVolume is boxed to Integer as
	 * callback data.
	 */
	private class GetVolumeAction implements Runnable {
		public void run() {
			mControlPoint.execute(new GetVolume(getInstanceId(), mRenderingControlService) {

				@Override
				public void received(ActionInvocation actionInvocation, int currentVolume) {
					WasuLog.i(TvHelperManager.LOG_TAG, " GetVolumeAction  success");
					if (mTVProjectionPlayerCallback != null) {
						mHandler.post(new actionCallBackResult(GET_VOLUME, true, null, currentVolume));
					}
				}

				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					WasuLog.e(TvHelperManager.LOG_TAG, "GetVolumeAction  failed:" + defaultMsg);
					if (mTVProjectionPlayerCallback != null) {
						mHandler.post(new actionCallBackResult(GET_VOLUME, false, defaultMsg, null));
					}
				}
			});
		}
	}

	private class SetVolumeAction implements Runnable {
		long mVolume;

		SetVolumeAction(long volume) {
			mVolume = volume;
		}

		public void run() {
			mControlPoint.execute(new SetVolume(getInstanceId(), mRenderingControlService, mVolume) {
				@Override
				public void success(ActionInvocation invocation) {
					WasuLog.i(TvHelperManager.LOG_TAG, " SetVolumeAction  success");
					if (mTVProjectionPlayerCallback != null) {
						// mVolume is boxed to Long, so SET_VOLUME data is the requested value, not
						// one read back from the renderer.
						mHandler.post(new actionCallBackResult(SET_VOLUME, true, null, mVolume));
					}
				}

				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					WasuLog.e(TvHelperManager.LOG_TAG, "SetVolumeAction  failed:" + defaultMsg);
					if (mTVProjectionPlayerCallback != null) {
						mHandler.post(new actionCallBackResult(SET_VOLUME, false, defaultMsg, null));
					}
				}
			});
		}
	}

	/**
	 * Queued by AVTransportCallback.eventReceived and run on the worker thread, so event handling
	 * stays in order with the queued actions.
	 */
	private class updateTVStatus implements Runnable {

		LastChange mLastChange;

		updateTVStatus(LastChange last) {

			mLastChange = last;
		}

		public void run() {
			// A LastChange may carry values for several instances; each evented TransportState is
			// posted separately as SYNCHRONIZATION_STATUS.
			for (UnsignedIntegerFourBytes instanceId : mLastChange.getInstanceIDs()) {

				WasuLog.i(TvHelperManager.LOG_TAG, "Processing LastChange event values for instance: " + instanceId);

				AVTransportVariable.TransportState transportState = mLastChange.getEventedValue(instanceId,
						AVTransportVariable.TransportState.class);
				if (transportState != null) {
					WasuLog.i(TvHelperManager.LOG_TAG, "AVTransport service state changed to: " + transportState.getValue());
					if (mTVProjectionPlayerCallback != null) {
						mHandler.post(new actionCallBackResult(SYNCHRONIZATION_STATUS, true, null, transportState.getValue()));
					}
				}

				AVTransportVariable.CurrentTrackURI currentTrackURI = mLastChange.getEventedValue(instanceId,
						AVTransportVariable.CurrentTrackURI.class);

			}
		}

	}

	/**
	 * Bound to the constructing thread's Looper; all listener calls and the delayed URI post run
	 * there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * A single shared instance, so removeCallbacks in setMultimediaURI and stop can cancel the
	 * pending post.
	 */
	DelayedSetMultimediaURI mDelayedSetURI = new DelayedSetMultimediaURI();

	/**
	 * Queries the media info with no result handling; success does nothing and failure is only
	 * logged.
	 */
	private void updateMediaInfo() {
		mControlPoint.execute(new GetMediaInfo(getInstanceId(), mService) {

			@Override
			public void received(ActionInvocation actionInvocation, MediaInfo mediaInfo) {

			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				WasuLog.e(TvHelperManager.LOG_TAG, "Can't retrieve initial MediaInfo: " + defaultMsg);
			}
		});
	}

	/**
	 * Listens to AVTransport GENA events for the current service. Its hooks run on library
	 * threads, so state changes are handed to the worker queue instead of being handled here.
	 */
	private class AVTransportCallback extends SubscriptionCallback {

		public AVTransportCallback(Service service) {
			super(service);
		}

		@Override
		protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception,
				String defaultMsg) {
			WasuLog.e(TvHelperManager.LOG_TAG, defaultMsg);
		}

		@Override
		protected void established(GENASubscription subscription) {
			WasuLog.i(TvHelperManager.LOG_TAG, "AVTransport:Subscription with service established, listening for events.");
			if (subscription != null) {
				// Recording the id under the service id lets setMultimediaURI skip subscribing
				// again while the registry still holds it.
				mSubscriptions.put(service.getServiceId(), subscription.getSubscriptionId());
			}
		}

		@Override
		protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
			WasuLog.i(TvHelperManager.LOG_TAG, new StringBuilder().append("AVTransport:Subscription with service ended.")
					.append(reason != null ? new StringBuilder().append("Reason: ").append(reason).toString() : "")
					.toString());
		}

		@Override
		protected void eventReceived(GENASubscription subscription) {

			WasuLog.i(TvHelperManager.LOG_TAG, "Event received, sequence number: " + subscription.getCurrentSequence());
			LastChange lastChange;
			try {
				lastChange = new LastChange(new AVTransportLastChangeParser(), subscription.getCurrentValues()
						.get("LastChange").toString());
				WasuLog.w(TvHelperManager.LOG_TAG, subscription.getCurrentValues().get("LastChange").toString());
			} catch (Exception ex) {
				WasuLog.e(TvHelperManager.LOG_TAG, "Error parsing LastChange event content: " + ex);
				WasuLog.e(TvHelperManager.LOG_TAG, new StringBuilder().append("Cause: ").append(Exceptions.unwrap(ex)).toString());
				return;
			}

			// Parsing happens on the library thread and only the finished LastChange is queued, so
			// the worker does no XML work.
			pushTVAction(new updateTVStatus(lastChange));
		}

		@Override
		protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
			// Missed events are only logged; no state is fetched again.
			WasuLog.w(TvHelperManager.LOG_TAG, "Events missed (" + numberOfMissedEvents + "), consider restarting this control point!");
		}
	}

	/**
	 * Bridges the 500 ms Handler delay to the worker queue: setMultimediaURI stores the action,
	 * then posts this object.
	 */
	class DelayedSetMultimediaURI implements Runnable {
		SetTVURIAction mAction;

		void setTVURIAction(SetTVURIAction action) {
			mAction = action;
		}

		@Override
		public void run() {
			// mAction is always set before this runs, because setMultimediaURI assigns it before
			// posting.
			WasuLog.d(TvHelperManager.LOG_TAG, "[DelayedSetMultimediaURI] :" + mAction.toString());
			pushTVAction(mAction);
		}

	}
}
