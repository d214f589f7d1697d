/*
 * Shows a film's detail header and, below it, a two-column grid of related films fetched from the
 * catalog service. onActivityCreated reads the arguments, sets up the grid and posts the first
 * query, and onDetailUpdated posts another query for a new film. Replies reach handleMessage,
 * which filters them into the contents list the adapter reads and then rebuilds the headers. When
 * a detail exists, the headers are rebuilt after a failed reply too. The header views are built
 * once and rebound on each refresh.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.ui.components.PlayMoveView;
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
 * 描述：电影点播的详情
 */
public class PlayDetailMoveFragment extends PlayDetailBaseFragment {

    /**
     * Bound by ViewUtils.inject in onCreateView; every other method here uses it, so the view must
     * exist first.
     */
    @ViewInject(R.id.pullrecyclerview)
    PullRecyclerView recyclerView;

    /**
     * Created on the first header refresh and reused, so later replies rebind the same view.
     */
    private PlayMoveView moveView;
    /**
     * Inflated lazily and added as a header only while contents is not empty.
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
        // Without arguments no adapter is set and no query is sent.
        if (getArguments() != null) {
            contentDetail = (ContentDetail) getArguments().getSerializable("contentDetail");
            compul = getArguments().getBoolean("compul");
            // parentCode is the field inherited from the base fragment, and the key matches
            // newInstance.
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
                        // An empty result is thrown so that it is handled like a parse failure in
                        // the catch block.
                        if (tempContents.isEmpty()) {
                            throw new Exception("数据请求失败");
                        }

                        // Removes every entry with the current film's code, stepping i back so the
                        // element shifted into index i is checked too. For codes A,B,A with
                        // current A, only B remains.
                        for (int i = 0; i < tempContents.size(); i++) {
                            if (contentDetail != null && tempContents.get(i).code.equals(contentDetail.code)) {
                                tempContents.remove(i);
                                i--;
                            }
                        }

                        // Drops only the element at index 4. Five results with no match become
                        // four; five with one match already leave four and are not trimmed.
                        if (tempContents.size() > 4) {
                            tempContents.remove(4);
                        }

                        // Refilled in place so the adapter sees the new entries on
                        // notifyDataSetChanged.
                        contents.clear();
                        contents.addAll(tempContents);

                        // Headers are rebuilt first, so the guess-like header matches whether
                        // contents is now empty.
                        refreshMoveHeader();
                        recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                        recyclerView.finishLoading();

                    } catch (Exception e) {
                        // Without a detail the empty view shows the exception message, such as the
                        // empty-result text. With a detail, the header is still drawn over the
                        // previous contents.
                        if (contentDetail == null) {
                            recyclerView.showEmptyView(R.drawable.empty_data, e.getMessage());
                        } else {
                            refreshMoveHeader();
                            recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                            recyclerView.finishLoading();
                        }
                    }
                    break;
                case FAILURE:
                    // The same split applies on failure: the empty view without a detail,
                    // otherwise the header and old contents.
                    if (contentDetail == null) {
                        recyclerView.showEmptyView(R.drawable.empty_data, "数据请求失败");
                    } else {
                        refreshMoveHeader();
                        recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                        recyclerView.finishLoading();
                    }
                    break;
                case NOTNEWWORK:
                    if (contentDetail == null) {
                        recyclerView.showEmptyView(R.drawable.empty_net, "网络访问失败");
                    } else {
                        refreshMoveHeader();
                        recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                        recyclerView.finishLoading();
                    }
                    break;
            }
        }

        return false;
    }

    private void initRecyclerView() {
        // Pull-to-refresh is off, so data only arrives through loadMoveCatalog.
        recyclerView.setAllowPullToRefresh(false);
        // Two spans per row, so four related films fill two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRecyclerViewAdapter(createMoveAdapter());
        loadMoveCatalog(AppUtils.normalizeSevenDigitCode(parentCode));
    }

    /**
     * 获取关联点播的目录。
     */
    private void loadMoveCatalog(String parentCode) {
        // Only the parent code, the fifth argument 电影, and the last two arguments "1" and "5" are
        // set; the rest are empty strings.
        String xml = RequestBuilder.buildRelativeContentQuery(parentCode, "", "", "", "电影", "", "1", "5");
        // Request id 88 is used for both the post and addRequest, and the reply returns to
        // handleMessage through handler.
        RequestCall requestCall = OkHttpHelper.getInstance().postXml(getActivity(), handler, "http://catalog.example/media_catalog/catalog", xml, 88);
        addRequest(88, requestCall);
    }

    private void refreshMoveHeader() {
        if (contentDetail != null) {
            // Headers are cleared first, so each refresh leaves at most two headers and no
            // duplicates.
            recyclerView.getHeaderAdapter().clearHeaders();

            if (moveView == null) {
                moveView = new PlayMoveView(context);
            }

            // Rebinding on every refresh lets a detail from onDetailUpdated replace the name,
            // viewpoints, director, actors, country and description shown.
            moveView.bindInfo(contentDetail.name, contentDetail.viewpoints, contentDetail.director, contentDetail.actors, contentDetail.original_country, contentDetail.description);
            recyclerView.getHeaderAdapter().addHeader(moveView);

            // The guess-like header appears only when at least one related film remains.
            if (!contents.isEmpty()) {
                if (guessLikeView == null) {
                    guessLikeView = LayoutInflater.from(context).inflate(R.layout.layout_guess_like, recyclerView.getRecyclerView(), false);
                }

                recyclerView.getHeaderAdapter().addHeader(guessLikeView);
            }

        }
    }

    private BaseRecyclerViewAdapter createMoveAdapter() {
        // Rows are built from contents with item_img_horizontal, and clicks go to the listener
        // from createMoveItemListener.
        return new BaseRecyclerViewAdapter<Content>(contents, createMoveItemListener(), R.layout.item_img_horizontal) {

            @Override
            public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
                Content content = dataList.get(position);

                SimpleDraweeView imgIco = (SimpleDraweeView) holder.getView(R.id.img_ico);
                TextView tvSeries = (TextView) holder.getView(R.id.tv_series);
                TextView tvDesc = (TextView) holder.getView(R.id.tv_desc);
                TextView tvName = (TextView) holder.getView(R.id.tv_name);

                // The series count is shown only for items whose type is 电视剧 and is hidden for
                // every other type.
                if ("电视剧".equals(content.type)) {
                    // Equal counts show the total: items "30" with update_items "30" give 共30集,
                    // while update_items "12" gives 12/30.
                    if (content.items.equals(content.update_items))
                        tvSeries.setText("共" + content.items + "集");
                    else
                        tvSeries.setText(content.update_items + "/" + content.items);
                    tvSeries.setVisibility(View.VISIBLE);
                } else {
                    tvSeries.setVisibility(View.GONE);
                }

                tvDesc.setText(content.name);
                // The name is limited to one line in tvDesc.
                tvDesc.setMaxLines(1);

                // tvName is made visible and shows the viewpoints text, not the name.
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(content.viewpoints);

                // When no image file is picked, the image view is cleared.
                ImageFile imgFile = AppUtils.pickImageFile(content.getImageFiles(), "3", "2", "1");
                if (imgFile != null)
                    imgIco.setImageURI(Uri.parse(imgFile.url));
                else
                    imgIco.setImageURI((Uri) null);

                // Only img_ico is reported back to the adapter in the returned id list.
                ArrayList<Integer> ids = new ArrayList<>();
                ids.add(R.id.img_ico);
                return ids;
            }
        };
    }

    private BaseRecyclerViewAdapter.OnItemClickListener<Content> createMoveItemListener() {
        return new BaseRecyclerViewAdapter.OnItemClickListener<Content>() {
            @Override
            public void onItemClick(View view, int position, Content data) {
                // The click is reported with its grid position before the outer listener, if one
                // is set, receives the chosen film.
                reportPageLevel(position, data.code, data.name);
                if (contentItemListener != null) {
                    contentItemListener.onContentItemClick(data);
                }
            }
        };
    }

    @Override
    public void onDetailUpdated(ContentDetail content, boolean _compul, String parentCode) {
        // Fields are replaced before the query, so the reply is filtered against the new film's
        // code and the header shows the new film.
        super.onDetailUpdated(content, _compul, parentCode);
        contentDetail = content;
        compul = _compul;
        this.parentCode = parentCode;

        loadMoveCatalog(AppUtils.normalizeSevenDigitCode(parentCode));
    }

    /**
     * Packs the three values under the keys read in onActivityCreated; nothing loads until those
     * arguments are read.
     */
    public static PlayDetailMoveFragment newInstance(ContentDetail contentDetail, boolean compul, String parentCode) {
        PlayDetailMoveFragment fragment = new PlayDetailMoveFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("contentDetail", contentDetail);
        bundle.putBoolean("compul", compul);
        bundle.putString("parent_code", parentCode);
        fragment.setArguments(bundle);
        return fragment;
    }

}
