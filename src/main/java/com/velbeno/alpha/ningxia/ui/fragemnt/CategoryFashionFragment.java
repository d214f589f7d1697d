/*
 * Shows a category's banner above a child CategoryProgramsFragment. The category comes from the
 * fragment arguments or from setCategory. loadBanner picks a folder code from category.type_name
 * and posts a content request. Its reply reaches handleMessage as what 2004, which fills or hides
 * the banner and then shows the programs fragment. The child's refresh callback runs loadBanner
 * again, so a refresh reloads the banner and passes the category code to the child.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.CategoryDO;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.ui.components.BannerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.catalog.ContentResponse;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;

import java.util.List;

/**
 * 风尚购物
 */
public class CategoryFashionFragment extends CategoryBaseFragment {

    /**
     * Null until arguments are read in onActivityCreated or setCategory runs; loadBanner and the
     * click handler dereference it.
     */
    private CategoryDO category;
    @ViewInject(R.id.banner)
    BannerView bannerView;
    private CategoryProgramsFragment programsFragment;

    /**
     * Set by loadBanner and written into banners opened as page 4.
     */
    private String folderCode;

    private BannerView.OnBannerClickListener bannerClickListener = new BannerView.OnBannerClickListener() {
        @Override
        public void onItemClick(Content banner, int position, View v) {
            // A banner whose activity is 1 opens page 21 with its url and name; any other banner
            // opens page 4 carrying the Content itself.
            if ("1".equals(banner.activity)){
                Bundle bundle = new Bundle();
                bundle.putString("url",banner.staticUrl);
                bundle.putString("name",banner.name);
                PanelManager.getInstance().openPage(21,bundle);
            }else {
                // type must be non-null. Live banners use a fixed parent code, while others are
                // relabelled and take the parent code that matches loadBanner's folder choice.
                if (banner.type.equals("直播")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("parent_code", "1002532");
                    bundle.putSerializable("content", banner);
                    banner.folder_code = folderCode;
                    PanelManager.getInstance().openPage(4, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    banner.type = "风尚购物";
                    if (category.type_name.equals("zb")) {
                        bundle.putString("parent_code", "1002536");
                    } else {
                        bundle.putString("parent_code", "1002530");
                    }
                    bundle.putString("position", "1");
                    bundle.putSerializable("content", banner);
                    banner.folder_code = folderCode;
                    PanelManager.getInstance().openPage(4, bundle);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no container supplies root layout params; the view is
        // kept in a local, leaving the base rootView null.
        View rootView = inflater.inflate(R.layout.fragment_category_fashion, null);
        ViewUtils.inject(this, rootView);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments no banner request is made, so the programs list appears only after
        // setCategory starts one.
        if (getArguments() != null) {
            category = (CategoryDO) getArguments().getSerializable("category");
            loadBanner();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerView.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerView.stopAutoScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bannerView.stopAutoScroll();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // By the time super returns true, it has already cancelled and dropped the tracked call
        // for this key.
        if (super.handleMessage(msg)) {
            switch (msg.what) {
                case 2004:
                    // arg1 carries the result code and obj the XML body.
                    switch (ResponseResult.fromValue(msg.arg1)) {
                        case SUCCESS: // 请求成功
                            try {
                                ContentResponse res = BeanConverter.fromXml(msg.obj.toString(),
                                        ContentResponse.class);
                                List<Content> contents = res.getContents();
                                if (!contents.isEmpty()) {
                                    bannerView.setContents(contents, bannerClickListener);
                                    bannerView.setVisibility(View.VISIBLE);
                                } else {
                                    // An empty list goes through the catch, so it hides the banner
                                    // just as a parse failure does.
                                    throw new Exception("数据请求失败");
                                }
                            } catch (Exception ex) {
                                bannerView.setVisibility(View.GONE);
                            }
                            break;
                        case NOTNEWWORK: // 无网络
                            bannerView.setVisibility(View.GONE);
                            break;
                        case FAILURE: // 请求失败
                            bannerView.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                    // 显示节目列表
                    showProgramsFragment();
                    hideLoading();
                    break;
                default:
                    break;
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    private void showProgramsFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The child is created and added once; later replies only pass it the current category
        // code, and every call shows it.
        if (programsFragment == null) {
            programsFragment = CategoryProgramsFragment.newInstance(category.cid);
            // The child's refresh reloads the banner, and the reply comes back here to update the
            // child.
            programsFragment.setOnRequestRefreshListener(new CategoryProgramsFragment.RefreshListener() {
                @Override
                public void onRefresh() {
                    loadBanner();
                }
            });
            transaction.add(R.id.program_framelayout, programsFragment);
        } else {
            programsFragment.setCategoryCode(category.cid);
        }
        transaction.show(programsFragment);
        // Allowing state loss lets this run from a network reply after state is saved, at the cost
        // of the transaction possibly being lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void loadBanner() {
        if (category.type_name.equals("zb")) {
            folderCode = "1002536";
            // Five items are asked for, and 2004 serves as both the request key and the reply's
            // msg.what.
            requestContent("1002536", "5", null, 2004);
        } else {
            folderCode = "1002530";
            requestContent("1002530", "5", null, 2004);
        }
    }

    @Override
    public void setCategory(CategoryDO category) {
        // Uses handler and getActivity through requestContent; handler is null before
        // onActivityCreated.
        this.category = category;
        loadBanner();
    }

    public static CategoryFashionFragment newInstance(CategoryDO category) {
        CategoryFashionFragment fragment = new CategoryFashionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 加载当前分类的banner
     */
    private void requestContent(String channelCode, String contentCount, String contentCodes, int responseState) {
        String xmlParams = RequestBuilder.buildRelativeContentQuery(channelCode, contentCodes, "",
                "", "", "", "1", contentCount);
        RequestCall requestCall = OkHttpHelper.getInstance().postXml(getActivity(), handler, "http://catalog.example/catalog", xmlParams,
                responseState);
        // Registering under the same key cancels an earlier banner request still in flight, so
        // rapid refreshes keep only the newest.
        addRequest(responseState, requestCall);
    }
}
