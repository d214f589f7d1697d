/*
 * Shows a live channel's title and schedule line above a list of other channels, and switches
 * channel when a row is clicked. onActivityCreated reads the arguments, builds the list and calls
 * bindLiveContent. bindLiveContent either fetches the whole channel list when compul is set, or
 * moves the previously bound channel to the top of the current list. The content field holds the
 * channel being shown, and cachedContent keeps a copy of the previous one between calls. Catalog
 * replies arrive in handleMessage, which fills contents in place for the adapter.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.PullRecyclerView;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.catalog.ContentResponse;
import com.nornezo.sdk.models.catalog.ImageFile;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：直播点播的详情
 */

public class PlayDetailLiveFragtment extends PlayDetailBaseFragment {

    /**
     * Injected in onCreateView along with titleView and nameView; all three must exist before
     * initRecyclerView, bindLiveContent or setSubtitle runs.
     */
    @ViewInject(R.id.pullrecyclerview)
    PullRecyclerView recyclerView;

    @ViewInject(R.id.tv_title)
    TextView titleView;

    @ViewInject(R.id.tv_name)
    TextView nameView;

    // 接收传递的参数
    private Content content;// 传递的内容对象
    /**
     * Copy of the channel bound on the previous bindLiveContent call. When compul is false, it is
     * the item inserted at the top of the list.
     */
    private Content cachedContent;
    private boolean compul;
    /**
     * Parent code for the catalog query and for channel clicks, kept apart from the inherited
     * parentCode.
     */
    private String parentCode2;// 传递的父code

    /**
     * title comes from the channel name or a clicked row's tag, and subtitle only from setSubtitle
     * or a click. refreshLiveTitles pushes both to the views.
     */
    private String title, subtitle;

    /**
     * Shared with the adapter, which reads it directly in onBindItem, so it is only changed in
     * place.
     */
    private List<Content> contents = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_play_detail_live, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            content = (Content) getArguments().getSerializable("content");
            compul = getArguments().getBoolean("compul");
            parentCode2 = getArguments().getString("parent_code");
            // content must be present in the arguments, since its name is read at once.
            title = content.name;
            // 需要发起网络请求
            initRecyclerView();
        }
    }

    @Override
    public boolean handleMessage(Message message) {

        // Acts only when the base handler accepts the message; the method returns false in every
        // case.
        if (super.handleMessage(message)) {
            ResponseResult result = ResponseResult.fromValue(message.arg1);
            switch (result) {
                case SUCCESS:
                    try {
                        ContentResponse contentResponse = BeanConverter.fromXml(message.obj.toString(), ContentResponse.class);
                        List<Content> tempContents = contentResponse.getContents();

                        // An empty result returns early, leaving the list and loading state
                        // unchanged and showing no empty view.
                        if (tempContents.isEmpty()) {
                            return false;
                        }

                        // 移除重复的内容
                        for (int i = 0; i < tempContents.size(); i++) {
                            if (tempContents.get(i).code.equals(content.code)) {
                                tempContents.remove(i);
                                break;
                            }
                        }

                        // 清空已有的，添加新的。
                        contents.clear();
                        contents.addAll(tempContents);

                        recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                        recyclerView.finishLoading();

                    } catch (Exception e) {
                        // Any failure while parsing or comparing codes replaces the list with the
                        // empty view.
                        recyclerView.showEmptyView(R.drawable.empty_data, "数据请求失败");
                    }
                    break;
                case FAILURE:
                    recyclerView.showEmptyView(R.drawable.empty_data, "数据请求失败");
                    break;
                case NOTNEWWORK:
                    recyclerView.showEmptyView(R.drawable.empty_net, "网络访问失败");
                    break;
            }
        }

        return false;
    }

    private void initRecyclerView() {
        // Pull-to-refresh is off, so data only changes through bindLiveContent or a catalog reply.
        recyclerView.setAllowPullToRefresh(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setRecyclerViewAdapter(createLiveAdapter());

        refreshLiveTitles();
        bindLiveContent();
    }

    private void refreshLiveTitles() {
        titleView.setText(title);
        nameView.setText(subtitle);
    }

    private BaseRecyclerViewAdapter createLiveAdapter() {
        return new BaseRecyclerViewAdapter<Content>(contents, createLiveItemListener(), R.layout.item_live) {

            @Override
            public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {

                // Reads the outer contents field, the same list the adapter was given.
                Content content = contents.get(position);

                RelativeLayout ll = (RelativeLayout) holder.getView(R.id.layout1);
                SimpleDraweeView draweeView1 = (SimpleDraweeView) holder.getView(R.id.img_ico1);
                TextView ico_title = (TextView) holder.getView(R.id.tv_title1);
                TextView tv_desc = (TextView) holder.getView(R.id.tv_time1);
                // The local names cross the ids: tv_time is bound to tv_name1 and tv_desc to
                // tv_time1.
                TextView tv_time = (TextView) holder.getView(R.id.tv_name1);

                // When no image file is picked, the channel's thumbnail URL is used instead.
                ImageFile imageFile1 = AppUtils.pickImageFile(content.getImageFiles(), "8", "7", "3");
                if (imageFile1 != null)
                    draweeView1.setImageURI(Uri.parse(imageFile1.url));
                else
                    draweeView1.setImageURI(Uri.parse(content.thumbnail));

                ico_title.setText(content.name);
                // tv_time starts hidden on each bind, so a recycled row does not keep a previous
                // value.
                tv_time.setVisibility(View.GONE);
                // A String[] tag on layout1 fills tv_time from entry 0 and tv_desc from entry 1,
                // then shows tv_time. If the array is shorter, the error is ignored and tv_time
                // stays hidden; for example, a one-entry tag sets tv_time's text but leaves it
                // hidden.
                if (ll.getTag() != null && ll.getTag() instanceof String[]) {
                    String[] array = (String[]) ll.getTag();
                    try {
                        tv_time.setText(array[0]);
                        tv_desc.setText(array[1]);
                        tv_time.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }

                // The row's tags, both text views, layout1 and the name are handed to
                // loadScheduleInfo after the tag values are applied.
                loadScheduleInfo(content.tags, tv_desc, tv_time, ll, content.name);

                // Only layout1 is reported back in the id list.
                ArrayList<Integer> ids = new ArrayList<>();
                ids.add(R.id.layout1);
                return ids;
            }
        };
    }

    private BaseRecyclerViewAdapter.OnItemClickListener<Content> createLiveItemListener() {
        return new BaseRecyclerViewAdapter.OnItemClickListener<Content>() {

            @Override
            public void onItemClick(View view, int position, Content data) {
                // Clicking the channel already shown does nothing, not even the report.
                if (data.code.equals(content.code)) {
                    return;
                }
                reportPageLevel(position, data.code, data.name);
                // A String[] tag on the clicked view supplies the new title from entry 2 and the
                // subtitle from entry 1 before the channel listener is told.
                if (view.getTag() != null && view.getTag() instanceof String[]) {
                    String[] tags = (String[]) view.getTag();
                    title = tags[2];
                    subtitle = tags[1];
                    refreshLiveTitles();
                }
                // The listener receives the clicked channel together with parentCode2, not the
                // inherited parent code.
                if (channelItemListener != null)
                    channelItemListener.onChannelItemClick(data, parentCode2);
            }

        };
    }

    private void bindLiveContent() {
        // On the first call the current channel seeds the cache, so that channel is the one placed
        // at the top.
        if (cachedContent == null)
            cachedContent = content;
        // compul selects the full catalog fetch; otherwise the list is edited locally.
        if (compul) {
            loadLiveCatalog();
        } else if (contents != null) {
            // The first row that matches the channel now shown is removed so it is not listed
            // twice, and the previous channel then goes to index 0. For example, list B,C,D with
            // previous A and current C gives A,B,D.
            for (int i = 0; i < contents.size(); i++) {
                if (contents.get(i).code.equals(content.code)) {
                    contents.remove(i);
                    recyclerView.getBaseRecyclerViewAdapter().notifyItemRemoved(i);
                    break;
                }
            }
            contents.add(0, cachedContent);
            recyclerView.getBaseRecyclerViewAdapter().notifyItemRangeInserted(0, 1);
            try {
                // The cache becomes a copy of the current channel, ready for the next call. If
                // cloning fails, the previous cache is kept.
                cachedContent = content.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        // Schedule text for the current channel goes to nameView; no description view or layout is
        // involved here, so null is passed for both.
        loadScheduleInfo(content.tags, null, nameView, null, content.name);

        title = content.name;
        titleView.setText(title);
    }

    /**
     * Stores the subtitle and redraws both title views, so the views must already be injected.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        refreshLiveTitles();
    }

    /**
     * 获取直播内容。
     */
    private void loadLiveCatalog() {
        // The last argument is Integer.MAX_VALUE as text, "2147483647", with parentCode2 as the
        // parent code and "1" before it.
        String xml = RequestBuilder.buildRelativeContentQuery(parentCode2, "", "", "", "", "", "1", String.valueOf(Integer.MAX_VALUE));
        // Request id 89 is used for both the post and addRequest, and the reply reaches
        // handleMessage through handler.
        RequestCall requestCall = OkHttpHelper.getInstance().postXml(getActivity(), handler, "http://catalog.example/media_catalog/catalog", xml, 89);
        addRequest(89, requestCall);
    }

    @Override
    public void onContentItemSelected(Content _content, boolean _compul, String parentCode) {
        super.onContentItemSelected(_content, _compul, parentCode);
        content = _content;
        parentCode2 = parentCode;
        compul = _compul;
        bindLiveContent();
    }

    /**
     * Arguments use the keys read in onActivityCreated, where content must not be null.
     */
    public static PlayDetailLiveFragtment newInstance(Content content, boolean compul, String parentCode) {
        PlayDetailLiveFragtment fragment = new PlayDetailLiveFragtment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("content", content);
        bundle.putString("parent_code", parentCode);
        bundle.putBoolean("compul", compul);
        fragment.setArguments(bundle);
        return fragment;
    }

}
