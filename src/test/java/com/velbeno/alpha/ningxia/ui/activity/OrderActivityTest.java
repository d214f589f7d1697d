/*
 * Opens the ordering page and checks its product rows, the order and unsubscribe buttons, and the
 * redirect for a signed-out user. openOrdersSignedIn signs in a user with no subscription so that
 * the start shows the "去订购" prompt, taps it and waits for the product list. The second test swaps
 * in AppState.subscriptions and posts a Sentinel so the open page redraws; subscription builds
 * those entries, and its unsubscribe value decides whether a row offers "退订".
 */
package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.state.Sentinel;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.nornezo.sdk.models.product.SubInfo;
import com.velbeno.alpha.ningxia.start.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import de.greenrobot.event.EventBus;

/** Ordering page (8): products of the province from the stand-in VAS, which orders nothing. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    @Rule
    public final Backend backend = new Backend();

    /** A signed-in user with no subscription, from the start's "go and order" prompt to the ordering page. */
    private static Activity openOrdersSignedIn(AppRunner runner) throws Exception {
        runner.signIn("13800001111", "open1");
        runner.startMain();
        // The prompt can appear only after the start's requests return, so the tap is retried
        // until it finds the button.
        runner.runUntil(() -> AppRunner.clickInDialog("去订购"), 5000);
        Activity order = runner.runUntil(OrderActivity.class, 3000);
        runner.runUntil(() -> AppRunner.texts(order).contains("综艺包月"), 5000);
        return order;
    }

    @Test
    public void orderingAProductListedForTheUserStaysUnpaid() throws Exception {
        AppRunner runner = new AppRunner();
        Activity order = openOrdersSignedIn(runner);
        // The page title is followed by the name, price and button of each of the two products.
        assertEquals(Arrays.asList("订购", "综艺包月", "15.00", "订购", "体育包月", "20.00", "订购"), AppRunner.texts(order));

        ViewGroup products = (ViewGroup) order.findViewById(R.id.product_layout);
        products.getChildAt(0).findViewById(R.id.order_btn_order).performClick();
        // the stand-in VAS orders nothing: no confirmation SMS, no new subscription
        assertTrue(runner.runUntil(() -> ShadowToast.showedToast("订购失败"), 5000));
        assertFalse(ShadowToast.showedToast("订购确认短信已发送"));
        // A failed order leaves the subscriptions empty.
        assertTrue(AppState.subscriptions.isEmpty());
    }

    @Test
    public void onlyASubscriptionThatMayBeCancelledOffersUnsubscribing() throws Exception {
        AppRunner runner = new AppRunner();
        Activity order = openOrdersSignedIn(runner);
        AppState.subscriptions = Arrays.asList(subscription("综艺包月", 1), subscription("体育包月", 0));
        // The Sentinel post tells the open page to re-read AppState.subscriptions before the rows
        // are checked.
        EventBus.getDefault().post(new Sentinel());
        runner.run(200);

        ViewGroup rows = (ViewGroup) order.findViewById(R.id.product_layout);
        View cancellable = rows.getChildAt(0).findViewById(R.id.order_btn_order);
        assertEquals(2, rows.getChildCount());
        assertEquals(View.VISIBLE, cancellable.getVisibility());
        assertEquals("退订", ((android.widget.TextView) cancellable).getText().toString());
        // An unsubscribe of 0 hides the row's button altogether.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.order_btn_order).getVisibility());

        cancellable.performClick();
        assertTrue(AppRunner.clickInDialog("确定"));
        // Confirming with "确定" sends the cancel request, which fails and shows this toast.
        assertTrue(runner.runUntil(() -> ShadowToast.showedToast("退定失败"), 5000));
    }

    @Test
    public void aSignedOutUserIsSentToTheLoginPage() throws Exception {
        AppRunner runner = new AppRunner();
        runner.startMain();
        Activity order = runner.open(8, null);
        Activity top = runner.runUntil(LoginActivity.class, 2000);

        assertTrue(order instanceof OrderActivity);
        // A signed-out user never stays on the ordering page: it finishes and the login page takes
        // the top.
        assertTrue(order.isFinishing());
        assertTrue(top instanceof LoginActivity);
    }

    private static SubInfo subscription(String name, int unsubscribe) {
        SubInfo sub = new SubInfo();
        sub.productId = name;
        sub.productName = name;
        sub.price = "15.00";
        sub.status = 2;
        sub.unsubscribe = unsubscribe;
        return sub;
    }
}
