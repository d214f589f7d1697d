package com.velbeno.alpha.ningxia.dlna.tool;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.avtransport.callback.GetMediaInfo;
import org.teleal.cling.support.model.MediaInfo;

import com.nornezo.sdk.util.Logger;

/**
 * Asks the given AVTransport service for its media info. Received media info is ignored; only a failure is logged.
 */
class MediaInfoTask extends GetMediaInfo {

	protected MediaInfoTask(Service service) {
		super(service);
	}

	@Override
	public void received(ActionInvocation invocation, MediaInfo mediaInfo) {

	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {
		Logger.logError(TvHelperManager.LOG_TAG, "Can't retrieve initial MediaInfo: " + defaultMsg);

	}

}
