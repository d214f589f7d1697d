/*
 * Renders a ranked reward list. Each row shows its one-based rank, the entry's name and the
 * entry's value with a yuan sign in front. Rows are recycled through the view tag: a holder is
 * created only when a new row is inflated, and every field is rewritten on each call.
 */
package com.nornezo.promotion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velbeno.alpha.anhui.R;
import com.nornezo.promotion.bean.RewardItemBean;

public class RewardItemAdapter extends ArrayAdapter<RewardItemBean> {

    private static final String TAG = "RewardItemAdapter";

    private int mScreenWidth = 480;

    private Context ctx;

    public RewardItemAdapter(Context context) {
        super(context, 0);
        this.ctx = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RewardItemBean data = getItem(position);
        ViewHolder viewHolder = null;
        // Child views are looked up only when a row is first inflated; a recycled row returns its
        // cached holder through getTag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(
                    R.layout.reward_listview_item, null);
            viewHolder.rewardTop = (TextView) convertView.findViewById(R.id.rewardTop);
            viewHolder.rewardName = (TextView) convertView.findViewById(R.id.rewardName); // 名称
            viewHolder.rewardValue = (TextView) convertView.findViewById(R.id.rewardValue); // 金额

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The rank is the position plus one, so the first row reads 1.
        viewHolder.rewardTop.setText((position + 1) + "");
        // Each of the top three ranks has its own background colour, and every later rank shares a
        // fourth. Because every position sets a colour, a recycled row never keeps the colour of
        // the rank it showed before.
        if (position == 0)
            viewHolder.rewardTop.setBackgroundColor(getContext().getResources().getColor(R.color.fab_top1_bg_color));
        if (position == 1)
            viewHolder.rewardTop.setBackgroundColor(getContext().getResources().getColor(R.color.fab_top2_bg_color));
        if (position == 2)
            viewHolder.rewardTop.setBackgroundColor(getContext().getResources().getColor(R.color.fab_top3_bg_color));
        if (position >= 3)
            viewHolder.rewardTop.setBackgroundColor(getContext().getResources().getColor(R.color.fab_top4_bg_color));

        viewHolder.rewardName.setText(data.getName());
        viewHolder.rewardValue.setText("￥" + data.getValue());

        return convertView;
    }

    private class ViewHolder {
        public TextView rewardName;
        public TextView rewardValue;
        public TextView rewardTop;
    }
}
