/*
 * Stand-in for Cling 1.x (org.teleal.cling.model.ModelUtil): time text as UPnP AVTransport writes
 * it.
 */
package org.teleal.cling.model;

import java.util.Locale;

public class ModelUtil {

	/**
	 * Seconds as "hh:mm:ss", e.g. 125 gives "00:02:05".
	 */
	public static String toTimeString(long seconds) {
		return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
