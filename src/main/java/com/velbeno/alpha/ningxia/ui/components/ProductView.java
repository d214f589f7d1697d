/*
 * Shows one product row built either from a ProductInfo, which can be ordered, or from a SubInfo,
 * which is an existing subscription that may be cancelled. The constructor keeps whichever model
 * it receives, and populate inflates the matching layout. It then fills the name and price, shows
 * either the description or the cancel method, and wires the single button. A click first passes
 * the login check. After that, a product goes straight to the OrderListener with true, and a
 * subscription goes through a confirm dialog and then to the listener with false.
 */
package com.velbeno.alpha.ningxia.ui.components;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.components.listener.OrderListener;
import com.velbeno.alpha.ningxia.utils.ExtraDialog;
import com.nornezo.sdk.models.product.ProductInfo;
import com.nornezo.sdk.models.product.SubInfo;

public class ProductView extends RelativeLayout {
    /**
     * Kept so that layouts can be inflated and dialogs built after the constructor returns.
     */
    private Context context;
    /**
     * Exactly one of productInfo and subInfo is expected to be non-null, and every branch below
     * tests them to choose between product and subscription behaviour.
     */
    private ProductInfo productInfo = null;
    private SubInfo subInfo = null;

    private OrderListener orderListener;

    private TextView nameView, descView, priceView, msgView, orderButton;

    /**
     * object should be a ProductInfo or a SubInfo. With any other value both fields stay null, and
     * populate throws a NullPointerException on its first field read.
     */
    public ProductView(Context context, Object object) {
        super(context);
        this.context = context;

        if (object instanceof ProductInfo) {
            productInfo = (ProductInfo) object;
        }

        if (object instanceof SubInfo) {
            subInfo = (SubInfo) object;
        }

        // Runs only once, so the row does not rebuild itself if the model object changes later.
        populate();
    }

    /**
     * Product rows and subscription rows use different layouts that share the same view ids, so
     * the lookups in both branches are identical and only the inflated layout differs.
     */
    private void populate() {
        if (productInfo != null) {
            View view = View.inflate(context, R.layout.layout_product_view, this);
            nameView = (TextView) view.findViewById(R.id.order_tv_name);
            descView = (TextView) view.findViewById(R.id.order_tv_desc);
            msgView = (TextView) view.findViewById(R.id.order_tv_msg);
            priceView = (TextView) view.findViewById(R.id.order_tv_price);
            orderButton = (TextView) view.findViewById(R.id.order_btn_order);
        } else {
            View view = View.inflate(context, R.layout.layout_product1_view, this);
            nameView = (TextView) view.findViewById(R.id.order_tv_name);
            descView = (TextView) view.findViewById(R.id.order_tv_desc);
            msgView = (TextView) view.findViewById(R.id.order_tv_msg);
            priceView = (TextView) view.findViewById(R.id.order_tv_price);
            orderButton = (TextView) view.findViewById(R.id.order_btn_order);
        }

        // Each ternary takes the subscription field when subInfo is set and the product field
        // otherwise.
        nameView.setText(subInfo == null ? productInfo.productName : subInfo.productName);
        descView.setText(subInfo == null ? productInfo.productDesc : subInfo.productDesc);
        msgView.setText(subInfo == null ? productInfo.unsubMethod : subInfo.unsubMethod);

        // A product row shows its description and hides the cancel-method text, and a subscription
        // row does the reverse, so exactly one of the two texts is visible.
        if (productInfo != null) {
            msgView.setVisibility(View.GONE);
            descView.setVisibility(View.VISIBLE);
        } else {
            msgView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.GONE);
        }

        priceView.setText(subInfo == null ? productInfo.price : subInfo.price);

        // Products always get a visible button with the fixed order label.
        if (productInfo != null) {
            orderButton.setText("订购");
            orderButton.setVisibility(View.VISIBLE);
        } else {
            // A subscription gets a button only when it may be cancelled (unsubscribe 1). Otherwise
            // the button is hidden and the row cannot be cancelled here.
            if (subInfo.unsubscribe == 1) {
                orderButton.setText("退订");
                orderButton.setVisibility(View.VISIBLE);
            } else {
                orderButton.setVisibility(View.GONE);
            }
        }

        // The click handler is attached even when the button is GONE, in which case it never
        // fires.
        orderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While AppState.notLoggedIn is set, the button always opens the login prompt
                // and never orders or cancels.
                if (AppState.notLoggedIn) {
                    showLoginDialog();
                } else {
                    // subInfo being null means the row is a product, so ordering goes to the
                    // listener without confirmation, while cancelling a subscription asks first.
                    if (subInfo == null) {
                        notifySubscribe();
                    } else {
                        showCancelDialog();
                    }
                }
            }
        });
    }

    /**
     * Builds a two-button prompt that must be answered with a button, since back and outside taps
     * are disabled below. The positive button opens page 5 through PanelManager, and neither
     * button orders anything.
     */
    private void showLoginDialog() {
        ExtraDialog dialog = new ExtraDialog.Builder(context, R.layout.extra_dialog_two_btn)
                .setMessage(R.string.login_message)
                .setPositiveButton(R.string.login_ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //to go to login page
                        PanelManager.getInstance().openPage(5, null);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.login_cancel, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Without these two calls, back or an outside tap could close the dialog without either
        // button handler running.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showCancelDialog() {
        // Only called from the click handler when subInfo is set, so the name shown comes from the
        // subscription.
        String prodName = subInfo == null ? productInfo.productName : subInfo.productName;
        ExtraDialog dialog = new ExtraDialog.Builder(context, R.layout.extra_dialog_two_btn)
                .setMessage("是否取消" + prodName + "订购")
                .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is told before the dialog closes. The negative button sends
                        // nothing.
                        notifyUnsubscribe();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * true together with productInfo marks an order request, and notifyUnsubscribe sends false
     * with subInfo, so the listener can tell the two apart. With no listener set, the click is
     * dropped silently.
     */
    private void notifySubscribe() {
        if (orderListener != null)
            orderListener.onOrderRequested(true, productInfo);
    }

    private void notifyUnsubscribe () {
        if (orderListener != null)
            orderListener.onOrderRequested(false, subInfo);
    }

    /**
     * Replaces any earlier listener. Passing null stops later order and cancel requests from being
     * delivered.
     */
    public void setOnOrderListener(OrderListener listener) {
        orderListener = listener;
    }
}
