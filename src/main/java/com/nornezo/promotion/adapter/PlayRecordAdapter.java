/*
 * Renders each play-history entry as a grid cell, in the same way as the collection grid, and adds
 * a progress caption and a resume or replay label. getView inflates a new cell on each call, sizes
 * the thumbnail for two columns, builds the title from name and episode data, and derives view ids
 * from the entry's fenji id. The static PlayRecordActivity.isDel flag is read on each call and
 * decides whether the progress block or the delete button is shown. Thumbnails load asynchronously
 * through the shared ImageLoader.
 */
package com.nornezo.promotion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbeno.alpha.anhui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nornezo.platform.bean.PlayRecordBean;
import com.nornezo.platform.util.DrawableUtil;
import com.nornezo.promotion.activity.PlayRecordActivity;
import com.nornezo.promotion.utils.ImageConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class PlayRecordAdapter extends ArrayAdapter<PlayRecordBean> {

    private static final String TAG = "FilmItemAdapter";

    private int mScreenWidth = 480;
    private String asset_video_name = "";
    private String assetName = "";
    private ArrayList<String> list = new ArrayList<String>(Arrays.asList("长视频",
            "热点新闻", "记录片"));

    private Context ctx;

    public PlayRecordAdapter(Context context, int screenWidth) {
        super(context, 0);
        this.mScreenWidth = screenWidth;
        this.ctx = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayRecordBean data = getItem(position);
        ViewHolder viewHolder = new ViewHolder();
        int numColumns = 2;
        convertView = LayoutInflater.from(ctx).inflate(
                R.layout.asset_horizontal_grid_play_item, null);
        viewHolder.imgvImage = (ImageView) convertView
                .findViewById(R.id.imgvImage);
        viewHolder.del_imgImage = (ImageView) convertView
                .findViewById(R.id.del_imgvImage);
        viewHolder.del_imgImage = (ImageView) convertView
                .findViewById(R.id.del_imgvImage);
        viewHolder.sc_del = (ImageView) convertView.findViewById(R.id.del_btn);     // 删除按键
        viewHolder.lly_ct = (LinearLayout) convertView.findViewById(R.id.lly_ct);
        viewHolder.tv_play_percent = (TextView) convertView.findViewById(R.id.tv_play_percent);
        viewHolder.tv_replay = (TextView) convertView .findViewById(R.id.tv_replay);
        // 设置图片的显示大小。
        android.view.ViewGroup.LayoutParams params = viewHolder.imgvImage
                .getLayoutParams();
        // Same sizing as the collection grid: 25dp of spacing is removed and the rest split over
        // two columns at 8:5. On a 480px screen where 25dp is 40px, this gives 220 by 137.
        params.width = (mScreenWidth - DrawableUtil.dip2px(ctx, 25)) / numColumns;
        params.height = params.width * 5 / 8;
        viewHolder.imgvImage.setLayoutParams(params);
        viewHolder.del_imgImage.setLayoutParams(params);


        viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        String fenji = "";
        String asset_type = data.getAsset_type();
        // TV series get a " 第N集" suffix, films get the episode value after a space, and other
        // types get no suffix.
        if (asset_type.equals("电视剧"))
            fenji = " 第" + data.getAsset_fenji() + "集";
        if (asset_type.equals("电影"))
            fenji = " " + data.getAsset_fenji();
        assetName = data.getAsset_name();
        asset_video_name = data.getAsset_video_name();
        // A non-empty video name overrides the asset name in the title.
        if (!asset_video_name.equals(""))
            assetName = asset_video_name;
        viewHolder.tvTitle.setText(assetName + fenji);
        String imgUrl = data.getAsset_img();
        // The progress block takes the fenji id itself and the delete button takes that id with
        // "2" appended, e.g. "7" gives 7 and 72. parseInt throws NumberFormatException for a
        // non-numeric id, or when the appended digit passes the int range.
        viewHolder.lly_ct.setId(Integer.parseInt(data.getFenji_id()));
        viewHolder.sc_del.setId(Integer.parseInt(data.getFenji_id() + "2"));
        // In delete mode the progress block is removed from layout and the delete button shown;
        // otherwise the reverse, so exactly one of the two is visible.
        if (PlayRecordActivity.isDel) {
            viewHolder.lly_ct.setVisibility(View.GONE);
            viewHolder.sc_del.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lly_ct.setVisibility(View.VISIBLE);
            viewHolder.sc_del.setVisibility(View.GONE);
        }
        // Progress above 90 counts as finished. A value of 91 shows "重播" with "已看完", while 90
        // shows "续播" with "已观看90%".
        if (data.getPlay_progress()>90) {
            viewHolder.tv_replay.setText("重播");
            viewHolder.tv_play_percent.setText("已看完");
        } else {
            viewHolder.tv_replay.setText("续播");
            viewHolder.tv_play_percent.setText("已观看"+data.getPlay_progress()+"%");
        }

        ImageLoader.getInstance().displayImage(imgUrl, viewHolder.imgvImage,
                ImageConfig.getSimpleImageOptions());
        return convertView;
    }

    /**
     * Holds the child views found in one cell, including the progress block and its two captions.
     */
    private class ViewHolder {
        public ImageView imgvImage;
        public TextView tvTitle;
        public TextView tvTime;
        public ImageView del_imgImage;
        public ImageView sc_del;
        public LinearLayout lly_ct;
        public TextView tv_replay;
        public TextView tv_play_percent;

    }
}
