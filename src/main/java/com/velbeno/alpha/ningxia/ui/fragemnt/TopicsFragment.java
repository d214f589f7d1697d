package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.os.Bundle;

import com.android.buriedpoint.api.MobclickAgent;
import com.velbeno.alpha.ningxia.ui.components.HorizontalTopicView;
import com.nornezo.sdk.models.catalog.ContentDetail;
import com.nornezo.sdk.models.catalog.Topic;

/**
 * Topic page of a content with several topics: the page of TopicHorizontalFragment with one
 * titled strip per topic, in the order of the content's topics.
 */
public class TopicsFragment extends TopicHorizontalFragment{

	@Override
	void addTopics() {
		for(int i=0; i < contentDetail.getTopics().size(); i++){
			Topic topic = contentDetail.getTopics().get(i);
			listLayout.addView(new HorizontalTopicView(getActivity(), contentDetail.code, topic, true), i);

			MobclickAgent.onFolderClick(context, contentDetail.code, topic.topicCode, topic.topicName);
		}
	}

	public static TopicsFragment newInstance(ContentDetail contentDetail) {
		TopicsFragment fragment = new TopicsFragment();
		Bundle args = new Bundle();
		args.putSerializable("contentDetail", contentDetail);
		fragment.setArguments(args);
		return fragment;
	}
}
