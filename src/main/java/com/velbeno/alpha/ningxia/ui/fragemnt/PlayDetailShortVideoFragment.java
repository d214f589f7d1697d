/*
 * Shows a short-video item's detail page as a vertical list. A header gives the item's name and
 * publish time, and related content from a catalog service follows it. onActivityCreated reads the
 * arguments written by newInstance, sets up the list and sends the catalog query. The reply
 * arrives in handleMessage, which filters it into contents, the list the adapter reads, and then
 * rebuilds the headers. onDetailUpdated swaps in a new detail and repeats the request.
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

public class PlayDetailShortVideoFragment extends PlayDetailBaseFragment{

    @ViewInject(R.id.pullrecyclerview)
    PullRecyclerView pullRecyclerView;
    /**
     * Created on the first refreshHeaders call and reused; each refresh clears the headers and
     * adds this view again.
     */
    private PlayShortvideoView shortVideoView;
    private View guessLikeView;
    /**
     * Shared with the adapter built in createAdapter; it is refilled in place and never replaced.
     */
    private List<Content> contents = new ArrayList<>();
    private ContentDetail contentDetail;
    private boolean compulsory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. ViewUtils.inject then fills pullRecyclerView, which the later
        // methods depend on.
        View contentView = inflater.inflate(R.layout.layout_pullrecyclerview, null);
        ViewUtils.inject(this,contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments no list is set up and no request is sent.
        if(getArguments()!=null) {
            contentDetail = (ContentDetail)getArguments().getSerializable("contentDetail");
            compulsory = getArguments().getBoolean("compul");
            // Read before initRecyclerView, which builds its query from parentCode.
            parentCode = getArguments().getString("parent_code");
            initRecyclerView();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The result code is read only when the base handler returns true; the method always
        // returns false.
        if(super.handleMessage(msg)) {
            switch (ResponseResult.fromValue(msg.arg1)) {
                // With no detail, the list becomes an empty view. With a detail, the header is
                // still rebuilt and the related list stays as it was.
                case NOTNEWWORK:
                    if(contentDetail==null) {
                        pullRecyclerView.showEmptyView(R.drawable.empty_net, "网络访问失败");
                    } else {
                        refreshHeaders();
                        pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                        pullRecyclerView.refreshComplete();
                    }
                    break;
                case FAILURE:
                    if(contentDetail==null) {
                        pullRecyclerView.showEmptyView(R.drawable.empty_data, "数据请求失败");
                    } else {
                        refreshHeaders();
                        pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                        pullRecyclerView.refreshComplete();
                    }
                    break;
                case SUCCESS:
                    try {
                        // A parse error or a null field falls into the catch and is handled like a
                        // failure.
                        ContentResponse contentResponse = BeanConverter.fromXml(msg.obj.toString(), ContentResponse.class);
                        List<Content> mcontents = contentResponse.getContents();
                        // Thrown so that an empty result takes the failure path.
                        if (mcontents.isEmpty()) {
                            throw new Exception("数据请求失败");
                        } else {
                            // Drops every entry whose code matches the current item; i steps back
                            // so the entry shifted into slot i is checked too. Example: A,B,A with
                            // current A leaves B.
                            for (int i = 0; i < mcontents.size(); i++) {
                                // A null contentDetail removes nothing.
                                if(contentDetail!=null && mcontents.get(i).code.equals(contentDetail.code)) {
                                    mcontents.remove(i);
                                    i--;
                                }
                            }

                            // Removes only index 4, once: five non-matching entries become four,
                            // and four entries are left untouched.
                            if(mcontents.size()>4) {
                                mcontents.remove(4);
                            }
                            contents.clear();
                            contents.addAll(mcontents);
                            refreshHeaders();
                            pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                            pullRecyclerView.refreshComplete();
                        }
                    } catch (Exception e) {
                        if(contentDetail==null) {
                            // For an empty result this shows the text thrown above; other
                            // exceptions show their own message.
                            pullRecyclerView.showEmptyView(R.drawable.empty_data, e.getMessage());
                        } else {
                            refreshHeaders();
                            pullRecyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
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
        // No pull-to-refresh, and a single vertical column instead of the series page's grid.
        pullRecyclerView.setAllowPullToRefresh(false);
        pullRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        pullRecyclerView.setRecyclerViewAdapter(createAdapter());
        String pcode = AppUtils.normalizeSevenDigitCode(parentCode);
        loadCatalog(pcode);
    }

    private void refreshHeaders() {
        // A null contentDetail leaves the headers as they are. Otherwise the headers are cleared
        // first so repeated refreshes never duplicate them.
        if(contentDetail!=null) {
            pullRecyclerView.getHeaderAdapter().clearHeaders();
            if(shortVideoView ==null) {
                shortVideoView = new PlayShortvideoView(context);
            }
            shortVideoView.bindInfo(contentDetail.name,contentDetail.publish_time);
            pullRecyclerView.getHeaderAdapter().addHeader(shortVideoView);
            // The guess-like title appears only when related content follows it.
            if(!contents.isEmpty()) {
                if(guessLikeView ==null) {
                    guessLikeView = LayoutInflater.from(context).inflate(R.layout.layout_guess_like, pullRecyclerView.getRecyclerView(), false);
                }
                pullRecyclerView.getHeaderAdapter().addHeader(guessLikeView);
            }


        }
    }


    private void loadCatalog(String pcode) {
        // Unlike the series query, no type filter is set; only pcode and the trailing "1" and "5"
        // are given.
        String reqstr = RequestBuilder.buildRelativeContentQuery(pcode,"","","","","","1", "5");
        // The reply returns through handler to handleMessage, and the same request id, 88,
        // registers the call with the base class.
        RequestCall call = OkHttpHelper.getInstance().postXml(getActivity(),
                handler, "http://catalog.example/media_catalog/catalog", reqstr, 88);
        addRequest(88, call);
    }



    private BaseRecyclerViewAdapter createAdapter() {
        // The adapter reads contents directly, so the changes made in handleMessage show after
        // notifyDataSetChanged.
        BaseRecyclerViewAdapter bra = new BaseRecyclerViewAdapter<Content>(contents, createItemClickListener(), R.layout.item_shortvideo) {
            @Override
            public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
                Content content = dataList.get(position);
                SimpleDraweeView img_ico = (SimpleDraweeView) holder.getView(R.id.img_ico);
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                TextView tv_time = (TextView)holder.getView(R.id.tv_time);
                tv_name.setText(content.name);
                try {
                    // create_time is split by position into year, month and day: "12345678" gives
                    // "1234/56/78" after the label. A null value or one shorter than eight
                    // characters throws, and the text is blanked.
                    tv_time.setText("日期："+ content.create_time.substring(0,4)+"/"+ content.create_time.substring(4,6)+"/"+ content.create_time.substring(6,8));
                } catch(Exception e) {
                    tv_time.setText("");
                }
                ImageFile imagefile = AppUtils.pickImageFile(content.getImageFiles(), "3", "2", "1");
                // Without a matching image the view is cleared.
                if(imagefile!=null) {
                    img_ico.setImageURI(Uri.parse(imagefile.url));
                } else {
                    img_ico.setImageURI((Uri) null);
                }

                ArrayList<Integer> eventlist = new ArrayList<Integer>();
                // Here the row's root layout is the listed view, not only the image as on the
                // series page.
                eventlist.add(R.id.root_layout);
                return eventlist;
            }
        };
        return bra;
    }

    private BaseRecyclerViewAdapter.OnItemClickListener<Content> createItemClickListener() {
        BaseRecyclerViewAdapter.OnItemClickListener<Content> baseRecyclerViewAdapter = new BaseRecyclerViewAdapter.OnItemClickListener<Content>() {

            @Override
            public void onItemClick(View itemView, int position, Content content) {
                // Reports the click, then passes the content to contentItemListener if one is set.
                reportPageLevel(position,content.code,content.name);
                if(contentItemListener!=null)
                    contentItemListener.onContentItemClick(content);
            }
        };
        return baseRecyclerViewAdapter;
    }

    @Override
    public void onDetailUpdated(ContentDetail detail, boolean compul, String parent_code) {
        // State is updated before the new request so the reply is filtered against the new detail;
        // the header changes only when that reply arrives.
        super.onDetailUpdated(detail, compul, parent_code);
        this.contentDetail = detail;
        this.compulsory = compul;
        this.parentCode=parent_code;
        String pcode = AppUtils.normalizeSevenDigitCode(parentCode);
        loadCatalog(pcode);
    }

    /**
     * The keys match those read in onActivityCreated.
     */
    public static PlayDetailShortVideoFragment newInstance(ContentDetail contentDetail, boolean compulsory,  String parent_code) {
        PlayDetailShortVideoFragment playDetailsCollectionFragment = new PlayDetailShortVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("contentDetail",contentDetail);
        bundle.putBoolean("compul",compulsory);
        bundle.putString("parent_code", parent_code);
        playDetailsCollectionFragment.setArguments(bundle);
        return playDetailsCollectionFragment;
    }
}
