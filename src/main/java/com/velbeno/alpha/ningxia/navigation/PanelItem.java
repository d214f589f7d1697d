package com.velbeno.alpha.ningxia.navigation;

import android.app.Activity;

/**
 * findPanel matches on getId2. getActivity2 supplies the Activity used to start or finish pages.
 */
public interface PanelItem {
	Activity getActivity2();
	int getId2();
}
