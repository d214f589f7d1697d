/*
 * Shows a detail page for one content item: a header holding its info and episode picker, then a
 * two-column grid of related items loaded from the catalog server. Arguments from newInstance are
 * read in onActivityCreated, which sets up the grid and sends the first catalog request. The
 * response comes back through the handler to handleMessage, which fills contents and allContents
 * and then calls refreshHeader to rebuild the header views. Selecting another item through
 * onSeriesItemSelected replaces the shared state and requests again. The anthology view's
 * listeners edit contents and the headers in place, to hide or restore everything but the episode
 * picker.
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
import com.velbeno.alpha.ningxia.ui.components.PlayVarietyAnthologyView;
import com.velbeno.alpha.ningxia.ui.components.PlayVarietyView;
import com.velbeno.alpha.ningxia.ui.components.listener.OnVarietyShowOrHideListener;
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

public class PlayDetailVarietyFragment extends PlayDetailBaseFragment {

    @ViewInject(R.id.pullrecyclerview)
    PullRecyclerView pullRecyclerView;

    private ContentDetail contentDetail;

    private PlayVarietyView varietyView;

    private PlayVarietyAnthologyView anthologyView;

    private View guessLikeView;

    private String position = "1";

    private boolean isCompul;


    private List<Content> contents = new ArrayList<>();
    /**
     * Keeps the full filtered related list, so contents can be refilled after the anthology view
     * empties it.
     */
    private List<Content> allContents = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ViewUtils.inject fills pullRecyclerView from the ViewInject annotation, so it must run
        // before anything uses that field.
        View view = inflater.inflate(R.layout.layout_pullrecyclerview, null);
        ViewUtils.inject(this, view);
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments no state is set, the grid is never set up and no request is sent.
        if (getArguments() != null) {
            contentDetail = (ContentDetail) getArguments().getSerializable("contentDetail");
            position = getArguments().getString("position");
            isCompul = getArguments().getBoolean("compul");
            parentCode = getArguments().getString("parent_code");
            initRecyclerView();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Only messages that the base class's handleMessage accepts are processed here; the method
        // returns false in every case.
        if (super.handleMessage(message)) {
            // Related items of the previous content are dropped whatever the outcome.
            contents.clear();
            allContents.clear();
            switch (ResponseResult.fromValue(message.arg1)) {
                case NOTNEWWORK:
                    if (contentDetail == null) {
                        // With no contentDetail there is no header to show, so the whole list is
                        // swapped for an empty view; otherwise the header is rebuilt without the
                        // guess-like row, because contents was just cleared.
                        pullRecyclerView.showEmptyView(R.drawable.empty_net, "网络访问失败");
                    } else {
                        refreshHeader();
                        pullRecyclerView.getHeaderAdapter().notifyDataSetChanged();
                        pullRecyclerView.refreshComplete();
                    }
                    break;
                case FAILURE:
                    if (contentDetail == null) {
                        pullRecyclerView.showEmptyView(R.drawable.empty_data, "数据请求失败");
                    } else {
                        refreshHeader();
                        pullRecyclerView.getHeaderAdapter().notifyDataSetChanged();
                        pullRecyclerView.refreshComplete();
                    }
                    break;
                case SUCCESS:
                    try {
                        ContentResponse contentResponse = BeanConverter.fromXml(message.obj.toString(), ContentResponse.class);
                        List<Content> list = contentResponse.getContents();
                        // An empty list takes the same path as a parse failure, through the catch
                        // below.
                        if (list.isEmpty()) {
                            throw new Exception("数据请求失败");
                        }
                        //去掉其中和当前数据code一样的数据
                        for (int i = 0; i < list.size(); i++) {
                            // Drops the entry whose code matches the item now playing, so the
                            // related list never offers the current content; a null
                            // contentDetail removes nothing.
                            if (contentDetail != null && list.get(i).code.equals(contentDetail.code)) {
                                list.remove(i);
                                i--;
                            }
                        }
                        // Removing index 4 drops only the fifth entry; for example, five entries
                        // left after filtering become four.
                        if (list.size() > 4) {
                            list.remove(4);
                        }

                        contents.clear();
                        contents.addAll(list);
                        allContents.clear();
                        allContents.addAll(list);
                        // refreshHeader adds the guess-like header only when contents is
                        // non-empty, so the lists must be filled before it runs.
                        refreshHeader();
                        pullRecyclerView.getHeaderAdapter().notifyDataSetChanged();
                        pullRecyclerView.refreshComplete();
                    } catch (Exception e) {
                        // Any exception here, from parsing or from the empty-list check, is
                        // handled the same way as FAILURE.
                        if (contentDetail == null) {
                            pullRecyclerView.showEmptyView(R.drawable.empty_data, "数据请求失败");
                        } else {
                            refreshHeader();
                            pullRecyclerView.getHeaderAdapter().notifyDataSetChanged();
                            pullRecyclerView.refreshComplete();
                        }
                    }
                    break;
            }
        }
        return false;
    }

    private void initRecyclerView() {
        // Pull-to-refresh is turned off; new data arrives only from requestCatalog.
        pullRecyclerView.setAllowPullToRefresh(false);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setAutoMeasureEnabled(true);
        pullRecyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is built over the contents list, which handleMessage and the show/hide
        // listener later change before they call notifyDataSetChanged.
        pullRecyclerView.setRecyclerViewAdapter(createAdapter());

        // parentCode is passed through AppUtils.normalizeSevenDigitCode before it is used as the
        // query code.
        requestCatalog(AppUtils.normalizeSevenDigitCode(parentCode));

    }

    private void refreshHeader() {

        if (contentDetail == null) {
            return;
        }
        // Headers are rebuilt from scratch in a fixed order: varietyView at index 0, anthologyView
        // at 1, and guessLikeView at 2 when it is present. The show/hide listener relies on those
        // indexes.
        pullRecyclerView.getHeaderAdapter().clearHeaders();
        //varietyView
        if (varietyView == null) {
            // Header views are created once and then reused; each call only binds fresh data to
            // them.
            varietyView = new PlayVarietyView(context);
        }
        varietyView.bindInfo(contentDetail.name, contentDetail.viewpoints, contentDetail.licenseType,
                contentDetail.original_country, contentDetail.description);
        pullRecyclerView.getHeaderAdapter().addHeader(varietyView);

        //anthologyView
        if (anthologyView == null) {
            // The listeners are set only when the view is created, so refreshing again does not
            // register them twice.
            anthologyView = new PlayVarietyAnthologyView(context);
            anthologyView.setAnthologyClickListener(new PlayVarietyAnthologyView.VarietyAnthologyClickListener() {
                @Override
                public void onSelected(String str) {
                    // The chosen episode is remembered in position, so the next refreshHeader
                    // binds the anthology view with it.
                    position = str;
                    if (seriesItemListener != null) {
                        seriesItemListener.onSeriesItemClick(str);
                    }
                }
            });


            anthologyView.setOnVarietyShowOrHideListener(new OnVarietyShowOrHideListener() {
                @Override
                public void onShowOrHide(boolean isShow) {
                    // Showing the full anthology removes the other headers and empties contents,
                    // which leaves only the episode picker on screen. Hiding it reinserts the
                    // headers at their original indexes and refills contents from allContents.
                    if (isShow) {
                        //适配层操作
                        if (varietyView != null) {
                            pullRecyclerView.getHeaderAdapter().removeHeader(varietyView);
                        }
                        if (guessLikeView != null) {
                            pullRecyclerView.getHeaderAdapter().removeHeader(guessLikeView);
                        }
                        //将数据源直接删掉
                        contents.clear();
                        pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                    } else {
                        //适配层操作
                        if (varietyView != null) {
                            pullRecyclerView.getHeaderAdapter().insertHeader(varietyView, 0);
                        }
                        if (guessLikeView != null) {
                            // Index 2 assumes varietyView has already been put back at 0 and the
                            // anthology view is at 1.
                            pullRecyclerView.getHeaderAdapter().insertHeader(guessLikeView, 2);
                        }
                        //将数据源恢复
                        contents.addAll(allContents);
                        pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                        //滚动到顶部
                        pullRecyclerView.scrollToPosition(0);
                    }
                }
            });
        }
        // getChildFragmentManager is passed because the anthology view uses the fragment's child
        // manager for its own content.
        anthologyView.bindData(getChildFragmentManager(), contentDetail, position);
        pullRecyclerView.getHeaderAdapter().addHeader(anthologyView);


        //猜你喜欢
        if (!contents.isEmpty()) {
            // The guess-like label is inflated with attachToRoot false, since the header adapter
            // adds it.
            if (guessLikeView == null) {
                guessLikeView = LayoutInflater.from(context).inflate(R.layout.layout_guess_like, pullRecyclerView.getRecyclerView(), false);
            }
            pullRecyclerView.getHeaderAdapter().addHeader(guessLikeView);
        }

    }

    private void requestCatalog(String code) {
        // The first argument is the normalized parent code, and the two trailing values go to the
        // query unchanged.
        String catalogQuery = RequestBuilder.buildRelativeContentQuery(code, "", "", "", "",
                "", "1", "5");

        RequestCall detailCall = OkHttpHelper.getInstance().
                postXml(getActivity(), handler, "http://catalog-server.example/vod_catalog/catalog", catalogQuery, 88);
        addRequest(Integer.valueOf(88), detailCall);
    }

    private BaseRecyclerViewAdapter<Content> createAdapter() {
        return new BaseRecyclerViewAdapter<Content>(contents, createItemClickListener(), R.layout.item_img_horizontal) {
            @Override
            public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH viewHolder, int position) {
                Content content = dataList.get(position);
                SimpleDraweeView img_ico = (SimpleDraweeView) viewHolder.getView(R.id.img_ico);
                //集数标签
                TextView tv_series = (TextView) viewHolder.getView(R.id.tv_series);
                //名称
                TextView tv_desc = (TextView) viewHolder.getView(R.id.tv_desc);
                //短描述
                TextView tv_name = (TextView) viewHolder.getView(R.id.tv_name);

                // The episode badge appears only when the type matches the escaped string; any
                // other type hides it.
                if ("\u7535\u89c6\u5267".equals(content.type)) {
                    // When every episode is out, a total label is shown; otherwise progress is
                    // shown, e.g. update_items 8 and items 20 give 8/20.
                    if (content.items.equals(content.update_items)) {
                        tv_series.setText("共" + content.items + "集");
                    } else {
                        tv_series.setText(content.update_items + "/" + content.items);
                    }
                    tv_series.setVisibility(View.VISIBLE);
                } else {
                    tv_series.setVisibility(View.GONE);
                }
                // Despite the field names, tv_desc shows the name and tv_name shows viewpoints.
                tv_desc.setText(content.name);
                tv_desc.setMaxLines(1);
                //short description
                tv_name.setVisibility(View.VISIBLE);
                tv_name.setText(content.viewpoints);
                // pickImageFile picks one of the item's image files using the three given values.
                ImageFile imageFile = AppUtils.pickImageFile(content.getImageFiles(), "3", "2", "1");
                if (imageFile != null) {
                    // When pickImageFile finds no match, the image is cleared.
                    img_ico.setImageURI(Uri.parse(imageFile.url));
                } else {
                    img_ico.setImageURI((Uri) null);
                }
                // The returned list holds one id, img_ico, and is handed back to
                // BaseRecyclerViewAdapter.
                ArrayList<Integer> viewIds = new ArrayList<>();
                viewIds.add(R.id.img_ico);
                return viewIds;
            }
        };
    }

    private BaseRecyclerViewAdapter.OnItemClickListener<Content> createItemClickListener() {
        return new BaseRecyclerViewAdapter.OnItemClickListener<Content>() {
            @Override
            public void onItemClick(View view, int position, final Content content) {
                // The click is reported through reportPageLevel before it is forwarded, and it is
                // still reported when no contentItemListener is set.
                reportPageLevel(position, content.code, content.name);
                if (contentItemListener != null) {
                    contentItemListener.onContentItemClick(content);
                }
            }
        };
    }

    @Override
    public void onSeriesItemSelected(ContentDetail contentDetail, boolean isCompul, int count, String parentCode) {
        super.onSeriesItemSelected(contentDetail, isCompul, count, parentCode);
        // All state from the arguments is replaced so that the next refreshHeader, run when the
        // new response arrives, shows the newly selected item.
        this.contentDetail = contentDetail;
        // The episode index is kept as text because the anthology view binds and reports it as a
        // String.
        this.position = String.valueOf(count);
        this.isCompul = isCompul;
        this.parentCode = parentCode;
        requestCatalog(AppUtils.normalizeSevenDigitCode(parentCode));
    }

    public static PlayDetailVarietyFragment newInstance(ContentDetail contentDetail, String arg, boolean compul, String parent_code) {
        PlayDetailVarietyFragment fragment = new PlayDetailVarietyFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onActivityCreated.
        args.putSerializable("contentDetail", contentDetail);
        args.putString("position", arg);
        args.putBoolean("compul", compul);
        args.putString("parent_code", parent_code);
        fragment.setArguments(args);
        return fragment;
    }
}
