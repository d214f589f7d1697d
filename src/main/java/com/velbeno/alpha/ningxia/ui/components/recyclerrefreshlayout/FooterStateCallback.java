/*
 * Callbacks for showing or clearing list status tips and for adding or removing a loading header.
 */
package com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout;

public interface FooterStateCallback {
    void showEmpty();
    void showLoading(boolean indicator);
    void showError(boolean indicator, int resId, Throwable e);
    void showLoadingTip();
    void showFailedTip();
    void addHeader();
    void removeHeader();
}
