/*
 * Shows the detail header for one short-video item and, below it, a short list of related items
 * fetched from the catalog service. onActivityCreated reads the arguments from newInstance, sets
 * up the list and posts the first catalog query, and onDetailUpdated posts a new query for another
 * item. Replies come back through handleMessage, which filters them into the contents list that
 * the adapter reads and then rebuilds the headers. The header views are created once and reused,
 * and the list and headers are redrawn after each reply, whether it succeeded or failed.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.ui.components.PlayShortvideoView;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.PullRecyclerView;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.catalog.ContentDetail;
import com.nornezo.sdk.models.catalog.ContentResponse;
import com.nornezo.sdk.models.catalog.ImageFile;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：时尚点播的详情
 */

public class PlayDetailFashionFragment extends PlayDetailBaseFragment {

    /**
     * Bound by ViewUtils.inject in onCreateView; every other method here uses it, so the view must
     * exist before any of them runs.
     */
    @ViewInject(R.id.pullrecyclerview)
    PullRecyclerView recyclerView;

    /**
     * Created on the first header refresh and reused afterwards, so later replies rebind the same
     * view instead of building a new one.
     */
    private PlayShortvideoView shortVideoView;
    /**
     * Inflated lazily like shortVideoView, and added as a header only while contents is not empty.
     */
    private View guessLikeView;
    /**
     * The adapter was given this instance, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<Content> contents = new ArrayList<>();

    // 接收传递的参数
    private ContentDetail contentDetail;// 传递的内容详情对象
    private boolean compul;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_pullrecyclerview, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments nothing is set up: no adapter is set and no request is sent.
        if (getArguments() != null) {
            // Keys must match those written by newInstance; parentCode is the field inherited from
            // the base fragment and feeds the catalog query.
            contentDetail = (ContentDetail) getArguments().getSerializable("contentDetail");
            compul = getArguments().getBoolean("compul");
            parentCode = getArguments().getString("parent_code");
            // 需要发起网络请求
            initRecyclerView();
        }
    }

    @Override
    public boolean handleMessage(Message message) {

        // Proceeds only when the base handler accepts the message; arg1 carries the result code
        // and obj the XML body. The method returns false in every case.
        if (super.handleMessage(message)) {
            ResponseResult result = ResponseResult.fromValue(message.arg1);
            switch (result) {
                case SUCCESS:
                    try {
                        ContentResponse contentResponse = BeanConverter.fromXml(message.obj.toString(), ContentResponse.class);
                        List<Content> tempContents = contentResponse.getContents();
                        // An empty result is thrown so that it takes the same path as a parse
                        // failure in the catch block below.
                        if (tempContents.isEmpty()) {
                            throw new Exception("数据请求失败");
                        }

                        // Drops every entry with the current item's code. i is stepped back after
                        // a removal because the next element shifts into index i; for codes A,B,A
                        // with current A, both A entries go and B is kept.
                        for (int i = 0; i < tempContents.size(); i++) {
                            if (contentDetail != null && tempContents.get(i).code.equals(contentDetail.code)) {
                                tempContents.remove(i);
                                i--;
                            }
                        }

                        // Removes only the element at index 4, so five entries become four and six
                        // would become five. For example, five results with no match are trimmed
                        // to four, while five results with one match already leave four and
                        // nothing more is removed.
                        if (tempContents.size() > 4) {
                            tempContents.remove(4);
                        }

                        // Refilled in place so that the adapter holding this list sees the new
                        // entries on notifyDataSetChanged.
                        contents.clear();
                        contents.addAll(tempContents);

                        // Headers are rebuilt before the notify so that the guess-like header
                        // matches whether contents is now empty.
                        refreshFashionHeader();
                        recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                        recyclerView.finishLoading();

                    } catch (Exception e) {
                        // With no detail there is no header to show, so the empty view shows the
                        // exception message, such as the empty-result text above. With a detail,
                        // the header is still shown over the previous contents.
                        if (contentDetail == null) {
                            recyclerView.showEmptyView(R.drawable.empty_data, e.getMessage());
                        } else {
                            refreshFashionHeader();
                            recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                            recyclerView.finishLoading();
                        }
                    }
                    break;
                case FAILURE:
                    if (contentDetail == null) {
                        recyclerView.showEmptyView(R.drawable.empty_data, "数据请求失败");
                    } else {
                        refreshFashionHeader();
                        recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                        recyclerView.finishLoading();
                    }
                    break;
                // Same handling as FAILURE, but with the network-error image and text.
                case NOTNEWWORK:
                    if (contentDetail == null) {
                        recyclerView.showEmptyView(R.drawable.empty_net, "网络访问失败");
                    } else {
                        refreshFashionHeader();
                        recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                        recyclerView.finishLoading();
                    }
                    break;
            }
        }

        return false;
    }

    private void initRecyclerView() {
        // Pull-to-refresh is off, so new data only arrives through loadFashionCatalog.
        recyclerView.setAllowPullToRefresh(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setRecyclerViewAdapter(createFashionAdapter());
        loadFashionCatalog(AppUtils.normalizeSevenDigitCode(parentCode));
    }

    /**
     * 获取关联点播的目录。
     */
    private void loadFashionCatalog(String parentCode) {
        // Only the parent code and the last two arguments, "1" and "5", are set; the other filters
        // are empty strings.
        String xml = RequestBuilder.buildRelativeContentQuery(parentCode, "", "", "", "", "", "1", "5");
        // Request id 88 is used for both postXml and addRequest, so the call is registered with
        // the base fragment under the same id. The reply reaches handleMessage through handler.
        RequestCall requestCall = OkHttpHelper.getInstance().postXml(getActivity(), handler, "http://catalog.example/media_catalog/catalog", xml, 88);
        addRequest(88, requestCall);
    }

    private void refreshFashionHeader() {
        if (contentDetail != null) {
            // Headers are cleared first, so each refresh leaves at most the two headers added
            // below and never duplicates.
            recyclerView.getHeaderAdapter().clearHeaders();

            if (shortVideoView == null) {
                shortVideoView = new PlayShortvideoView(context);
            }
            // Rebinding on every refresh lets a new detail from onDetailUpdated replace the old
            // name and publish time.
            shortVideoView.bindInfo(contentDetail.name, contentDetail.publish_time);
            recyclerView.getHeaderAdapter().addHeader(shortVideoView);

            // The guess-like header is shown only when at least one related item remains.
            if (!contents.isEmpty()) {
                if (guessLikeView == null) {
                    guessLikeView = LayoutInflater.from(context).inflate(R.layout.layout_guess_like, recyclerView.getRecyclerView(), false);
                }

                recyclerView.getHeaderAdapter().addHeader(guessLikeView);
            }

        }
    }

    private BaseRecyclerViewAdapter createFashionAdapter() {
        // Rows are built from contents with item_shortvideo, and clicks go to the listener from
        // createFashionItemListener.
        return new BaseRecyclerViewAdapter<Content>(contents, createFashionItemListener(), R.layout.item_shortvideo) {

            @Override
            public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
                Content content = dataList.get(position);

                SimpleDraweeView imgIco = (SimpleDraweeView) holder.getView(R.id.img_ico);
                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                TextView tvTime = (TextView) holder.getView(R.id.tv_time);

                tvName.setText(content.name);
                try {
                    // Expects create_time to start with yyyyMMdd, giving "日期：yyyy/MM/dd". Shorter
                    // or null values throw and leave the text empty.
                    tvTime.setText("日期：" + content.create_time.substring(0, 4) + "/" + content.create_time.substring(4, 6) + "/" + content.create_time.substring(6, 8));
                } catch (Exception e) {
                    tvTime.setText("");
                }

                // When no image file is picked, the image view is cleared.
                ImageFile imgFile = AppUtils.pickImageFile(content.getImageFiles(), "3", "2", "1");
                if (imgFile != null)
                    imgIco.setImageURI(Uri.parse(imgFile.url));
                else
                    imgIco.setImageURI((Uri) null);

                // Only root_layout is reported back to the adapter in the returned id list.
                ArrayList<Integer> ids = new ArrayList<>();
                ids.add(R.id.root_layout);
                return ids;
            }
        };
    }

    private BaseRecyclerViewAdapter.OnItemClickListener<Content> createFashionItemListener() {
        return new BaseRecyclerViewAdapter.OnItemClickListener<Content>() {
            @Override
            public void onItemClick(View view, int position, Content data) {
                // The click is reported with its row position before the outer listener, if one is
                // set, is told which item was chosen.
                reportPageLevel(position, data.code, data.name);
                if (contentItemListener != null) {
                    contentItemListener.onContentItemClick(data);
                }
            }
        };
    }

    @Override
    public void onDetailUpdated(ContentDetail content, boolean _compul, String parentCode) {
        // Fields are replaced before the query, so the reply is filtered against the new detail's
        // code and the header shows the new detail.
        super.onDetailUpdated(content, _compul, parentCode);
        contentDetail = content;
        compul = _compul;
        this.parentCode = parentCode;

        loadFashionCatalog(AppUtils.normalizeSevenDigitCode(parentCode));
    }

    /**
     * Packs the three values under the keys that onActivityCreated reads; nothing loads until the
     * fragment is attached and those arguments are read.
     */
    public static PlayDetailFashionFragment newInstance(ContentDetail contentDetail, boolean compul, String parentCode) {
        PlayDetailFashionFragment fragment = new PlayDetailFashionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("contentDetail", contentDetail);
        bundle.putBoolean("compul", compul);
        bundle.putString("parent_code", parentCode);
        fragment.setArguments(bundle);
        return fragment;
    }

}
