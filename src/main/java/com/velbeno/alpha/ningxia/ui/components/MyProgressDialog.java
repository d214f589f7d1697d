/*
 * A ProgressDialog that keeps the most recently shown instance in a static field, so any code can
 * close it with dismissCurrent; pressing back goes through the same path. Showing another instance
 * replaces the tracked one.
 */
package com.velbeno.alpha.ningxia.ui.components;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog extends ProgressDialog {

    private static MyProgressDialog current = null;

    public MyProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        current = this;
        super.show();
    }

    public static void dismissCurrent() {
        // The reference is cleared only when the dialog was actually showing.
        if (current != null && current.isShowing()) {
            current.dismiss();
            current = null;
        }
    }

    @Override
    public void onBackPressed() {
        MyProgressDialog.dismissCurrent();
    }
}
