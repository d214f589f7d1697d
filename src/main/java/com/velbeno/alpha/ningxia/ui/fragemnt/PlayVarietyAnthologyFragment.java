/*
 * Shows the items of a variety ContentDetail as a vertical list by item name, marking the current
 * item as selected and finished downloads with a check image. In landscape, a list of more than
 * four items starts collapsed to four with a show-all control, and the toggle listeners switch
 * between four items and the full list, reporting each switch to OnVarietyShowOrHideListener.
 * Arguments come from newInstance through onActivityCreated or later from updateData, and both
 * paths run loadItems. Download state comes from DownloadingDO rows read in onCreateView plus
 * completions added by onEventMainThread. Taps set currentSeries and are passed on to the
 * OnSeriesItemListener.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.Download;
import com.velbeno.alpha.ningxia.model.DownloadingDO;
import com.velbeno.alpha.ningxia.state.DownloadEntry;
import com.velbeno.alpha.ningxia.ui.components.listener.OnSeriesItemListener;
import com.velbeno.alpha.ningxia.ui.components.listener.OnVarietyShowOrHideListener;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.velbeno.alpha.ningxia.utils.DbHelper;
import com.velbeno.alpha.ningxia.utils.DownloadManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.sdk.models.catalog.ContentDetail;
import com.nornezo.sdk.models.catalog.SeriesItem;

import java.util.ArrayList;
import java.util.List;

public class PlayVarietyAnthologyFragment extends BaseFragment {

    @ViewInject(R.id.listview)
    RecyclerView recyclerView;
    @ViewInject(R.id.img_canel)
    ImageView cancelImage;
    @ViewInject(R.id.tv_all)
    LinearLayout showAllView;

    private ContentDetail contentDetail;
    /**
     * Matched against SeriesItem.index, not item_name, to choose the selected row.
     */
    private String currentSeries = "1";
    private boolean landscape = false;
    /**
     * Shared by reference with the adapter and the toggle listeners, so it is always cleared and
     * refilled in place.
     */
    private List<SeriesItem> visibleItems = new ArrayList<>();
    /**
     * Holds the full item list that the toggle listeners copy from when expanding or collapsing.
     */
    private List<SeriesItem> allItems = new ArrayList<>();
    private BaseRecyclerViewAdapter<SeriesItem> adapter;
    private OnVarietyShowOrHideListener varietyShowOrHideListener;
    private OnSeriesItemListener seriesItemListener;
    private DbUtils dbUtils = null;
    /**
     * Begins as an empty list so that status lookups still work when the database read fails.
     */
    private List<DownloadingDO> downloadingList = new ArrayList<DownloadingDO>();

    public void setOnSeriseItemListener(OnSeriesItemListener seriesItemListener) {
        this.seriesItemListener = seriesItemListener;
    }

    public void setOnVarietyShowOrHideListener(OnVarietyShowOrHideListener varietyShowOrHideListener) {
        this.varietyShowOrHideListener = varietyShowOrHideListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_variety_anthology, null);
        ViewUtils.inject(this, view);

        // Reads every stored DownloadingDO row once. A null result from findAll becomes an empty
        // list, and a DbException leaves the earlier list in place.
        dbUtils = DbHelper.getDb(context);
        try {
            downloadingList = dbUtils.findAll(DownloadingDO.class);
            if (null == downloadingList) {
                downloadingList = new ArrayList<DownloadingDO>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Must run after ViewUtils.inject, because the listeners are attached to the injected
        // views.
        initToggleListeners();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            landscape = getArguments().getBoolean("orientation");
            currentSeries = getArguments().getString("curSeries");
            contentDetail = (ContentDetail) getArguments().getSerializable("contentDetail");
            // loadItems changes the visibility of both toggle views, so it depends on onCreateView
            // having injected them first.
            loadItems();
        }
    }

    // Collapse to the first four items or expand to the full list
    private void initToggleListeners() {
        // With 7 items, collapsing shows subList(0, min(4, 7)), which is the first four. With 3
        // items, all three are kept. Either way, show-all becomes visible and this image is
        // hidden.
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visibleItems.clear();
                visibleItems.addAll(allItems.subList(0, Math.min(4, allItems.size())));
                adapter.notifyDataSetChanged();
                showAllView.setVisibility(View.VISIBLE);
                cancelImage.setVisibility(View.GONE);
                if (null != varietyShowOrHideListener) {
                    varietyShowOrHideListener.onShowOrHide(false);
                }
            }
        });

        showAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visibleItems.clear();
                // Restores every item, shows the cancel image and hides show-all, the reverse of
                // the collapse above.
                visibleItems.addAll(allItems);
                adapter.notifyDataSetChanged();
                cancelImage.setVisibility(View.VISIBLE);
                showAllView.setVisibility(View.GONE);
                if (null != varietyShowOrHideListener) {
                    varietyShowOrHideListener.onShowOrHide(true);
                }
            }
        });
    }

    /**
     * Creates the layout manager and adapter on the first call only, and later calls just notify.
     * The auto-measure choice therefore follows the landscape value at first build.
     */
    private void initRecyclerView() {
        if (adapter == null) {
            recyclerView.setHasFixedSize(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            if (landscape) {
                layoutManager.setAutoMeasureEnabled(true);
            } else {
                layoutManager.setAutoMeasureEnabled(false);
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter = new BaseRecyclerViewAdapter<SeriesItem>(visibleItems, createItemListener(), R.layout.layout_series_view) {
                @Override
                public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
                    final SeriesItem item = visibleItems.get(position);
                    TextView seriesView = (TextView) holder.getView(R.id.text);
                    ImageView img_download = (ImageView) holder.getView(R.id.img);
                    // Reset on every bind because holders are reused. The check mark appears only
                    // for the completed status.
                    img_download.setVisibility(View.GONE);
                    seriesView.setText(item.item_name);

                    String downStatus = getDownloadStatus(item.code);
                    // The two branches differ only in the text colour selector; the download mark
                    // rule is the same.
                    if (landscape) {
                        seriesView.setTextColor(PlayVarietyAnthologyFragment.this.getResources().getColorStateList(R.color.selector_white_gray));

                        if (downStatus.equals("下载已完成")) {
                            img_download.setImageResource(R.drawable.ico_ok_p);
                            img_download.setVisibility(View.VISIBLE);
                        }
                    } else {
                        seriesView.setTextColor(PlayVarietyAnthologyFragment.this.getResources().getColorStateList(R.color.selector_red_gray));
                        if (downStatus.equals("下载已完成")) {
                            img_download.setImageResource(R.drawable.ico_ok_p);
                            img_download.setVisibility(View.VISIBLE);
                        }
                    }

                    // The selected state picks the colour from the selector chosen above.
                    if (item.index.equals(currentSeries)) {
                        seriesView.setSelected(true);
                    } else {
                        seriesView.setSelected(false);
                    }

                    // Returns R.id.text as the only entry in the list handed back to
                    // BaseRecyclerViewAdapter.
                    ArrayList<Integer> it = new ArrayList<>();
                    it.add(R.id.text);
                    return it;
                }
            };
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private BaseRecyclerViewAdapter.OnItemClickListener<SeriesItem> createItemListener() {
        return new BaseRecyclerViewAdapter.OnItemClickListener<SeriesItem>() {
            @Override
            public void onItemClick(View view, int position, SeriesItem seriesItem) {
                // All rows are redrawn so the old selection clears before the listener gets the
                // new index string.
                currentSeries = seriesItem.index;
                adapter.notifyDataSetChanged();

                if (seriesItemListener != null) {
                    seriesItemListener.onSeriesItemClick(currentSeries);
                }
            }
        };
    }

    /**
     * Returns an empty string when no stored row has this code. When a row matches, it returns the
     * in-progress string if DownloadManager.downloadList still holds the code, or else the string
     * the binder checks before showing the check mark.
     */
    private String getDownloadStatus(String code) {
        String ret = "";
        if (downloadingList != null) {
            for (DownloadingDO downloadDO : downloadingList) {
                if (code.equals(downloadDO.getCid())) {
                    ret = "下载已完成";

                    for (Download download : DownloadManager.downloadList) {
                        if (code.equals(download.getId())) {
                            ret = "正在下载";
                            return ret;
                        }
                    }
                    return ret;
                }
            }
        }
        return ret;
    }

    /**
     * Replaces the content and orientation and reloads, which also resets any expanded or
     * collapsed state.
     */
    public void updateData(ContentDetail item, String curSeries, boolean landscape) {
        this.contentDetail = item;
        this.currentSeries = curSeries;
        this.landscape = landscape;
        loadItems();
    }

    private void loadItems() {
        visibleItems.clear();
        allItems.clear();
        allItems.addAll(contentDetail.getSeriesItems());
        // Both toggles are hidden first, so in portrait, or in landscape with four or fewer items,
        // neither control shows.
        showAllView.setVisibility(View.GONE);
        cancelImage.setVisibility(View.GONE);
        if (landscape) {
            // For example, 6 items in landscape show the first 4 and reveal show-all, while
            // exactly 4 items show all four with no control.
            if (contentDetail.getSeriesItems().size() > 4) {
                visibleItems.addAll(contentDetail.getSeriesItems().subList(0, 4));
                showAllView.setVisibility(View.VISIBLE);
            } else {
                visibleItems.addAll(contentDetail.getSeriesItems());
            }
        } else {
            visibleItems.addAll(contentDetail.getSeriesItems());
        }

        // An existing adapter is refreshed even when the new list is empty, so stale rows are
        // cleared. With no items and no adapter, nothing is built.
        if (visibleItems.size() > 0 || adapter != null) {
            initRecyclerView();
        }
    }

    public static PlayVarietyAnthologyFragment newInstance(ContentDetail contentDetail, String curSeries, boolean landscape) {
        PlayVarietyAnthologyFragment fragment = new PlayVarietyAnthologyFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("contentDetail", contentDetail);
        arguments.putString("curSeries", curSeries);
        arguments.putBoolean("orientation", landscape);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void onEventMainThread(DownloadEntry event) {
        // Acts only when event.index is 2 and the list exists. The id is added to the in-memory
        // list only, so later status lookups see it.
        if (event.index == 2 && adapter != null) {
            DownloadingDO downloading = new DownloadingDO();
            downloading.cid = event.download.getId();
            downloadingList.add(downloading);

            // Only the first visible row with a matching code is redrawn. Items hidden by the
            // collapsed state pick up the change when they are next bound.
            for (int position = 0; position < visibleItems.size(); position++) {
                if (visibleItems.get(position).code.equals(event.download.getId())) {
                    adapter.notifyItemChanged(position);
                    break;
                }
            }
        }
    }
}
