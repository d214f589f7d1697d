/*
 * Part of the stand-in for Cling 1.x: the one media renderer that the stand-in ControlPoint can
 * reach, on this machine, in place of a TV on the network. It plays nothing. Its AVTransport
 * keeps the URI, transport state and position that SetAVTransportURI, Play, Pause, Stop and Seek
 * set (the position runs on while it plays, and it stops at the end of media whose length it can
 * read); its RenderingControl keeps the volume. Other actions fail as a device without them
 * would. A change of transport state or URI is sent as a LastChange event to the AVTransport
 * subscribers.
 */
package org.teleal.cling.controlpoint;

import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.TransportState;

class StandInRenderer {

	private static final String NAME = "Stand-in media renderer";

	final Service avTransport = new Service(new UDAServiceType("AVTransport"),
			new ServiceId("urn:upnp-org:serviceId:AVTransport"));

	final Service renderingControl = new Service(new UDAServiceType("RenderingControl"),
			new ServiceId("urn:upnp-org:serviceId:RenderingControl"));

	final RemoteDevice device = new RemoteDevice(
			new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes(NAME.getBytes()).toString())),
			new DeviceType("schemas-upnp-org", "MediaRenderer", 1), new DeviceDetails(NAME),
			avTransport, renderingControl);

	private final List<SubscriptionCallback> subscribers = new CopyOnWriteArrayList<SubscriptionCallback>();

	private TransportState state = TransportState.NO_MEDIA_PRESENT;

	private String uri = "";

	private String nextUri = "";

	/** Length of the current media in ms, 0 when it cannot be read. */
	private long durationMs;

	/** Position in ms when playback last started, or the position while not playing. */
	private long positionMs;

	private long playStartedAt;

	private long volume = 50;

	/**
	 * Runs the action and returns null, or the error a device would answer with.
	 */
	String invoke(ActionInvocation invocation) {
		String error;
		String event = null;
		synchronized (this) {
			TransportState oldState = state;
			String oldUri = uri;
			checkEndOfMedia();
			error = run(invocation);
			if (state != oldState || !uri.equals(oldUri)) {
				event = lastChange();
			}
		}
		if (event != null) {
			for (SubscriptionCallback subscriber : subscribers) {
				subscriber.deliver("LastChange", event);
			}
		}
		return error;
	}

	/**
	 * Only AVTransport subscriptions get events; each starts with one holding the current state.
	 */
	void subscribe(SubscriptionCallback callback) {
		if (callback.service == avTransport) {
			subscribers.add(callback);
			String event;
			synchronized (this) {
				checkEndOfMedia();
				event = lastChange();
			}
			callback.deliver("LastChange", event);
		}
	}

	void unsubscribe(SubscriptionCallback callback) {
		subscribers.remove(callback);
	}

	private String run(ActionInvocation invocation) {
		Object instanceId = invocation.getInput("InstanceID");
		if (!(instanceId instanceof UnsignedIntegerFourBytes)
				|| ((UnsignedIntegerFourBytes) instanceId).getValue() != 0) {
			return error(718, "Invalid InstanceID");
		}
		String action = invocation.getActionName();
		if (invocation.getService() == renderingControl) {
			if (action.equals("GetVolume")) {
				invocation.setOutput("CurrentVolume", (int) volume);
				return null;
			}
			if (action.equals("SetVolume")) {
				long desired = (Long) invocation.getInput("DesiredVolume");
				if (desired < 0 || desired > 100) {
					return error(402, "Invalid Args");
				}
				volume = desired;
				return null;
			}
		} else if (invocation.getService() == avTransport) {
			return runAvTransport(action, invocation);
		}
		return error(401, "Invalid Action");
	}

	private String runAvTransport(String action, ActionInvocation invocation) {
		if (action.equals("SetAVTransportURI")) {
			String newUri = (String) invocation.getInput("CurrentURI");
			if (newUri == null || newUri.length() == 0) {
				return error(716, "Resource not found");
			}
			uri = newUri;
			durationMs = lengthOf(newUri);
			positionMs = 0;
			state = TransportState.STOPPED;
		} else if (action.equals("SetNextAVTransportURI")) {
			nextUri = (String) invocation.getInput("NextURI");
		} else if (action.equals("GetMediaInfo")) {
			invocation.setOutput("CurrentURI", uri);
			invocation.setOutput("NextURI", nextUri);
			invocation.setOutput("MediaDuration", ModelUtil.toTimeString(durationMs / 1000));
		} else if (action.equals("GetTransportInfo")) {
			invocation.setOutput("CurrentTransportState", state);
		} else if (action.equals("GetPositionInfo")) {
			invocation.setOutput("TrackDuration", ModelUtil.toTimeString(durationMs / 1000));
			invocation.setOutput("RelTime", ModelUtil.toTimeString(position() / 1000));
		} else if (!action.equals("Play") && !action.equals("Pause") && !action.equals("Stop")
				&& !action.equals("Seek")) {
			return error(401, "Invalid Action");
		} else if (state == TransportState.NO_MEDIA_PRESENT
				|| (action.equals("Pause") && state != TransportState.PLAYING)) {
			return error(701, "Transition not available");
		} else if (action.equals("Play")) {
			if (state != TransportState.PLAYING) {
				playStartedAt = SystemClock.elapsedRealtime();
				state = TransportState.PLAYING;
			}
		} else if (action.equals("Pause")) {
			positionMs = position();
			state = TransportState.PAUSED_PLAYBACK;
		} else if (action.equals("Stop")) {
			positionMs = 0;
			state = TransportState.STOPPED;
		} else {
			long target = toMillis((String) invocation.getInput("Target"));
			if (target < 0 || (durationMs > 0 && target > durationMs)) {
				return error(711, "Illegal seek target");
			}
			positionMs = target;
			playStartedAt = SystemClock.elapsedRealtime();
		}
		return null;
	}

	private long position() {
		return state == TransportState.PLAYING ? positionMs + SystemClock.elapsedRealtime() - playStartedAt : positionMs;
	}

	private void checkEndOfMedia() {
		if (state == TransportState.PLAYING && durationMs > 0 && position() >= durationMs) {
			positionMs = 0;
			state = TransportState.STOPPED;
		}
	}

	private String lastChange() {
		return "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\"><TransportState val=\""
				+ state + "\"/><CurrentTrackURI val=\"" + TextUtils.htmlEncode(uri) + "\"/></InstanceID></Event>";
	}

	private static String error(int code, String description) {
		return description + " (" + code + ")";
	}

	/**
	 * "h:mm:ss" to ms, -1 when it is no such time.
	 */
	private static long toMillis(String time) {
		String[] fields = time == null ? new String[0] : time.split(":");
		if (fields.length != 3) {
			return -1;
		}
		try {
			return (Long.parseLong(fields[0]) * 3600 + Long.parseLong(fields[1]) * 60 + Long.parseLong(fields[2])) * 1000;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Reads the length from the media itself, as a renderer would; 0 when it cannot.
	 */
	private static long lengthOf(String uri) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(uri, new HashMap<String, String>());
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration == null ? 0 : Long.parseLong(duration);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing to free
			}
		}
	}
}
