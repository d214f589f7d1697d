/*
 * Inflates the loading layout, starts its frame animation and wraps it in a dialog with no title
 * and a see-through window. The dialog is returned unshown, so the caller shows and dismisses it.
 */
package com.velbeno.alpha.ningxia.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;

/**
 * Builds the loading dialog the pages show while a request runs: the spinner, with the message
 * under it when one is given.
 */
public class DialogUtil {

    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        ImageView spinner = (ImageView) view.findViewById(R.id.img_loading);
        TextView message = (TextView) view.findViewById(R.id.tv_loading);
        message.setText(msg);
        // A null or empty message hides the text view, so the spinner stands alone instead of
        // sitting above a blank line.
        message.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        ((AnimationDrawable) spinner.getDrawable()).start();

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A transparent window background means only the layout's own drawing shows, not the
        // theme's dialog background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
