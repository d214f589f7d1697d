/*
 * Drives playback on the currently selected UPnP renderer. Each public command checks that an
 * AVTransport or RenderingControl service, a control point and TV mode are present, then queues a
 * Runnable on pendingActions; a daemon thread runs the queued tasks one at a time while holding
 * lock. Each task runs a Cling action whose callback posts a PlaybackResultTask to the Handler, so
 * the listener receives an event code with success, message and result (0 set URI, 1 play, 2
 * pause, 3 stop, 4 seek, 6 position, 7 transport state, 11 volume). setMediaUri refreshes the
 * services, subscribes to AVTransport events when needed, and queues the URI after 500 ms.
 * Incoming LastChange events are parsed and fed back through the same queue, so they report state
 * changes as event 7.
 */
package com.velbeno.alpha.ningxia.dlna.tool;

import android.os.Handler;

import com.nornezo.sdk.util.Logger;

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
import org.teleal.cling.model.gena.RemoteGENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.teleal.cling.support.avtransport.lastchange.AVTransportVariable;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;
import org.teleal.common.util.Exceptions;

public class TvProjectionController {

	

	private static TvProjectionController instance = null;

	private String mediaUri;

	private ControlPoint controlPoint;

	private Service avTransportService;

	private Service renderingControlService;

	private ProjectionListener listener;

	private UnsignedIntegerFourBytes instanceId;

	/**
	 * FIFO of tasks waiting for actionThread; every read and write happens under lock, and
	 * addAction notifies the waiting thread.
	 */
	List<Runnable> pendingActions = new LinkedList<Runnable>();

	boolean stopped = false;

	Object lock = new Object();

	/**
	 * Started in the constructor, so each constructed controller owns its own worker thread.
	 */
	ActionHandlerThread actionThread = new ActionHandlerThread();

	/**
	 * A single reusable instance, so handler.removeCallbacks can cancel a URI post that is still
	 * waiting before a new one is scheduled.
	 */
	DelayedUriTask delayedUriTask = new DelayedUriTask();

	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that constructs the
	 * controller, and every listener callback runs on that thread.
	 */
	private Handler handler = new Handler();

	private boolean inTvMode;

	private AvTransportSubscription subscription;

	/**
	 * Maps a service id to the id of the last subscription that reached established(); setMediaUri
	 * reads it to decide whether to subscribe again.
	 */
	private Map<ServiceId, String> subscriptionIds;

	// 得到一个单例的实例。
	public static TvProjectionController getInstance() {
		if (instance == null) {

			instance = new TvProjectionController();

		}
		return instance;
	}

	/**
	 * Takes the services from the current device and the control point from the UPnP service at
	 * construction; either can stay null until setMediaUri fetches them again.
	 */
	public TvProjectionController() {
		DeviceItem curDevice = TvHelperManager.getInstance()
				.getUpnpConnection().getCurrentDevice();
		if (curDevice != null) {
			this.avTransportService = curDevice
					.getDevice()
					.findService(new UDAServiceType("AVTransport"));

			this.renderingControlService = curDevice.getDevice().findService(
					new UDAServiceType("RenderingControl"));
		} else {
			this.avTransportService = null; // 还未设置设备
			this.renderingControlService = null;// 还未设置设备
		}
		AndroidUpnpService upnpService = TvHelperManager.getInstance()
				.getUpnpConnection().getUpnpService();
		if (upnpService != null) {
			this.controlPoint = upnpService.getControlPoint(); // 设置upnp 控制点
		} else {
			this.controlPoint = null;// 还未设置设备
		}
		this.inTvMode = false;
		actionThread.setDaemon(true);
		actionThread.setName("tvProjectionPlayerThread");
		actionThread.start();
		subscriptionIds = new LinkedHashMap<ServiceId, String>();
	}

	/**
	 * Called from any thread; the notify wakes actionThread if it is blocked in lock.wait() on an
	 * empty queue.
	 */
	boolean addAction(Runnable action) {
		synchronized (lock) {
			boolean ret = pendingActions.add(action);
			lock.notify();
			return ret;
		}
	}
 

	Runnable pollAction() {
		synchronized (lock) {
			Runnable runner = null;
			if (!pendingActions.isEmpty())
				runner = pendingActions.remove(0);
			return runner;
		}
	}

	/**
	 * Drops every queued task that has not started yet; a task that is already running is not
	 * affected.
	 */
	synchronized boolean clearActions() {
		synchronized (lock) {
			if (!pendingActions.isEmpty())
				pendingActions.clear();
		}
		return true;
	}

	public void setListener(ProjectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Leaving TV mode also clears the current device, so the next setMediaUri finds no device and
	 * returns false until a device is selected again.
	 */
	public void setInTvMode(boolean bInTvMode) {
		this.inTvMode = bInTvMode;
		if (!this.inTvMode) {
			TvHelperManager.getInstance().getUpnpConnection()
					.setCurrentDevice(null);
		}

	}
 
	/**
	 * Must come before the other commands, since it is the only method besides the constructor
	 * that refreshes avTransportService and instanceId. It checks no TV mode and returns false,
	 * clearing the current device, when no AVTransport service or control point is found. The URI
	 * is not sent here but queued 500 ms later.
	 */
	public boolean setMediaUri(String uri, String metaData, int nInstanceId) {
		mediaUri = uri; 
		instanceId = new UnsignedIntegerFourBytes(nInstanceId);
		// 初始化数据
		DeviceItem curDevice = TvHelperManager.getInstance()
				.getUpnpConnection().getCurrentDevice();
		if (curDevice != null) {
			this.avTransportService = curDevice
					.getDevice()
					.findService(new UDAServiceType("AVTransport"));

		} else {
			this.avTransportService = null; // 还未设置设备
		}
		AndroidUpnpService upnpService = TvHelperManager.getInstance()
				.getUpnpConnection().getUpnpService();
		if (upnpService != null) {
			this.controlPoint = upnpService.getControlPoint(); // 设置upnp 控制点
		} else {
			this.controlPoint = null;// 还未设置设备
		}

		if (avTransportService == null || controlPoint == null) {
			TvHelperManager.getInstance().getUpnpConnection()
					.removePendingDevice(curDevice); // 连接异常，设备集合改变
			TvHelperManager.getInstance().getUpnpConnection()
					.setCurrentDevice(null);
			return false;
		}

		String lastSubsId = subscriptionIds.get(avTransportService
				.getServiceId());

		boolean bNeedSubscript = false;

		// A new subscription is made only when none was recorded for this service or the registry
		// no longer knows the recorded id; otherwise the live one is reused.
		if (lastSubsId != null) {

			Registry registry = upnpService.getRegistry();

			RemoteGENASubscription remoteGenaSubscription = registry
					.getRemoteSubscription(lastSubsId);
			if (remoteGenaSubscription == null) {
				bNeedSubscript = true;
			}
		} else {
			bNeedSubscript = true;
		}

		if (bNeedSubscript) {

			// 关闭上一次的订阅（如果有）
			if (subscription != null) {
				// The previous callback is ended before it is replaced, so only one AVTransport
				// subscription from this controller stays active.
				subscription.end();
			}
			// 进行新的订阅
			subscription = new AvTransportSubscription(avTransportService);
			this.controlPoint.execute(subscription);
		}

		// Queued commands meant for the previous media are dropped, and any URI post still waiting
		// is cancelled. If setMediaUri is called twice within 500 ms, only the second URI is sent.
		clearActions();
		handler.removeCallbacks(delayedUriTask);
		delayedUriTask.setPendingTask(new SetUriTask(this.mediaUri, metaData));
		// 延时执行
		handler.postDelayed(delayedUriTask, 500L);
		return true;

	}
 

	/**
	 * The task is queued at once, while the URI from setMediaUri joins the queue only after its
	 * 500 ms delay, so a play issued right after setMediaUri is queued ahead of the URI task.
	 */
	public boolean play() {
		if (avTransportService == null || controlPoint == null || !inTvMode)
			return false;
		addAction(new PlayTask());
		return true;
	}
 

	public boolean pause() {
		if (avTransportService == null || controlPoint == null
				|| !inTvMode) {
			Logger.logInfo(TvHelperManager.LOG_TAG, " mService == null || mControlPoint==null || !mbCurInTVMode");
			return false;
		}
		addAction(new PauseTask()); // 添加暂停动作

		return true;
	}

 

	public boolean seek(int seekTime) {
		if (avTransportService == null || controlPoint == null
				|| !inTvMode)
			return false;
		addAction(new SeekTask(seekTime));
		return true;
	}

	/**
	 * Cancels the pending URI and clears the queue so the stop task is the only thing left to run,
	 * then ends the event subscription.
	 */
	public boolean stop() {
		if (avTransportService == null || controlPoint == null
				|| !inTvMode)
			return false;
		handler.removeCallbacks(delayedUriTask);
		clearActions(); 
		addAction(new StopTask());
		if(this.subscription!=null){
			subscription.end(); 			
		} 
		return true;
	}
 

	/**
	 * Unlike the transport commands, this looks up RenderingControl on every call and keeps the
	 * previous service when no device is selected; the control point is fetched only if none is
	 * held yet.
	 */
	public boolean setVolume(int volume) {
		// 初始化数据
		DeviceItem curDevice = TvHelperManager.getInstance()
				.getUpnpConnection().getCurrentDevice();
		if (curDevice != null) {
			this.renderingControlService = curDevice.getDevice().findService(
					new UDAServiceType("RenderingControl"));
		}
		AndroidUpnpService upnpService = TvHelperManager.getInstance()
				.getUpnpConnection().getUpnpService();
		if (upnpService != null && this.controlPoint == null) {
			this.controlPoint = upnpService.getControlPoint(); // 设置upnp 控制点
		}
		if (renderingControlService == null || controlPoint == null
				|| !inTvMode) {
			if (renderingControlService == null) {
				Logger.logInfo(TvHelperManager.LOG_TAG, "mRenderingControlService == null");
			}
			if (controlPoint == null) {
				Logger.logInfo(TvHelperManager.LOG_TAG, "mControlPoint == null");
			}
			if (!inTvMode) {
				Logger.logInfo(TvHelperManager.LOG_TAG, "mbCurInTVMode false");
			}
			Logger.logInfo(
							TvHelperManager.LOG_TAG,
							"if( mRenderingControlService == null || mControlPoint==null || !mbCurInTVMode )");
			return false;
		}
		addAction(new VolumeTask(volume));
		return true;
	} 

	public boolean getPositionInfo() {

		if (avTransportService == null || controlPoint == null
				|| !inTvMode)
			return false;
		addAction(new PositionInfoTask());
		return true;
	}

	public boolean getTransportInfo() {

		if (avTransportService == null || controlPoint == null
				|| !inTvMode)
			return false;
		addAction(new TransportInfoTask());
		return true;
	}

	public interface ProjectionListener {
		void onProjectionEvent(int nEvent, boolean bSuccess,
				String sDescription, Object result);

	}

	/**
	 * Falls back to instance 0 when setMediaUri has never been called.
	 */
	private UnsignedIntegerFourBytes getInstanceId() {
		Logger.logInfo(TvHelperManager.LOG_TAG, " mInstanceId =" + instanceId);
		if (instanceId == null) {
			instanceId = new UnsignedIntegerFourBytes(0);
		}
		return instanceId;
	}

	// 依次执行队列中的动作，队列为空时等待
	class ActionHandlerThread extends Thread {

		@Override
		public void run() {

			// On an empty queue the thread blocks in wait until addAction notifies it, then loops
			// to check the queue again.
			while (!stopped && !this.isInterrupted()) {
				Runnable runner = null;
				synchronized (lock) {

					if (pendingActions.size() == 0) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							Logger.logDebug(
									TvHelperManager.LOG_TAG,
									"TVActionHandlerThread InterruptedException:"
											+ e.toString());
						}
					} else {
						runner = pollAction();
						if (runner != null) {
							// The task runs while the lock is held, so any addAction or pollAction
							// call blocks until the task's run returns.
							runner.run();
						}
					}
				}
			}
		}

	}

	class DelayedUriTask implements Runnable {

		SetUriTask pendingTask;

		/**
		 * Must be set before delayedUriTask is posted; run dereferences pendingTask without a null
		 * check.
		 */
		void setPendingTask(SetUriTask pendingTask) {
			this.pendingTask = pendingTask;
		}

		@Override
		public void run() {
			Logger.logDebug(TvHelperManager.LOG_TAG, "[DelayedSetMultimediaURI] :"
					+ pendingTask.toString());
			addAction(pendingTask);
		}

	}

	/**
	 * Carries one command result to the listener on the Handler thread; listener is read when the
	 * task runs, not when it is posted, so clearing the listener in between drops the event.
	 */
	private class PlaybackResultTask implements Runnable {
		boolean success;
		String errorMessage;
		int eventType;
		Object value;

		PlaybackResultTask(int toEventType, boolean success,
				String errorMessage, Object value) {

			this.eventType = toEventType;
			this.success = success;
			this.errorMessage = errorMessage;
			this.value = value;
		}

		@Override
		public void run() {
			if (listener != null)
				listener.onProjectionEvent(eventType, success, errorMessage,
						value);

		}

	}

	private class SetUriTask implements Runnable {

		private String metaData;

		private String mediaUri;

		SetUriTask(String mediaUri, String metaData) {

			this.mediaUri = mediaUri;
			this.metaData = metaData;
		}

		@Override
		public void run() {
			try {
				// The parse only validates the string; a value such as one containing a space
				// throws, and the task returns without sending anything or notifying the listener.
				URI.create(mediaUri);

			} catch (IllegalArgumentException ex) {
				Logger.logError(TvHelperManager.LOG_TAG,
						"TVProjectionController SetTVURIAction: Invalid URI, can't Projection:"
								+ mediaUri);
				return;
			}

			controlPoint.execute(new SetAVTransportURI(getInstanceId(),
					avTransportService, this.mediaUri, metaData) {
				@Override
				public void success(ActionInvocation invocation) {

					Logger.logInfo(TvHelperManager.LOG_TAG, "SetTVURIAction success:"
							+ SetUriTask.this.mediaUri);
					if (listener != null) {
						handler.post(new PlaybackResultTask(
								0, true, null,
								null));
					} 
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {

					// A null message becomes an empty string, so neither the log nor the listener
					// sees null.
					defaultMsg = (defaultMsg != null) ? defaultMsg : "";
					Logger.logError(TvHelperManager.LOG_TAG, "SetTVURIAction failed:"
							+ defaultMsg);

					// A 401 reply removes the current device from the manager and reports the text
					// "401" to the listener instead of the reply message.
					if (operation != null
							&& operation.getStatusCode() == 401) {
						TvHelperManager.getInstance().getUpnpConnection()
								.removePendingDevice(
										TvHelperManager.getInstance()
												.getUpnpConnection()
												.getCurrentDevice()); // 连接异常，设备集合改变
						Logger.logError(
								TvHelperManager.LOG_TAG,
								"SetTVURIAction failed SC_UNAUTHORIZED ");
						if (listener != null) {
							handler.post(new PlaybackResultTask(
									0, false,
									String.valueOf(401), null));
						}

					} else {
						// 其他异常处理
						if (listener != null) {
							handler.post(new PlaybackResultTask(
									0, false,
									defaultMsg, null));
						}
					}
				}
			});

		}

		@Override
		public String toString() {

			return "Uri:" + mediaUri + " metaData:" + metaData;
		}

	}

	private class PlayTask implements Runnable {

		@Override
		public void run() {
			controlPoint.execute(new Play(getInstanceId(), avTransportService) {

				public void success(ActionInvocation invocation) {
					Logger.logInfo(TvHelperManager.LOG_TAG, "PlayAction success");
					if (listener != null) {
						handler.post(new PlaybackResultTask(
								1, true, null, null));
					}
				}

				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Logger.logError(TvHelperManager.LOG_TAG, "PlayAction failed:"
							+ defaultMsg);
					if (listener != null) {
						handler.post(new PlaybackResultTask(
								1, false,
								defaultMsg, null));
					}
				}
			});

		}

	}

	private class StopTask implements Runnable {

		@Override
		public void run() {
			controlPoint.execute(new Stop(getInstanceId(), avTransportService) {

				@Override
				public void success(ActionInvocation invocation) {

					Logger.logInfo(TvHelperManager.LOG_TAG, "StopAction success");
					if (listener != null) {
						handler.post(new PlaybackResultTask(
								3, true, null, null));
					}
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					
                    Logger.logError(TvHelperManager.LOG_TAG, "StopAction  failed:"
                            + defaultMsg);
                    if(listener!=null){
                        handler.post(new PlaybackResultTask(
                                3, false, defaultMsg, null));
                    }
				}
			});

		}

	}

	private class PauseTask implements Runnable {

		@Override
		public void run() {

			controlPoint.execute(new Pause(getInstanceId(), avTransportService) {
				@Override
				public void success(ActionInvocation invocation) {

					Logger.logInfo(TvHelperManager.LOG_TAG, " PauseAction  success");
					if (listener != null) {
						handler.post(new PlaybackResultTask(
								2, true, null, null));
					}

				}
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Logger.logError(TvHelperManager.LOG_TAG, "PauseAction  failed:"
							+ defaultMsg);
					if (listener != null) {
						handler.post(new PlaybackResultTask(
								2, false,
								defaultMsg, null));
					}

				}
			});

		}

	}

	private class SeekTask implements Runnable {

		private String seekTime;

		public SeekTask(int seekTime) {
			// The argument is in milliseconds and integer division drops the remainder: 65000 and
			// 65999 both become 65 seconds before formatting.
			this.seekTime = ModelUtil.toTimeString(seekTime / 1000);

		}

		@Override
		public void run() {
			controlPoint.execute(new Seek(getInstanceId(), avTransportService,
					seekTime) {
				@Override
				public void success(ActionInvocation invocation) {
					Logger.logInfo(TvHelperManager.LOG_TAG, "SeekAction success");
					if (listener != null) {
						handler.post(new PlaybackResultTask(
								4, true, null, null));
					}
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Logger.logError(TvHelperManager.LOG_TAG, "SeekAction failed:"
							+ defaultMsg);
					if (listener != null) {
						handler.post(new PlaybackResultTask(
								4, false,
								defaultMsg, null));
					}
				}
			});
		}

	}

	private class VolumeTask implements Runnable {

		long volume;

		VolumeTask(long volume) {
			this.volume = volume;
		}

		@Override
		public void run() {
			controlPoint.execute(new SetVolume(getInstanceId(),
					renderingControlService, volume) {

				@Override
				public void success(ActionInvocation invocation) {
					Logger.logInfo(TvHelperManager.LOG_TAG, " SetVolumeAction  success");
					if (listener != null) {
						// On success the result object is the requested volume as a Long, so the
						// listener learns what was set.
						handler.post(new PlaybackResultTask(
								11, true, null,
								VolumeTask.this.volume));
					}
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Logger.logError(TvHelperManager.LOG_TAG, "SetVolumeAction  failed:"
							+ defaultMsg);
					if (listener != null) {
						handler.post(new PlaybackResultTask(
								11, false,
								defaultMsg, null));
					}

				}
			});

		}

	}

	private class TransportInfoTask implements Runnable {

		@Override
		public void run() {
			try {
				controlPoint.execute(new GetTransportInfo(getInstanceId(),
						avTransportService) {

					@Override
					public void received(ActionInvocation invocation,
							TransportInfo transportInfo) {

						if (listener != null) {
							// The result is the transport state from the reply, the same kind of
							// value that LastChangeTask sends as event 7.
							handler.post(new PlaybackResultTask(
									7,
									true, null, transportInfo
											.getCurrentTransportState()));
						}
					}

					@Override
					public void failure(ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
						Logger.logError(TvHelperManager.LOG_TAG,
								"Can't retrieve initial TransportInfo: " + defaultMsg);
						if (listener != null) {
							handler.post(new PlaybackResultTask(
									7,
									false, defaultMsg, null));
						}
					}
				});
			} catch (Exception ex) {
				Logger.logError(TvHelperManager.LOG_TAG,
						"updateTransportInfo in exception:" + ex.toString());
				ex.printStackTrace();
			}

		}
	}

	private class PositionInfoTask implements Runnable {

		@Override
		public void run() {
			try {
				controlPoint.execute(new GetPositionInfo(getInstanceId(),
						avTransportService) {
					@Override
					public void received(
							final ActionInvocation actionInvocation,
							PositionInfo positionInfo) {
						Logger.logDebug(TvHelperManager.LOG_TAG,
								positionInfo.toString());
						if (listener != null) {
							// The whole PositionInfo object is passed to the listener as the
							// result.
							handler.post(new PlaybackResultTask(
									6,
									true, null, positionInfo));

						}
					}

					@Override
					public void failure(
							final ActionInvocation actionInvocation,
							final UpnpResponse operation, final String defaultMsg) {

						Logger.logError(TvHelperManager.LOG_TAG,
								"GetPositionInfoAction failed:" + defaultMsg);
						if (listener != null) {
							handler.post(new PlaybackResultTask(
									6,
									false, defaultMsg, null));
						}
					}

				});
			} catch (final Exception ex) {
				Logger.logError(TvHelperManager.LOG_TAG,
						"GetPositionInfoAction in exception:" + ex.toString());
				ex.printStackTrace();
			}

		}

	}

	/**
	 * Receives AVTransport events for one service; established records the subscription id that
	 * setMediaUri later looks up in the registry.
	 */
	private class AvTransportSubscription extends SubscriptionCallback {

		public AvTransportSubscription(Service service) {
			super(service);
		}

		@Override
		protected void failed(GENASubscription subscription,
				UpnpResponse responseStatus, Exception exception,
				String defaultMsg) {
			Logger.logError(TvHelperManager.LOG_TAG, defaultMsg);
		}

		@Override
		protected void established(GENASubscription subscription) {
			Logger.logInfo(TvHelperManager.LOG_TAG,
					"AVTransport:Subscription with service established, listening for events.");
			if (subscription != null) {
				// Here subscription is the callback parameter, not the controller's field of the
				// same name.
				subscriptionIds.put(service.getServiceId(),
						subscription.getSubscriptionId());
			}
		}

		@Override
		protected void ended(GENASubscription subscription, CancelReason reason,
				UpnpResponse responseStatus) {
			Logger.logInfo(TvHelperManager.LOG_TAG, "AVTransport:Subscription with service ended."
					+ (reason != null ? "Reason: " + reason : ""));

		}

		@Override
		protected void eventReceived(GENASubscription subscription) {

			Logger.logInfo(TvHelperManager.LOG_TAG,
					"Event received, sequence number: "
							+ subscription.getCurrentSequence());

			LastChange lastChange = null;  
            try {  
                // If the event holds no LastChange value, get returns null and toString throws;
                // the catch below logs it and the event is dropped.
                lastChange = new LastChange(new AVTransportLastChangeParser(),subscription.getCurrentValues().get("LastChange").toString());   
                
            	  Logger.logWarn(TvHelperManager.LOG_TAG,
  						subscription.getCurrentValues().get("LastChange").toString());
            } catch (Exception e) {  
            	
				Logger.logError(
						TvHelperManager.LOG_TAG,
						"Error parsing LastChange event content: "
								+ e);
				Logger.logError(TvHelperManager.LOG_TAG, "Cause: " + Exceptions.unwrap(e));
				return;
            }  

			// Parsing happens on the subscription callback, but handling is queued, so the event
			// is processed in order after any commands already waiting.
			addAction(new LastChangeTask(lastChange));
		}

		@Override
		protected void eventsMissed(GENASubscription subscription,
				int numberOfMissedEvents) {
			Logger.logWarn(TvHelperManager.LOG_TAG, "Events missed ("
					+ numberOfMissedEvents
					+ "), consider restarting this control point!");
		}
	}

	private class LastChangeTask implements Runnable {

		LastChange lastChange;

		LastChangeTask(LastChange lastChange) {

			this.lastChange = lastChange;

		}

		@Override
		public void run() {
			// An event can carry values for several instance ids; each one with a TransportState
			// is reported separately as event 7.
			for (UnsignedIntegerFourBytes instanceId : lastChange
					.getInstanceIDs()) {
				Logger.logInfo(TvHelperManager.LOG_TAG,
						"Processing LastChange event values for instance: "
								+ instanceId);


				AVTransportVariable.TransportState transportState = lastChange
						.getEventedValue(instanceId,
								AVTransportVariable.TransportState.class);
				if (transportState != null) {
					Logger.logInfo(TvHelperManager.LOG_TAG,
							"AVTransport service state changed to: "
									+ transportState.getValue());
					if (listener != null) {
						handler.post(new PlaybackResultTask(
								7,
								true, null, transportState.getValue()));
					}
				}

				AVTransportVariable.CurrentTrackURI currentTrackURI = lastChange
						.getEventedValue(instanceId,
								AVTransportVariable.CurrentTrackURI.class);
				if (currentTrackURI != null) {
				}

			}

		}

	}
}
