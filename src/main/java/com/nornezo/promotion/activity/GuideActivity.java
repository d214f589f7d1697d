package com.nornezo.promotion.activity;

import android.content.Intent;

/**
 * The first start's guide: the main app's guide pages, after which the start page's flag
 * (first_pref isFirstIn) is cleared and the portal opens.
 */
public class GuideActivity extends com.velbeno.alpha.ningxia.ui.activity.GuideActivity {

	@Override
	protected void leaveGuide() {
		getSharedPreferences("first_pref", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).apply();
		startActivity(new Intent(this, MainWebActivity.class));
	}
}
