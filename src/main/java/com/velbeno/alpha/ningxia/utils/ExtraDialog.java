/*
 * The Builder collects a message, two button labels and two listeners. create inflates the given
 * layout, sets the message and wires each button the layout has, then returns the dialog unshown.
 * A click passes the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to that button's listener. The
 * dialog stays open then, so a listener that wants it closed must dismiss it itself. Setters may
 * come in any order, but only values set before create reach the built dialog.
 */
package com.velbeno.alpha.ningxia.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;

/**
 * A message dialog drawn from the given layout (extra_dialog_one_btn or extra_dialog_two_btn).
 * A button with no listener closes the dialog.
 */
public class ExtraDialog extends Dialog {

    public ExtraDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private final int layoutRes;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context, int layoutRes) {
            this.context = context;
            this.layoutRes = layoutRes;
        }

        /**
         * The resource-id overloads turn the id into text at once and pass it to the String
         * setter.
         */
        public Builder setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(resId), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(resId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public ExtraDialog create() {
            ExtraDialog dialog = new ExtraDialog(context);
            // This must run before setContentView, because Android throws if a window feature is
            // requested after content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With no parent given, the layout_ attributes on the layout's root are not applied.
            // The dialog window decides the size instead.
            View view = LayoutInflater.from(context).inflate(layoutRes, null);
            ((TextView) view.findViewById(R.id.dialog_message)).setText(message);
            bindButton(dialog, view, R.id.dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, view, R.id.dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(view);
            return dialog;
        }

        /**
         * The one-button layout has no negative button; its settings are then unused.
         */
        private void bindButton(final ExtraDialog dialog, View view, int id, CharSequence text,
                                final DialogInterface.OnClickListener listener, final int which) {
            TextView button = (TextView) view.findViewById(id);
            if (button == null) {
                return;
            }
            // A null label keeps whatever text the layout already has for that button.
            if (text != null) {
                button.setText(text);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener set, closing the dialog is left to it. With none, the click
                    // just dismisses the dialog.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
