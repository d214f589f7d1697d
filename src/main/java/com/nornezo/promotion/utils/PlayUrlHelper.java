package com.nornezo.promotion.utils;

import com.nornezo.promotion.activity.WasuDetailPlayer.Params;

/** Reads a programme's play URL into the player's parameters. */
public class PlayUrlHelper {

	/**
	 * Sets realUrl, the programme's lasting address: the play URL without its query (which carries
	 * the parameters of one request), as the resume positions are stored and looked up by it.
	 */
	public static void parse(Params params) {
		String url = params.playUrl;
		if (url == null) {
			params.realUrl = null;
			return;
		}
		int query = url.indexOf('?');
		params.realUrl = query < 0 ? url : url.substring(0, query);
	}
}
