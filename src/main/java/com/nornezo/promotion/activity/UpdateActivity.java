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
		String url = MMUpdateVerify.updateFile != null ? MMUpdateVerify.updateFile.getSoftwareurl()
				: (savedInstanceState != null ? savedInstanceState.getString("updateFile") : null);
		if (url != null) {
			getIntent().putExtra("updateFile", url);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("updateFile", getIntent().getStringExtra("updateFile"));
	}
}
