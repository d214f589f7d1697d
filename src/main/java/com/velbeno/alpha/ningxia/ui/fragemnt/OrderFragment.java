/*
 * Lists either the user's current subscriptions or the province's product packages, and lets the
 * user order or cancel one. onActivityCreated sends a subscription query, and its result goes into
 * AppState.subscriptions and then to refreshOrderView. refreshOrderView first fetches
 * AppState.products if that list is empty, then draws subscription views when any exist and
 * product views otherwise. Tapping a view records orderType and sends a check-price request; a
 * successful check re-queries subscriptions, and that later result shows the success toast, posts
 * an IntHolder on EventBus and clears orderType. Results reach handleMessage under the codes 6000,
 * 6001 and 6002 that each request passes in.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.state.IntHolder;
import com.velbeno.alpha.ningxia.state.Sentinel;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.components.ProductView;
import com.velbeno.alpha.ningxia.ui.components.listener.OrderListener;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.ningxia.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.models.product.CheckPriceResponse;
import com.nornezo.sdk.models.product.ProductInfo;
import com.nornezo.sdk.models.product.ProductListResponse;
import com.nornezo.sdk.models.product.SubInfo;
import com.nornezo.sdk.models.product.SubscriptionResponse;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;
import com.nornezo.sdk.util.RequestFactory;

import de.greenrobot.event.EventBus;

/**
 * 产品包订购界面
 */
public class OrderFragment extends BaseFragment {
    /**
     * Filled by ViewUtils.inject in onCreateView; every view-building method clears and refills
     * it.
     */
    @ViewInject(R.id.product_layout)
    private LinearLayout productLayout;

    /**
     * Kept across the check-price request and the subscription request that follows it, so each
     * handler knows which action it is finishing; reset to 0 only after a subscription result
     * parses.
     */
    private int orderType = 0;//0：无，1：订购，2：退定
    /**
     * Both hold the item from the last onOrderRequested call and keep their values if a later call
     * gets an object of neither known type.
     */
    private String productId = null;
    private String productName = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_order, null);
        // Binds the @ViewInject fields to views in root; productLayout is null until this runs.
        ViewUtils.inject(this, root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the chain: the 6001 result fills AppState.subscriptions and draws the list.
        querySubscription(AppState.userPhone);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Messages are handled only when the base class's handleMessage returns true; arg1 carries
        // the result code and obj the JSON body.
        if (super.handleMessage(message)) {
            switch (message.what) {
                case 6001:
                    switch (ResponseResult.fromValue(message.arg1)) {
                        case NOTNEWWORK:
                            ToastUtils.showToast("网络访问失败");
                            break;
                        case FAILURE:
                            ToastUtils.showToast("查询用户订购关系失败");
                            break;
                        case SUCCESS:
                            try {
                                SubscriptionResponse checkPriceResponse = BeanConverter.fromJson(message.obj.toString(), SubscriptionResponse.class);
                                // Replaces the shared list that refreshOrderView reads.
                                AppState.subscriptions = checkPriceResponse.getSubInfoList();
                                refreshOrderView();
                                // A nonzero orderType means this query followed a successful
                                // check-price, so the action is reported and broadcast as
                                // IntHolder(1) for an order or IntHolder(2) for a cancellation.
                                if (orderType == 1) {
                                    ToastUtils.showToast("订购成功");
                                    EventBus.getDefault().post(new IntHolder(1));
                                } else if (orderType == 2) {
                                    ToastUtils.showToast("退定成功");
                                    EventBus.getDefault().post(new IntHolder(2));
                                }
                                // Cleared so a later refresh of the subscriptions does not repeat
                                // the toast or the event.
                                orderType = 0;
                            } catch (Exception e) {
                                // Redraws from whatever AppState already holds, since the
                                // subscription list was not replaced.
                                refreshOrderView();
                                ToastUtils.showToast("查询用户订购关系失败");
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
                                AppState.products = response.getProductList();
                                // refreshOrderView is not called on an empty list because it would
                                // request the product list again.
                                if (AppState.products.isEmpty()) {
                                    ToastUtils.showToast("查询省份产品包不存在");
                                } else {
                                    refreshOrderView();
                                }
                            } catch (Exception e) {
                                ToastUtils.showToast("查询省份产品包不存在");
                            }
                            break;
                    }
                    break;
                // Check-price result for the order or cancellation sent by submitOrder.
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
                                    if (orderType == 1) {
                                        // Only orders get an interim toast here; a cancellation is
                                        // reported once the subscription query below returns.
                                        ToastUtils.showToast("订购确认短信已发送");
                                    }
                                    // The result of this query is what confirms the action and
                                    // clears orderType.
                                    querySubscription(AppState.userPhone);
                                } else {
                                    if (orderType == 1) {
                                        ToastUtils.showToast("订购失败");
                                    } else if (orderType == 2) {
                                        ToastUtils.showToast("退定失败");
                                    }
                                }
                            } catch (Exception e) {
                                if (orderType == 1) {
                                    ToastUtils.showToast("订购失败");
                                } else if (orderType == 2) {
                                    ToastUtils.showToast("退定失败");
                                }
                            }
                            break;
                    }
                    break;

            }
        }
        return false;
    }

    /**
     * 刷新订购界面
     */
    private void refreshOrderView() {
        // Example: with products [A, B] and subscriptions [S], S is drawn and passed to the attach
        // listener. With no subscriptions, A and B are drawn, minus excluded ids, and A, the first
        // of the unfiltered list, is passed. With no products, nothing is drawn until the 6002
        // result calls back here.
        if (AppState.products.isEmpty()) {
            queryProductList();
        } else if (!AppState.subscriptions.isEmpty()) {
            addSubscriptionViews();
            if (attachListener != null && !AppState.subscriptions.isEmpty()) {
                attachListener.onItemSelected(AppState.subscriptions.get(0));
            }
        } else {
            addProductViews();
            if (attachListener != null && !AppState.products.isEmpty()) {
                attachListener.onItemSelected(AppState.products.get(0));
            }
        }
    }


    /**
     * 添加订购关系视图
     */
    private void addSubscriptionViews() {
        // Cleared first so repeated refreshes do not stack duplicate views.
        productLayout.removeAllViews();
        for (SubInfo sub : AppState.subscriptions) {
            ProductView view = new ProductView(getActivity(), sub);
            view.setOnOrderListener(new OrderListener() {
                @Override
                public void onOrderRequested(boolean isRequestOrder, Object object) {
                    // Routes every view's order or cancel request through the fragment's single
                    // handler.
                    OrderFragment.this.onOrderRequested(isRequestOrder, object);
                }
            });
            productLayout.addView(view);
        }
    }

    /**
     * 添加产品包视图
     */
    private void addProductViews() {
        productLayout.removeAllViews();
        for (ProductInfo product : AppState.products) {
            // Products flagged by AppState.isExcludedProduct get no view.
            if (!AppState.isExcludedProduct(product.productId)) {
                ProductView view = new ProductView(getActivity(), product);
                view.setOnOrderListener(new OrderListener() {
                    @Override
                    public void onOrderRequested(boolean isRequestOrder, Object object) {
                        OrderFragment.this.onOrderRequested(isRequestOrder, object);
                    }
                });
                productLayout.addView(view);
            }
        }
    }

    /**
     * 订购/退定回调
     *
     * @param isRequestOrder true为订购,false为退定
     * @param object         产品
     */
    private void onOrderRequested(boolean isRequestOrder, Object object) {
        // Example: a cancel request on a SubInfo sets orderType to 2 and takes productId and
        // productName from that subscription.
        if (isRequestOrder) {
            orderType = 1;
        } else {
            orderType = 2;
        }
        if (object instanceof ProductInfo) {
            productId = ((ProductInfo) object).productId;
            productName = ((ProductInfo) object).productName;
        }

        if (object instanceof SubInfo) {
            productId = ((SubInfo) object).productId;
            productName = ((SubInfo) object).productName;
        }
        // Passes the fields, so the request uses whatever the type checks above left in them.
        submitOrder(orderType, productId, productName);
    }


    /**
     * 查询订购关系
     */
    private void querySubscription(String number) {
        // The subscription query uses AppState.userPhone as its number.
        final String requestId = AppUtils.nextSequenceNumber();
        // Tags the response with 6001 so handleMessage routes it to the subscription branch;
        // addRequest registers the call under the same code.
        final RequestCall call = RequestFactory.requestSubscription(
                getActivity(),
                handler, requestId, number, AppState.platformType, "",
                6001);
        addRequest(6001, call);
    }

    /**
     * 查询省份产品包
     */
    private void queryProductList() {
        final String requestId = AppUtils.nextRequestNumber();
        // Passes an empty string where the consume screen passes a content code.
        final RequestCall call = RequestFactory.requestProductList(
                getActivity(),
                handler, requestId, AppState.userPhone, AppState.platformType,
                "", 6002);
        addRequest(6002, call);
    }

    /**
     * 提交订购关系
     *
     * @param orderType 订购方式:1为订购，2为退定
     * @param productId 产品ID
     */

    private void submitOrder(int orderType, String productId, String productName) {
        // The orderType parameter hides the field of the same name; the caller passes the field's
        // current value.
        final String requestId = AppUtils.generateRequestId();
        final RequestCall call = RequestFactory.requestCheckPrice(
                getActivity(),
                handler, requestId, AppState.userPhone, AppState.pcid,
                AppState.operatorName, orderType, productId, productName, "", "",
                "", "", "", "", "", "", "",
                "", "", 6000);
        addRequest(6000, call);
    }

    public static OrderFragment newInstance() {
        // Arguments are an empty Bundle; this fragment reads none.
        OrderFragment fragment = new OrderFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Given the first drawn item after each refresh that has data.
     */
    public interface OrderAttachListener {
        /**
         * @param object SubInfo或者ProductInfo
         */
        void onItemSelected(Object object);
    }

    private OrderAttachListener attachListener;

    public void setOrderAttachListener(OrderAttachListener attachListener) {
        this.attachListener = attachListener;
    }

    /**
     * EventBus delivers each posted Sentinel here on the main thread, following its
     * onEventMainThread naming, and the view is redrawn from AppState, with a request only when
     * the product list is empty.
     */
    public void onEventMainThread(Sentinel msg) {
        refreshOrderView();
    }

}
