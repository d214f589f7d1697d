/*
 * Adapts a list of share targets to rows that show each target's name and icon resource. Rows are
 * recycled through a Holder stored in the view tag, so child views are looked up once per inflated
 * row.
 */
package com.nornezo.promotion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbeno.alpha.anhui.R;
import com.nornezo.promotion.bean.ShareBean;

import java.util.ArrayList;

/**
 * 分享列表适配器
 */
public class ShareListAdapter extends BaseAdapter {

	/** 上下文 */
	private Context ctx;

	/** 分享列表 */
	private ArrayList<ShareBean> list_shares;

	/** 布局管理 */
	private LayoutInflater inflater;

	public ShareListAdapter(Context ctx, ArrayList<ShareBean> list_shares) {
		this.ctx = ctx;
		this.list_shares = list_shares;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return list_shares == null ? 0 : list_shares.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null when no list was given; otherwise it indexes the list directly, so an
		// out-of-range position throws.
		return list_shares == null ? null : list_shares.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the position, not the entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Inflates a row and caches its views only when no recycled row is passed in.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.share_listview_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.share_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.share_icon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Reads the list directly; this is reached only for positions below getCount, which is
		// zero when the list is null.
		holder.name.setText(list_shares.get(position).getName());
		holder.icon.setImageResource(list_shares.get(position).getIcon());
		return convertView;
	}

	protected class Holder {
		TextView name;
		ImageView icon;
	}

}
