package com.nornezo.promotion.activity;

import android.os.Bundle;

import com.nornezo.platform.mmstack.MMUpdateVerify;

/**
 * The forced update: the main app's download page, for the package the platform's update check
 * offered.
 */
public class UpdateActivity extends com.velbeno.alpha.ningxia.ui.activity.UpdateActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("updateFile", MMUpdateVerify.updateFile.getSoftwareurl());
		super.onCreate(savedInstanceState);
	}
}
