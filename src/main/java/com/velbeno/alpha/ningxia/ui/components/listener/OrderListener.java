package com.velbeno.alpha.ningxia.ui.components.listener;

/**
 * Told that a product is to be ordered (true, with the product) or a subscription cancelled
 * (false, with the subscription).
 */
public interface OrderListener {
    void onOrderRequested(boolean isRequestOrder, Object obj);
}
