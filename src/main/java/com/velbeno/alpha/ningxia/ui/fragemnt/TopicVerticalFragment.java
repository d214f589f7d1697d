package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.os.Bundle;

import com.nornezo.sdk.models.catalog.ContentDetail;

/**
 * Topic page of a topic whose picture is upright (image type "9"): the same page as
 * TopicHorizontalFragment, with that picture as its icon.
 */
public class TopicVerticalFragment extends TopicHorizontalFragment{

	@Override
	String iconType() {
		return "9";
	}

	public static TopicVerticalFragment newInstance(ContentDetail contentDetail) {
		TopicVerticalFragment fragment = new TopicVerticalFragment();
		Bundle args = new Bundle();
		args.putSerializable("contentDetail", contentDetail);
		fragment.setArguments(args);
		return fragment;
	}
}
