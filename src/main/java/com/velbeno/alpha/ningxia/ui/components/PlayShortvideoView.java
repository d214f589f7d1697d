/*
 * Shows a short video's name and date text in an inflated layout, with bindInfo turning a null or
 * empty value into blank text.
 */
package com.velbeno.alpha.ningxia.ui.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;

public class PlayShortvideoView extends LinearLayout {	

	private Context context;
	
	//视频相关
	TextView nameText, timeText;
	
	public PlayShortvideoView(Context context) {
		super(context);
		initView(context);
	}
	
	
	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_detail_shortvideo_info, this);
		nameText = (TextView) findViewById(R.id.tv_name);
		timeText = (TextView) findViewById(R.id.tv_time);
	}

	public void bindInfo(String name, String txDate) {
		// TextUtils.isEmpty is true for both null and "", so either one ends up as an empty
		// TextView.
		if (TextUtils.isEmpty(name)) {
			name = "";
		}
		if (TextUtils.isEmpty(txDate)) {
			txDate = "";
		}
		nameText.setText(name);
		timeText.setText(txDate);
	}
	
}
