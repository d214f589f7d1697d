/*
 * Shows a series item's detail page. The list's headers describe the current item and its
 * anthology picker, and a two-column grid of related content from a catalog service follows them.
 * onActivityCreated reads the arguments written by newInstance, sets up the grid and posts the
 * catalog query. The reply reaches handleMessage, which filters it into contents, the list the
 * adapter also reads, and then calls refreshHeaders to rebuild the headers from contentDetail and
 * position. onSeriesItemSelected swaps in a new detail and repeats the request, and the new reply
 * goes through the same path.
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
import com.velbeno.alpha.ningxia.ui.components.PlaySeriseAnthologyView;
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

public class PlayDetailSeriesFragtment extends PlayDetailBaseFragment {

    @ViewInject(R.id.pullrecyclerview)
    PullRecyclerView pullRecyclerView;
    /**
     * Header views are created on the first refreshHeaders call and then reused; each refresh
     * detaches them all and adds them again.
     */
    private PlayMoveView moveView;
    private PlaySeriseAnthologyView anthologyView;
    private View guessLikeView;
    /**
     * Backing list handed to the adapter in createAdapter; it is cleared and refilled in place,
     * never replaced, so the adapter keeps reading the same instance.
     */
    private List<Content> contents = new ArrayList<>();
    private ContentDetail contentDetail;
    /**
     * Selected position as a string. It starts at "1", is overwritten from the arguments, from the
     * anthology header's callback or from onSeriesItemSelected, and is passed to the anthology
     * header on every refresh.
     */
    private String position = "1";
    private boolean compulsory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and the framework attaches the returned view.
        // ViewUtils.inject then fills the @ViewInject field pullRecyclerView from this view, and
        // every later method depends on that field.
        View contentView = inflater.inflate(R.layout.layout_pullrecyclerview, null);
        ViewUtils.inject(this, contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments nothing is set up and no request is sent, so the list stays empty.
        if (getArguments() != null) {
            contentDetail = (ContentDetail) getArguments().getSerializable("contentDetail");
            compulsory = getArguments().getBoolean("compul");
            position = getArguments().getString("position");
            // All four fields must be read before initRecyclerView, which builds its query from
            // parentCode.
            parentCode = getArguments().getString("parent_code");
            initRecyclerView();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The result code in arg1 is examined only when the base class's handleMessage returns
        // true; this method itself always returns false.
        if (super.handleMessage(msg)) {
            switch (ResponseResult.fromValue(msg.arg1)) {
                // Network and server failures follow the same rule. With no detail, the whole list
                // is replaced by an empty view. With a detail, the headers are still rebuilt, so
                // the item's own info shows without related content.
                case NOTNEWWORK:
                    if (contentDetail == null) {
                        pullRecyclerView.showEmptyView(R.drawable.empty_net, "网络访问失败");
                    } else {
                        refreshHeaders();
                        pullRecyclerView.getHeaderAdapter().notifyDataSetChanged();
                        pullRecyclerView.refreshComplete();
                    }
                    break;
                case FAILURE:
                    if (contentDetail == null) {
                        pullRecyclerView.showEmptyView(R.drawable.empty_data, "数据请求失败");
                    } else {
                        refreshHeaders();
                        pullRecyclerView.getHeaderAdapter().notifyDataSetChanged();
                        pullRecyclerView.refreshComplete();
                    }
                    break;
                case SUCCESS:
                    try {
                        // The reply body is XML. A parse error, a null list or a null code lands
                        // in the catch below and is handled like a failure.
                        ContentResponse contentResponse = BeanConverter.fromXml(msg.obj.toString(), ContentResponse.class);
                        List<Content> mcontents = contentResponse.getContents();
                        // An empty result is thrown on purpose so that it takes the same path as a
                        // failed request.
                        if (mcontents.isEmpty()) {
                            throw new Exception("数据请求失败");
                        } else {
                            // Removes every entry whose code equals the current item's code. i
                            // steps back after each removal so that the element shifted into slot
                            // i is also checked. Example: codes A,B,A,C with current A: i=0
                            // removes A, B is kept, the next A is removed, and B,C remain.
                            for (int i = 0; i < mcontents.size(); i++) {
                                // A null contentDetail removes nothing.
                                if (contentDetail != null && mcontents.get(i).code.equals(contentDetail.code)) {
                                    mcontents.remove(i);
                                    i--;
                                }
                            }

                            // Only the element at index 4 is removed, and only once. Example: five
                            // entries with no match to the current item become four; five entries
                            // with one match already leave four, so nothing is trimmed.
                            if (mcontents.size() > 4) {
                                mcontents.remove(4);
                            }
                            contents.clear();
                            contents.addAll(mcontents);
                            // Headers are rebuilt before the notify, so the guess-like header
                            // appears exactly when contents is now non-empty.
                            refreshHeaders();
                            pullRecyclerView.getHeaderAdapter().notifyDataSetChanged();
                            pullRecyclerView.refreshComplete();
                        }
                    } catch (Exception e) {
                        // Same fallback as FAILURE, with the same empty-view message.
                        if (contentDetail == null) {
                            pullRecyclerView.showEmptyView(R.drawable.empty_data, "数据请求失败");
                        } else {
                            refreshHeaders();
                            pullRecyclerView.getHeaderAdapter().notifyDataSetChanged();
                            pullRecyclerView.refreshComplete();
                        }
                    }

                    break;
                default:
                    break;
            }
        }
        return false;
    }

    private void initRecyclerView() {
        // Pull-to-refresh is off, so the only loads are the one started here and those from
        // onSeriesItemSelected.
        pullRecyclerView.setAllowPullToRefresh(false);
        GridLayoutManager gm = new GridLayoutManager(getActivity(), 2);
        gm.setAutoMeasureEnabled(true);
        pullRecyclerView.setLayoutManager(gm);
        pullRecyclerView.setRecyclerViewAdapter(createAdapter());
        // parentCode is normalized by AppUtils before it becomes the query's first argument.
        String pcode = AppUtils.normalizeSevenDigitCode(parentCode);
        loadCatalog(pcode);
    }

    /**
     * Does nothing while contentDetail is null, and any existing headers stay as they are.
     * Otherwise it clears the headers first so repeated calls never stack duplicates, then adds
     * them in a fixed order: move view, anthology view, and then the guess-like title.
     */
    private void refreshHeaders() {
        if (contentDetail != null) {
            pullRecyclerView.getHeaderAdapter().clearHeaders();
            if (moveView == null) {
                moveView = new PlayMoveView(context);
            }

            moveView.bindInfo(contentDetail.name, contentDetail.viewpoints, contentDetail.director, contentDetail.actors, contentDetail.original_country, contentDetail.description);
            pullRecyclerView.getHeaderAdapter().addHeader(moveView);


            if (anthologyView == null) {
                anthologyView = new PlaySeriseAnthologyView(context);
                // The listener is attached only once, when the view is created. It stores the
                // chosen position so the next refresh rebinds with it, and forwards the position
                // to seriesItemListener when one is set.
                anthologyView.setAnthologyClickListener(new PlaySeriseAnthologyView.AnthologyClickListener() {
                    @Override
                    public void onSelected(String postion) {
                        PlayDetailSeriesFragtment.this.position = postion;
                        if (seriesItemListener != null) {
                            seriesItemListener.onSeriesItemClick(postion);
                        }
                    }
                });
            }
            // Rebound on every refresh with the current detail and position, using this fragment's
            // child fragment manager.
            anthologyView.bindData(getChildFragmentManager(), contentDetail, position);
            pullRecyclerView.getHeaderAdapter().addHeader(anthologyView);


            // The guess-like title is added only when related content sits beneath it.
            if (!contents.isEmpty()) {
                if (guessLikeView == null) {
                    guessLikeView = LayoutInflater.from(context).inflate(R.layout.layout_guess_like, pullRecyclerView.getRecyclerView(), false);
                }
                pullRecyclerView.getHeaderAdapter().addHeader(guessLikeView);
            }


        }
    }

    private void loadCatalog(String pcode) {
        // Queries related content under pcode. The fifth argument restricts it to the same type
        // literal that onBindItem checks, and the last two arguments are passed as "1" and "5".
        String reqstr = RequestBuilder.buildRelativeContentQuery(pcode, "", "", "", "电视剧", "", "1", "5");
        // The reply goes to handler and so reaches handleMessage. The same request id, 88, is
        // given to postXml and to addRequest, which registers the call with the base class.
        RequestCall call = OkHttpHelper.getInstance().postXml(getActivity(),
                handler, "http://catalog.example/media_catalog/catalog", reqstr, 88);
        addRequest(88, call);
    }

    private BaseRecyclerViewAdapter createAdapter() {
        BaseRecyclerViewAdapter bra = new BaseRecyclerViewAdapter<Content>(contents, createItemClickListener(), R.layout.item_img_horizontal) {
            @Override
            public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
                Content content = dataList.get(position);
                SimpleDraweeView img_ico = (SimpleDraweeView) holder.getView(R.id.img_ico);
                TextView tv_series = (TextView) holder.getView(R.id.tv_series);
                TextView tv_desc = (TextView) holder.getView(R.id.tv_desc);
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                // Episode text is set only for items of the type used in the query. When items
                // equals update_items, only the total is shown. Otherwise, for example,
                // update_items "12" and items "30" give "12/30".
                if ("电视剧".equals(content.type)) {
                    if (content.items.equals(content.update_items)) {
                        tv_series.setText("共" + content.items + "集");
                    } else {
                        tv_series.setText(content.update_items + "/" + content.items);
                    }
                    tv_series.setVisibility(View.VISIBLE);
                } else {
                    tv_series.setVisibility(View.GONE);
                }
                tv_desc.setText(content.name);
                tv_desc.setMaxLines(1);
                tv_name.setVisibility(View.VISIBLE);
                tv_name.setText(content.viewpoints);
                // With no matching image the view is cleared.
                ImageFile imagefile = AppUtils.pickImageFile(content.getImageFiles(), "3", "2", "1");
                if (imagefile != null) {
                    img_ico.setImageURI(Uri.parse(imagefile.url));
                } else {
                    img_ico.setImageURI((Uri) null);
                }
                // Returns the ids of this row's views that the adapter is given; here that is only
                // the image.
                ArrayList<Integer> eventlist = new ArrayList<Integer>();
                eventlist.add(R.id.img_ico);
                return eventlist;
            }
        };
        return bra;
    }

    private BaseRecyclerViewAdapter.OnItemClickListener<Content> createItemClickListener() {
        BaseRecyclerViewAdapter.OnItemClickListener<Content> baseRecyclerViewAdapter = new BaseRecyclerViewAdapter.OnItemClickListener<Content>() {

            @Override
            public void onItemClick(View itemView, int position, Content content) {
                // Reports the click with its position, code and name, then forwards the content to
                // contentItemListener when one is set.
                reportPageLevel(position, content.code, content.name);
                if (contentItemListener != null) {
                    contentItemListener.onContentItemClick(content);
                }
            }
        };
        return baseRecyclerViewAdapter;
    }

    @Override
    public void onSeriesItemSelected(ContentDetail detail, boolean compul, int position, String parent_code) {
        // Fields are updated before the request so that the reply's filtering and header rebuild
        // use the new detail. The headers change only when that reply arrives in handleMessage.
        super.onSeriesItemSelected(detail, compul, position, parent_code);
        this.contentDetail = detail;
        // The int position is stored as a string, the form the anthology header is bound with.
        this.position = String.valueOf(position);
        this.compulsory = compul;
        this.parentCode = parent_code;
        String pcode = AppUtils.normalizeSevenDigitCode(parentCode);
        loadCatalog(pcode);
    }

    /**
     * The keys written here are the ones onActivityCreated reads back.
     */
    public static PlayDetailSeriesFragtment newInstance(ContentDetail contentDetail, String position, boolean compulsory, String parent_code) {
        PlayDetailSeriesFragtment playDetailsCollectionFragment = new PlayDetailSeriesFragtment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("contentDetail", contentDetail);
        bundle.putString("position", position);
        bundle.putBoolean("compul", compulsory);
        bundle.putString("parent_code", parent_code);
        playDetailsCollectionFragment.setArguments(bundle);
        return playDetailsCollectionFragment;
    }

}
