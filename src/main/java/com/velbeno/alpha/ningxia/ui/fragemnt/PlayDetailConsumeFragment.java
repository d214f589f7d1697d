/*
 * Shows, for one content item, the order tips and the product packages that can be bought for it,
 * and orders one when the user taps it. updateContent is the entry point: it stores the content,
 * subscription flag, subscriptions and parent code, then calls refreshProducts. refreshProducts
 * clears the layout and requests the product list for the normalized parent code, except when the
 * user holds subscriptions for which AppState.hasSubscribedProduct is false. The 6002 result draws
 * product views; a tap sends a check-price request with order type 1. Its success re-queries
 * subscriptions, and the 6001 result calls updateContent again, which redraws the screen.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.state.IntHolder;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.components.ProductView;
import com.velbeno.alpha.ningxia.ui.components.listener.OrderListener;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.ningxia.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.models.catalog.ContentDetail;
import com.nornezo.sdk.models.product.CheckPriceResponse;
import com.nornezo.sdk.models.product.ProductInfo;
import com.nornezo.sdk.models.product.ProductListResponse;
import com.nornezo.sdk.models.product.SubInfo;
import com.nornezo.sdk.models.product.SubscriptionResponse;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;
import com.nornezo.sdk.util.Logger;
import com.nornezo.sdk.util.RequestFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 消费详情界面
 */
public class PlayDetailConsumeFragment extends PlayDetailBaseFragment {
    /**
     * Views are appended here by addProductViews and cleared only in refreshProducts.
     */
    @ViewInject(R.id.product_layout)
    private LinearLayout productLayout;
    @ViewInject(R.id.tv_order_desc)
    TextView orderTipsView;
    /**
     * Read from the arguments in onActivityCreated and replaced by each updateContent call.
     */
    private ContentDetail contentDetail;

    /**
     * Holds the subscriptions last passed to updateContent; refreshProducts allows a caller to
     * pass null here.
     */
    private ArrayList<SubInfo> subInfos = new ArrayList<>();
    private ArrayList<ProductInfo> productInfos = new ArrayList<>();

    /**
     * Set by updateContent; the 6001 handler passes true exactly when the returned list is
     * non-empty.
     */
    private boolean hasSubscription = false;

    private boolean isLive = false;
    /**
     * Set in refreshProducts from AppState.hasSubscribedProduct. When true, the product list is
     * fetched.
     */
    private boolean isOrdered = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_play_detail_consume, null);
        ViewUtils.inject(this, root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The keys match those written by newInstance; contentDetail must be present, because its
        // type is read at once.
        if (getArguments() != null) {
            contentDetail = (ContentDetail) getArguments().getSerializable("contentDetail");
            parentCode = getArguments().getString("parent_code");
            isLive = "直播".equals(contentDetail.type);

        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if (super.handleMessage(message)) {
            switch (message.what) {
                // Subscription result for the query sent after a successful order; failures are
                // only logged, without a toast.
                case 6001:
                    switch (ResponseResult.fromValue(message.arg1)) {
                        case NOTNEWWORK:
                            Logger.logInfo("PlayDetailConsumeFragment", "获取订购关系失败");
                            break;
                        case FAILURE:
                            Logger.logInfo("PlayDetailConsumeFragment", "获取订购关系失败");
                            break;
                        case SUCCESS:
                            try {
                                SubscriptionResponse subscriptionResponse = BeanConverter.fromJson(message.obj.toString(), SubscriptionResponse.class);
                                // This local list hides the field; updateContent stores it into
                                // the field.
                                ArrayList<SubInfo> subInfos = subscriptionResponse.getSubInfoList();
                                if (subInfos.isEmpty()) {
                                    hasSubscription = false;
                                } else {
                                    hasSubscription = true;
                                }
                                // Keeps the current content and parent code and redraws with the
                                // new subscriptions.
                                updateContent(contentDetail, hasSubscription, subInfos, parentCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;
                // Check-price result; this screen only sends orders, so a success always reports
                // an order.
                case 6000:
                    switch (ResponseResult.fromValue(message.arg1)) {
                        case NOTNEWWORK:
                            ToastUtils.showToast("网络访问失败");
                            break;
                        case FAILURE:
                            ToastUtils.showToast("订购批价失败");
                            break;
                        case SUCCESS:
                            try {
                                CheckPriceResponse checkPriceResponse = BeanConverter.fromJson(message.obj.toString(), CheckPriceResponse.class);
                                if (checkPriceResponse.isSuccess()) {
                                    ToastUtils.showToast("订购成功");
                                    // Re-queries with the same normalized code the product list
                                    // used, so the 6001 result refreshes this screen.
                                    querySubscription(AppUtils.normalizeSevenDigitCode(parentCode));
                                    EventBus.getDefault().post(new IntHolder(1));
                                } else {
                                    ToastUtils.showToast("订购失败");
                                }
                            } catch (Exception e) {
                                ToastUtils.showToast("订购失败");
                            }
                            break;
                    }
                    break;
                case 6002:
                    switch (ResponseResult.fromValue(message.arg1)) {
                        case NOTNEWWORK:
                            ToastUtils.showToast("网络访问失败");
                            break;
                        case FAILURE:
                            ToastUtils.showToast("登录失败：查询省份产品包失败");
                            break;
                        case SUCCESS:
                            try {
                                ProductListResponse response = BeanConverter.fromJson(message.obj.toString(), ProductListResponse.class);
                                // Replaces the field. Views are appended to a layout that
                                // refreshProducts cleared before the query.
                                productInfos = response.getProductList();
                                // On an empty list the layout stays as refreshProducts left it,
                                // cleared.
                                if (productInfos.isEmpty()) {
                                    ToastUtils.showToast("查询省份产品包不存在");
                                } else {
                                    addProductViews();
                                }
                            } catch (Exception e) {
                                ToastUtils.showToast("查询省份产品包不存在");
                            }
                            break;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Example: with subscriptions [S] and hasSubscribedProduct false, S.orderTips is shown and no
     * products are drawn. With it true, S.orderTips is shown and the product list follows. Without
     * a subscription the product list is always requested.
     */
    private void refreshProducts() {

        // Cleared here rather than in addProductViews, which only appends once the 6002 result
        // arrives.
        productLayout.removeAllViews();


        if (hasSubscription) {
            // Guards against a null or empty list passed together with hasSubscription true.
            if (subInfos != null && !subInfos.isEmpty()) {
                orderTipsView.setText(subInfos.get(0).orderTips);
            }
            isOrdered = AppState.hasSubscribedProduct(subInfos);
            if (isOrdered) {
                queryProductList(AppUtils.normalizeSevenDigitCode(parentCode));
            }
        } else {
            queryProductList(AppUtils.normalizeSevenDigitCode(parentCode));
        }
    }

    /**
     * 添加产品包
     */
    private void addProductViews() {
        // With a subscription, the tips text set in refreshProducts stays as it is.
        if (!hasSubscription) {
            orderTipsView.setText(getNoOrderTips());
            showNoOrderMessage();
        }

        for (ProductInfo product : productInfos) {
            if (!AppState.isExcludedProduct(product.productId)) {
                ProductView view = new ProductView(getActivity(), product);
                view.setOnOrderListener(new OrderListener() {
                    @Override
                    public void onOrderRequested(boolean isRequestOrder, Object obj) {
                        // The isRequestOrder flag is not read: every accepted tap submits order
                        // type 1, and only ProductInfo items are ordered.
                        if (obj instanceof ProductInfo) {
                            ProductInfo info = (ProductInfo) obj;
                            submitOrder(1, info.productId, info.productName);
                        }
                    }
                });
                productLayout.addView(view);
            }
        }
    }

    /**
     * 未订购时显示未订购提示
     */
    private void showNoOrderMessage() {
        if (!hasSubscription) {
            orderTipsView.setText(R.string.noorder_message_3);
        }
    }

    /**
     * 首个产品包的未订购提示，没有产品包时返回空串
     */
    private String getNoOrderTips() {
        String tips = "";
        if (!productInfos.isEmpty()) {
            ProductInfo info = productInfos.get(0);
            tips = info.noOrderTips;
        }
        return tips;
    }


    /**
     * Public entry point for the host; it replaces all four values before refreshing, so a call
     * with new content redraws the screen for that content.
     */
    public void updateContent(ContentDetail content, boolean hasSubscription, ArrayList<SubInfo> subInfos, String parentCode) {
        this.contentDetail = content;
        this.hasSubscription = hasSubscription;
        this.subInfos = subInfos;
        this.parentCode = parentCode;
        refreshProducts();
    }

    /**
     * 查询订购关系
     */
    private void querySubscription(String number) {
        // Unlike OrderFragment, the phone goes in the user slot and the given number in the slot
        // after the platform type.
        final String requestId = AppUtils.nextSequenceNumber();
        final RequestCall call = RequestFactory.requestSubscription(
                getActivity(),
                handler, requestId, AppState.userPhone, AppState.platformType, number,
                6001);
        addRequest(6001, call);
    }

    /**
     * 查询省份产品包
     */
    private void queryProductList(String contentCode) {
        // Passes the content code where OrderFragment passes an empty string; the response comes
        // back to handleMessage under 6002.
        final String requestId = AppUtils.nextRequestNumber();
        final RequestCall call = RequestFactory.requestProductList(
                getActivity(),
                handler, requestId, AppState.userPhone, AppState.platformType,
                contentCode, 6002);
        addRequest(6002, call);
    }


    /**
     * 提交订购关系
     *
     * @param orderType 订购方式:1为订购，2为退定
     * @param productId 产品ID
     * @param productName 产品名称
     */

    private void submitOrder(int orderType, String productId, String productName) {
        // Response code 6000 routes the result to the check-price branch of handleMessage.
        final String requestId = AppUtils.generateRequestId();
        final RequestCall call = RequestFactory
                .requestCheckPrice(getActivity(), handler, requestId, AppState.userPhone,
                        AppState.pcid, AppState.operatorName, orderType, productId, productName,
                        "", "", "", "", "",
                        "", "", "", "", "", "", 6000);
        addRequest(6000, call);
    }

    /**
     * Stores both values under the keys that onActivityCreated reads.
     */
    public static PlayDetailConsumeFragment newInstance(ContentDetail contentDetail, String parentCode) {
        PlayDetailConsumeFragment fragment = new PlayDetailConsumeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("contentDetail", contentDetail);
        bundle.putString("parent_code", parentCode);
        fragment.setArguments(bundle);
        return fragment;
    }
}
