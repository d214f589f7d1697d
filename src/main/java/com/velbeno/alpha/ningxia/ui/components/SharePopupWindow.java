/*
 * Builds a bottom share sheet: a grid of six targets, where tapping one calls shareTo with its
 * position and then dismisses the window. Positions 0 to 4 map to ShareSDK platforms through
 * getPlatformName, and position 5 copies the link to the clipboard. setShareModel must be called
 * before a target is tapped, and the platform share runs only when an action listener is set.
 * showPopup only sets the content and window options, so the caller still has to show the window.
 */
package com.velbeno.alpha.ningxia.ui.components;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.ShareModel;

public class SharePopupWindow extends PopupWindow{
	private Context context;
	/**
	 * When true, the grid gets one column per item, six in total, so all targets sit in a single
	 * row.
	 */
	private boolean multiColumn = false;
	private PlatformActionListener actionListener;
	private ShareModel shareModel;
	
	public SharePopupWindow(Context context) {
		this.context = context;
	}
	
	public void setMultiColumn(boolean value) {
		multiColumn = value;
	}
	
	public void setActionListener(PlatformActionListener actionListener) {
		this.actionListener = actionListener;
	}
	
	/**
	 * Each call inflates a fresh layout and adapter, which replace any previous content.
	 */
	public void showPopup() {
		
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		View view = mLayoutInflater.inflate(R.layout.share_layout, null );
		GridView gridView = (GridView) view.findViewById(R.id.share_gridview);
		ShareAdapter adapter = new ShareAdapter(context);
		
		if (multiColumn) {
			gridView.setNumColumns(adapter.getCount());
		}
		gridView.setAdapter(adapter);
		Button cBtn = (Button) view.findViewById(R.id.btn_cancel);
		cBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// 设置弹出窗体的View
		setContentView(view);
		// 设置弹出窗体的宽
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		setFocusable(true);
		// 设置弹出窗体动画效果
		setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为白色
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);

		// The listener keeps this window so it can dismiss it after the share is started.
		gridView.setOnItemClickListener(new ItemClickListener(this));
	}
	private void shareTo(int position) {
		// sp stays null for position 5 and any unmatched position, so the platform share below is
		// skipped for them.
		Platform.ShareParams sp = null;
		switch (position) {
		case 0://微信
			sp = new Platform.ShareParams();
			// The WeChat and Moments cases send a webpage card built from the model's title, text,
			// URL and image.
			sp.setShareType(Platform.SHARE_TEXT);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle(shareModel.getTitle());
			sp.setText(shareModel.getText());
			sp.setUrl(shareModel.getUrl());
			sp.setImageUrl(shareModel.getImageUrl());
			break;
		case 1://朋友圈
			sp = new Platform.ShareParams();
			sp.setShareType(Platform.SHARE_TEXT);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle(shareModel.getTitle());
			sp.setText(shareModel.getText());
			sp.setUrl(shareModel.getUrl());
			sp.setImageUrl(shareModel.getImageUrl());
			break;
		case 2://新浪
			sp = new Platform.ShareParams();
			// Weibo gets no title, and the link is appended straight onto the text.
			sp.setText(shareModel.getText() + shareModel.getUrl());
			sp.setImageUrl(shareModel.getImageUrl());
			break;
		case 3://QQ
			sp = new Platform.ShareParams();
			sp.setTitle(shareModel.getTitle());
			// QQ carries the link as the title URL instead of setUrl.
			sp.setTitleUrl(shareModel.getUrl());
			sp.setText(shareModel.getText());
			sp.setImageUrl(shareModel.getImageUrl());
			sp.setComment("我对此分享内容的评论");
			break;
		case 4://空间
			sp = new Platform.ShareParams();
			sp.setTitle(shareModel.getTitle());
			sp.setTitleUrl(shareModel.getUrl());
			sp.setText(shareModel.getText());
			sp.setImageUrl(shareModel.getImageUrl());
			sp.setComment("我对此分享内容的评论");
			// Qzone also fills the site name and site URL, using the model's title and URL.
			sp.setSite(shareModel.getTitle());
			sp.setSiteUrl(shareModel.getUrl());
			break;
		case 5://复制链接
			copyLink();
			break;
		}
		
		// For the copy-link position the name is "", and the null checks below keep anything from
		// being shared.
		Platform share = ShareSDK.getPlatform(getPlatformName(position));
		// All three must hold: without an actionListener nothing is shared, even with valid
		// parameters.
		if (actionListener != null && sp != null && share != null) {
			share.setPlatformActionListener(actionListener);
			share.share(sp);
		}
	}
	
	/**
	 * A null model is ignored and the previous one is kept.
	 */
	public void setShareModel(ShareModel model) {
		if (model != null) {
			shareModel = model;
		}
	}
	
	/**
	 * These cases must follow the order of ShareAdapter's labels, since the grid position is the
	 * only key.
	 */
	private String getPlatformName(int position) {
		String name = "";
		switch (position) {
		case 0:
			name = Wechat.NAME;
			break;
		case 1:
			name= WechatMoments.NAME;
			break;
		case 2:
			name = SinaWeibo.NAME;
			break;
		case 3:
			name = QQ.NAME;
			break;
		case 4:
			name= QZone.NAME;
			break;
		}
		return name;
	}
	
	private void copyLink() {
		// Without a model or context it does nothing and shows no toast.
		if (shareModel != null && context != null) {
			copyToClipboard(shareModel.getUrl(), context);
			Toast.makeText(context, "复制链接成功", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void copyToClipboard(String msg, Context con) {
		 ClipboardManager clipboard = (ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);
		 // The text is trimmed before it is stored on the clipboard.
		 clipboard.setText(msg.trim());
	}
	
	//item点击事件
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		private PopupWindow popupWindow;

		public ItemClickListener(PopupWindow popupWindow) {
			this.popupWindow = popupWindow;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The share is started before the window closes, so shareTo still reads the current
			// model.
			shareTo(position);
			popupWindow.dismiss();
		}
	}
	
	
	class ShareAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		/**
		 * labels and iconIds are parallel arrays indexed by grid position. getCount follows
		 * labels, so both must keep the same length and the order used in shareTo.
		 */
		private String[] labels = new String[]{"微信","朋友圈","微博","QQ","QQ空间","复制链接"};
		private int[] iconIds = new int[] { R.drawable.sns_weixin_icon,
				R.drawable.sns_weixin_timeline_icon,
				R.drawable.sns_sina_icon,
				R.drawable.sns_qqfriends_icon,
				R.drawable.sns_qzone_icon,
				R.drawable.copy_link_icon };

		public ShareAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return labels.length;
		}

		public Object getItem(int position) {
			// The grid only uses the position, so the items and ids carry no data.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and the icon and label are set again on every call so no
			// stale content remains.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.share_item, null);
			}
			ImageView iconImageView = (ImageView) convertView
					.findViewById(R.id.share_icon);
			TextView labelTextView = (TextView) convertView
					.findViewById(R.id.share_title);
			iconImageView.setImageResource(iconIds[position]);
			labelTextView.setText(labels[position]);
			return convertView;
		}
	}
}
