package com.velbeno.alpha.ningxia.navigation;

import android.app.Activity;

/**
 * findPanel matches on getId. getActivity supplies the Activity used to start or finish pages.
 */
public interface PanelItem {
	Activity getActivity();
	int getId();
}
