/*
 * Shows one topic page from a ContentDetail passed in the arguments bundle that newInstance
 * builds: its name, an icon chosen by image type, and its first topic rendered as a grid. Views
 * are injected and listeners wired in onCreateView, but the content is read and bound only in
 * onActivityCreated, so the listeners must handle contentDetail still being null. The back button
 * closes the page, and a floating button follows the scroll view and jumps back to the top.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.buriedpoint.api.MobclickAgent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.ui.components.GridTopicView;
import com.velbeno.alpha.ningxia.ui.components.floating.FloatingActionButton;
import com.velbeno.alpha.ningxia.ui.components.floating.ObservableScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.sdk.models.catalog.ContentDetail;

public class TopicHorizontalFragment extends BaseFragment{
	@ViewInject(R.id.btnBackP)
	ImageView backButton = null;
	@ViewInject(R.id.img_ico)
	SimpleDraweeView icoImage = null;
	@ViewInject(R.id.tv_name)
	TextView nameText = null;
	@ViewInject(R.id.img_top)
	FloatingActionButton topButton = null;
	@ViewInject(R.id.scrollview)
	ObservableScrollView scrollView = null;
	@ViewInject(R.id.list_layout)
	LinearLayout listLayout = null;
	
	/**
	 * Null until onActivityCreated reads it, and it stays null when the bundle lacks the key.
	 */
	ContentDetail contentDetail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_topic_horizontal,null);
		ViewUtils.inject(this, view);
		initView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// bindContent runs whenever arguments exist, and it returns at once if the key was
		// missing.
		if(getArguments()!=null){
			if(getArguments().containsKey("contentDetail")){
				contentDetail = (ContentDetail) getArguments().getSerializable("contentDetail");
			}
			bindContent();
		}
	}
	
	private void initView() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManager.getInstance().closePage(null);
			}
		});
		
		//滑动到顶部
		topButton.attachToScrollView(scrollView);
		topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollView.smoothScrollTo(0, 0);
				topButton.hide();
			}
		});
		
		icoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon opens page 20 with the static URL only when the activity field is the
				// string 1 and the URL is non-empty. Otherwise the tap does nothing.
				if(contentDetail != null && "1".equals(contentDetail.activity) && !TextUtils.isEmpty(contentDetail.staticUrl)){
					Bundle bundle = new Bundle();
					bundle.putString("url", contentDetail.staticUrl);
					PanelManager.getInstance().openPage(20, bundle);
				}
			}
		});
	}
	
	private void bindContent(){
		if(contentDetail == null){
			return;
		}
		nameText.setText(contentDetail.name);
		// Uses the first image file of the page's icon type. If there is none, the icon stays unset.
		for(int i=0; i < contentDetail.getImageFiles().size(); i++){
			if(contentDetail.getImageFiles().get(i).type.equals(iconType())) {
				icoImage.setImageURI(Uri.parse(contentDetail.getImageFiles().get(i).url));
				break;
			}
		}
		if(contentDetail != null && contentDetail.getTopics() != null && contentDetail.getTopics().size()>0){
			addTopics();
		}
	}

	/**
	 * Image type of the icon: "4", a wide picture. The page of a topic with an upright picture
	 * uses "9".
	 */
	String iconType() {
		return "4";
	}

	void addTopics() {
		// Only the first topic is drawn. It is inserted at index 0, so it sits above anything
		// already in listLayout.
		GridTopicView gridTopicView = new GridTopicView(getActivity(), contentDetail.code, contentDetail.getTopics().get(0), false);
		listLayout.addView(gridTopicView, 0);

		// Records a folder-click analytics event with the content code and the first topic's code
		// and name.
		MobclickAgent.onFolderClick(context, contentDetail.code, contentDetail.getTopics().get(0).topicCode, contentDetail.getTopics().get(0).topicName);
	}

	/**
	 * Stores the detail under contentDetail, the key that onActivityCreated reads back.
	 */
	public static TopicHorizontalFragment newInstance(ContentDetail contentDetail) {
		TopicHorizontalFragment fragment = new TopicHorizontalFragment ();
		Bundle args = new Bundle();
		args.putSerializable("contentDetail", contentDetail);
		fragment.setArguments(args);
		return fragment;
	}
	
}
