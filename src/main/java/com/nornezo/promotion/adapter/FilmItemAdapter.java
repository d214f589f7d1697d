/*
 * Renders each collection entry as a grid cell. getView inflates a new cell layout on every call
 * and sizes the thumbnail for a two-column grid. It builds the title from the entry's name and
 * episode data, gives the delete views ids derived from the entry's fenji id, and starts an
 * asynchronous thumbnail load through the shared ImageLoader. The static MyCollection.isDel flag
 * is read on each call, so a row shows or hides its delete views according to the flag's value
 * when that row was built.
 */
package com.nornezo.promotion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbeno.alpha.anhui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nornezo.platform.bean.CollectionBean;
import com.nornezo.platform.util.DrawableUtil;
import com.nornezo.promotion.activity.MyCollection;
import com.nornezo.promotion.utils.ImageConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class FilmItemAdapter extends ArrayAdapter<CollectionBean> {

    private static final String TAG = "FilmItemAdapter";

    /**
     * Screen width in pixels, used only to size thumbnails; the constructor replaces the 480
     * default.
     */
    private int mScreenWidth = 480;
    private String asset_video_name = "";
    private String assetName = "";
    private ArrayList<String> list = new ArrayList<String>(Arrays.asList("长视频",
            "热点新闻", "记录片"));

    private Context ctx;

    public FilmItemAdapter(Context context, int screenWidth) {
        super(context, 0);
        this.mScreenWidth = screenWidth;
        this.ctx = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectionBean data = getItem(position);
        ViewHolder viewHolder = new ViewHolder();
        int numColumns = 2;
        convertView = LayoutInflater.from(ctx).inflate(
                R.layout.asset_horizontal_grid_b_item, null);
        viewHolder.imgvImage = (ImageView) convertView
                .findViewById(R.id.imgvImage);
        viewHolder.del_imgImage = (ImageView) convertView
                .findViewById(R.id.del_imgvImage);
        viewHolder.sc_del = (ImageView) convertView.findViewById(R.id.del_btn);


        // 设置图片的显示大小。
        android.view.ViewGroup.LayoutParams params = viewHolder.imgvImage
                .getLayoutParams();
        // Takes 25dp of horizontal spacing off the screen width and splits the rest between two
        // columns. For example, on a 480px screen where 25dp is 40px, the width is (480-40)/2 =
        // 220 and the height is 220*5/8 = 137 after integer division, an 8:5 frame.
        params.width = (mScreenWidth - DrawableUtil.dip2px(ctx, 25)) / numColumns;
        params.height = params.width * 5 / 8;
        viewHolder.imgvImage.setLayoutParams(params);
        // The delete overlay gets the same LayoutParams object, so it matches the thumbnail's size
        // exactly.
        viewHolder.del_imgImage.setLayoutParams(params);


        viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        String fenji = "";
        String asset_type = data.getAsset_type();
        // TV series get a " 第N集" episode suffix, films get the episode value after a space, and
        // any other type gets no suffix.
        if (asset_type.equals("电视剧"))
            fenji = " 第" + data.getAsset_fenji() + "集";
        if (asset_type.equals("电影"))
            fenji = " " + data.getAsset_fenji();
        assetName = data.getAsset_name();
        asset_video_name = data.getAsset_video_name();
        // A non-empty video name takes the place of the asset name in the title.
        if (!asset_video_name.equals(""))
            assetName = asset_video_name;
        viewHolder.tvTitle.setText(assetName + fenji);
        String imgUrl = data.getAsset_img();
        viewHolder.del_imgImage.setTag("item" + data.getFenji_id());
        // The fenji id must be a decimal int, or parseInt throws NumberFormatException; an id of
        // "15" gives the overlay id 15.
        viewHolder.del_imgImage.setId(Integer.parseInt(data.getFenji_id()));

        // Appending the digit 2 keeps the button's id apart from the overlay's, e.g. "15" becomes
        // 152. An id large enough that the extra digit passes the int range also throws
        // NumberFormatException.
        viewHolder.sc_del.setId(Integer.parseInt(data.getFenji_id() + "2"));


        // GONE rather than INVISIBLE, so hidden delete views take no layout space.
        if (MyCollection.isDel) {
            viewHolder.del_imgImage.setVisibility(View.VISIBLE);
            viewHolder.sc_del.setVisibility(View.VISIBLE);
        } else {
            viewHolder.del_imgImage.setVisibility(View.GONE);
            viewHolder.sc_del.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(imgUrl, viewHolder.imgvImage,
                ImageConfig.getSimpleImageOptions());
        return convertView;
    }


    /**
     * Holds the child views found in one cell; a new holder is filled on each call.
     */
    private class ViewHolder {
        public ImageView imgvImage;
        public TextView tvTitle;
        public TextView tvTime;
        public ImageView del_imgImage;
        public ImageView sc_del;
    }
}
