/*
 * Base class for the play-detail fragments: it holds the item listeners a host sets and a
 * parentCode, and declares selection hooks that do nothing until a subclass overrides them.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.os.Bundle;

import com.velbeno.alpha.ningxia.ui.components.listener.ChannelItemListener;
import com.velbeno.alpha.ningxia.ui.components.listener.ContentItemListener;
import com.velbeno.alpha.ningxia.ui.components.listener.OnSeriesItemListener;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.catalog.ContentDetail;

/**
 * 播放详情界面基窗口
 */
public class PlayDetailBaseFragment extends BaseFragment {
    /**
     * Set by the host through the setters below; nothing here checks them for null.
     */
    protected ContentItemListener contentItemListener;
    protected OnSeriesItemListener seriesItemListener;
    protected ChannelItemListener channelItemListener;
    /**
     * Starts empty rather than null; subclasses overwrite it from their arguments.
     */
    protected String parentCode = "";

    public void setOnSeriseItemListener(OnSeriesItemListener seriseItemListener) {
        this.seriesItemListener = seriseItemListener;
    }

    public void setOnContentItemListener(ContentItemListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setOnChannelItemListener(ChannelItemListener channelItemListener) {
        this.channelItemListener = channelItemListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Empty by default, so a host can call these hooks on any subclass.
     */
    public void onSeriesItemSelected(ContentDetail contentDetail, boolean isSelected, int index, String itemCode) {
    }

    public void onContentItemSelected(Content content, boolean isSelected, String itemCode) {
    }

    public void onDetailUpdated(ContentDetail contentDetail, boolean isSelected, String itemCode) {

    }

}
