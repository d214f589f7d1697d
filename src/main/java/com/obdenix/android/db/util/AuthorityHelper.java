package com.obdenix.android.db.util;

import android.content.Context;

/**
 * The authority of the statistics provider. The manifest's provider declares the same value.
 */
public class AuthorityHelper {

	public static String getAuthority(Context context) {
		return context.getPackageName() + ".buriedpoint";
	}
}
