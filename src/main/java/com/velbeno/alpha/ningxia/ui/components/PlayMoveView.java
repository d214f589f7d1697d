/*
 * A detail-page info panel: a title and a summary line that are always visible, plus a section
 * with director, cast, region and synopsis that the arrow toggles with a 200 ms slide. bindInfo
 * fills in the text. expand and collapse animate infoContent and swap the arrow image when the
 * animation ends. Only the Context constructor exists, so the panel is built in code, not from
 * XML.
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

public class PlayMoveView extends LinearLayout {

	private Context context;
	TextView nameView, viewpointsView, directorView, actorsView, countryView, descriptionView;
	LinearLayout infoContent;
	ImageView arrowView;

	public PlayMoveView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_detail_move_info, this);
		nameView = (TextView) findViewById(R.id.tv_name);
		viewpointsView = (TextView) findViewById(R.id.tv_viewpoints);
		directorView = (TextView) findViewById(R.id.tv_director);
		actorsView = (TextView) findViewById(R.id.tv_actors);
		countryView = (TextView) findViewById(R.id.tv_country);
		descriptionView = (TextView) findViewById(R.id.tv_description);
		infoContent = (LinearLayout) findViewById(R.id.info_content_layout);
		arrowView = (ImageView) findViewById(R.id.img_arrow);
		arrowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current visibility picks the direction. Visibility changes as soon as an
				// animation starts, so a second tap reverses direction even mid-animation.
				if (infoContent.getVisibility() == VISIBLE) {
					collapse();
				} else {
					expand();
				}
			}
		});
	}

	private void expand() {
		// 过程动画
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The arrow image changes only when the animation finishes, not on the tap.
				arrowView.setImageResource(R.drawable.detail_base_info_close_img_normal);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		infoContent.setAnimation(animation);
		infoContent.setVisibility(VISIBLE);
	}

	private void collapse() {
		// 过程动画
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		animation.setDuration(200);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				arrowView.setImageResource(R.drawable.detail_base_info_close_img_selected);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		infoContent.setAnimation(animation);
		infoContent.setVisibility(GONE);
	}

	public void bindInfo(String name, String viewpoints, String director, String actors, String country, String description) {
		// Null or empty values become "", so the labelled lines still show their fixed prefixes
		// ("导演：", "主演：", "地区：", "简介：") followed by nothing.
		name = TextUtils.isEmpty(name) ? "" : name;
		viewpoints = TextUtils.isEmpty(viewpoints) ? "" : viewpoints;
		director = TextUtils.isEmpty(director) ? "" : director;
		actors = TextUtils.isEmpty(actors) ? "" : actors;
		country = TextUtils.isEmpty(country) ? "" : country;
		description = TextUtils.isEmpty(description) ? "" : description;
		nameView.setText(name);
		viewpointsView.setText(viewpoints);
		directorView.setText("导演：" + director);
		actorsView.setText("主演：" + actors);
		countryView.setText("地区：" + country);
		descriptionView.setText("简介：" + description);

	}

}
