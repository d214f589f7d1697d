/*
 * Shows a variety show's info panel: a name, an attribute line, and labelled type, area and
 * description texts. The arrow image toggles the content section with a short vertical slide. The
 * only toggle state is infoContentLayout's visibility, which each arrow tap reads to pick expand
 * or collapse.
 */
package com.velbeno.alpha.ningxia.ui.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;

public class PlayVarietyView extends LinearLayout {	

	private Context context;
	
	//视频相关
	LinearLayout infoLayout;
	TextView nameText, attrText, directionText, areaText, descText;
	LinearLayout infoContentLayout;
	ImageView arrowImage;
	
	public PlayVarietyView(Context context) {
		super(context);
		initView(context);
	}
	
	
	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_detail_variety_info, this);
		infoLayout = (LinearLayout) findViewById(R.id.info_layout);
		nameText = (TextView) findViewById(R.id.tv_name);
		attrText = (TextView) findViewById(R.id.tv_attr);
		directionText = (TextView) findViewById(R.id.tv_direction);
		areaText = (TextView) findViewById(R.id.tv_ares);
		descText = (TextView) findViewById(R.id.tv_desc);
		infoContentLayout = (LinearLayout) findViewById(R.id.info_content_layout);
		arrowImage = (ImageView) findViewById(R.id.img_arrow);
		arrowImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The current visibility decides the direction, so the first tap collapses if the
				// layout starts visible.
				if (infoContentLayout.getVisibility() == View.VISIBLE) {
					collapse();
				} else {
					expand();
				}
			}
		});
		
	}

	
	/**
	 * Slides the content from one of its own heights above into place over 200 ms, slowing down
	 * near the end. The view becomes visible at once, while the arrow icon changes only when the
	 * animation ends.
	 */
	private void expand() {
		//set Visible
		TranslateAnimation animation = new TranslateAnimation(
		         Animation.RELATIVE_TO_SELF,
		                 0.0f,
		         Animation.RELATIVE_TO_SELF,
		                 0.0f,
		         Animation.RELATIVE_TO_SELF,
		                 -1.0f,
		         Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				arrowImage.setImageResource(R.drawable.detail_base_info_close_img_normal);
			}
		});
		// The animation is attached before the visibility change, so it plays on the next draw of
		// the now visible layout.
		infoContentLayout.setAnimation(animation);
		infoContentLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The mirror of expand: it slides from rest to one height up and swaps the arrow to the other
	 * icon at the end. The layout is set GONE straight after the animation is attached.
	 */
	private void collapse() {
		//set Gone
		TranslateAnimation animation = new TranslateAnimation(
		         Animation.RELATIVE_TO_SELF,
		                 0.0f,
		         Animation.RELATIVE_TO_SELF,
		                 0.0f,
		         Animation.RELATIVE_TO_SELF,
		                 0.0f,
		         Animation.RELATIVE_TO_SELF, -1.0f);
		animation.setDuration(200);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				arrowImage.setImageResource(R.drawable.detail_base_info_close_img_selected);
			}
		});
		infoContentLayout.setAnimation(animation);
		infoContentLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Each null or empty argument becomes "", so the type, area and description labels still show
	 * with an empty value after the prefix.
	 */
	public void bindInfo(String name, String attr, String direction , String area, String desc) {
		if (TextUtils.isEmpty(name)) {
			name = "";
		}
		if (TextUtils.isEmpty(attr)) {
			attr = "";
		}
		if (TextUtils.isEmpty(direction)) {
			direction = "";
		}
		if (TextUtils.isEmpty(area)) {
			area = "";
		}
		if (TextUtils.isEmpty(desc)) {
			desc = "";
		}
		nameText.setText(name);
		// The attribute text is shown as given, with no label prefix.
		attrText.setText(attr);
		directionText.setText("类型："+direction);
		areaText.setText("地区："+area);
		descText.setText("简介："+desc);
	}
	
}
