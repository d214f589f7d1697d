/*
 * Shows the live channels under one parent code and lets the user switch away from the one that is
 * playing. loadContents posts a catalog query under code 89. Once the base class accepts the
 * message, handleMessage parses the XML reply into contents, and showContents builds the adapter
 * on first use and redraws it afterwards. A tap on another channel is reported and passed to
 * channelItemListener, and onContentItemSelected moves the current channel and reloads the list.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.catalog.ContentResponse;
import com.nornezo.sdk.models.catalog.ImageFile;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.util.BeanConverter;

import java.util.ArrayList;
import java.util.List;

public class PlayLiveChangeFragment extends PlayDetailBaseFragment {

	/**
	 * Assigned directly by findViewById in onCreateView.
	 */
	@ViewInject(R.id.listview) RecyclerView listView;

	protected Context context3;

	private BaseRecyclerViewAdapter<Content> adapter;

	/**
	 * Sent with every query and handed to the listener on a tap; onContentItemSelected replaces
	 * it.
	 */
	private String parentCode3;

	/**
	 * The adapter holds this same list object, so replies refill it in place rather than replacing
	 * it.
	 */
	private List<Content> contents = new ArrayList<Content>();
	/**
	 * Compared by code with each item to mark the playing channel. Binding and clicks read it
	 * without a null check, so the "curContent" argument has to be set.
	 */
	private Content currentContent = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_recyclerview, null);
		listView = (RecyclerView) view.findViewById(R.id.listview);
		context3 = getActivity();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without arguments, no query is sent.
		if (getArguments() != null) {
			currentContent = (Content) getArguments().getSerializable("curContent");
			parentCode3 = getArguments().getString("parent_code");
			loadContents();
		}
	}

	private void showContents(List<Content> contents) {
		// The adapter is built only once; later calls just redraw. This works because the list
		// passed in is the contents field itself, which handleMessage clears and refills.
		if (adapter == null) {
			listView.setHasFixedSize(false);
			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
			listView.setLayoutManager(layoutManager);
			adapter = new BaseRecyclerViewAdapter<Content>(contents, createItemClickListener(), R.layout.item_live_change) {

				@Override
				public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
					Content item = PlayLiveChangeFragment.this.contents.get(position);
					RelativeLayout layout = (RelativeLayout) holder.getView(R.id.layout1);
					SimpleDraweeView img = (SimpleDraweeView) holder.getView(R.id.img_ico1);
					TextView label = (TextView) holder.getView(R.id.img_live1);
					TextView title = (TextView) holder.getView(R.id.tv_title1);
					TextView time = (TextView) holder.getView(R.id.tv_time1);
					TextView name = (TextView) holder.getView(R.id.tv_name1);

					// The playing channel gets rectangle1, "当前播放" and white text; every other
					// channel gets rectangle and "直播中".
					if (item.code.equals(currentContent.code)) {
						layout.setBackgroundResource(R.drawable.rectangle1);
						label.setText("当前播放");
						name.setTextColor(context3.getResources().getColorStateList(R.color.white));
					} else {
						layout.setBackgroundResource(R.drawable.rectangle);
						label.setText("直播中");
						name.setTextColor(context3.getResources().getColorStateList(R.color.text_424242));
					}

					// pickImageFile is tried with "8", "7" and "3"; if none is found, the item's
					// thumbnail URL is used instead.
					ImageFile icon = AppUtils.pickImageFile(item.getImageFiles(), "8", "7", "3");
					if (icon != null) {
						img.setImageURI(Uri.parse(icon.url));
					} else {
						img.setImageURI(Uri.parse(item.thumbnail));
					}

					title.setText(item.name);
					name.setVisibility(View.GONE);
					// A String[] tag on the row holds the name and then the time. The name view
					// stays hidden unless the tag is present, and an array that is too short is
					// swallowed by the catch. loadScheduleInfo then receives the same views.
					if (layout.getTag() != null && layout.getTag() instanceof String[]) {
						String[] array = (String[]) layout.getTag();
						try {
							name.setText(array[0]);
							time.setText(array[1]);
							name.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							
						}
					}
					loadScheduleInfo(item.tags, time, name, layout, item.name);
					ArrayList<Integer> arrayList=new ArrayList<Integer>();
					arrayList.add(R.id.layout1);
					return arrayList;
				}
			};
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private BaseRecyclerViewAdapter.OnItemClickListener<Content> createItemClickListener(){
		BaseRecyclerViewAdapter.OnItemClickListener<Content> listener = new BaseRecyclerViewAdapter.OnItemClickListener<Content>() {
			@Override
			public void onItemClick(View view, int position, Content content) {
				// Tapping the channel that is already playing does nothing.
				if (!content.code.equals(currentContent.code)) {
					reportPageLevel(position, content.code, content.name);
					if (channelItemListener != null) {
						channelItemListener.onChannelItemClick(content, parentCode3);
					}
				}
			}
		};
		return listener;
	}

	private void loadContents() {
		// Requests page "1" with Integer.MAX_VALUE as the last argument; the reply is handled in
		// handleMessage under code 89.
		String xml = RequestBuilder.buildRelativeContentQuery(parentCode3, "", "", "", "", "", "1", String.valueOf(Integer.MAX_VALUE));
		RequestCall call = OkHttpHelper.getInstance()
                .postXml(getActivity(), handler, "http://catalog.example/media_catalog/catalog", xml, 89);
		addRequest(89 , call);
	}

	@Override
	public void onContentItemSelected(Content item, boolean changed, String parentCode) {
		super.onContentItemSelected(item, changed, parentCode);
		currentContent = item;
		parentCode3 = parentCode;
		loadContents();
	}

	public static PlayLiveChangeFragment newInstance(Content content, String parentCode) {
		PlayLiveChangeFragment fragment = new PlayLiveChangeFragment();
		Bundle args = new Bundle();
		args.putSerializable("curContent", content);
		args.putString("parent_code", parentCode);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Nothing is handled unless the base class's handleMessage returns true for this message.
		if(super.handleMessage(msg)) {
			switch(msg.what) {
			case 89:
				if(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					String xml = msg.obj.toString();
					try {
						ContentResponse response = BeanConverter.fromXml(xml, ContentResponse.class);
						List<Content> list = response.getContents();
						// An empty reply leaves the previous list on screen, and a parse failure
						// is caught and logged.
						if(list.size() > 0) {
							contents.clear();
							contents.addAll(list);
							showContents(contents);
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
		return false;
	}

}
