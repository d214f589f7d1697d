/*
 * Clickable span that draws text in a fixed color without underline and forwards clicks to an
 * optional listener; its background color, chosen by selected, goes to the span's paint or, when a
 * view was given, to the whole view.
 */
package com.velbeno.alpha.ningxia.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickableColorSpan extends ClickableSpan implements View.OnClickListener {
    private View view;
    private boolean selected;
    private int textColor;
    private int highlightColor;
    private final View.OnClickListener listener;

    public ClickableColorSpan(View view, int textColor, int highlightColor,
                              View.OnClickListener listener) {
        this.view = view;
        this.textColor = textColor;
        this.highlightColor = highlightColor;
        this.listener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super sets the link color and underline first, so both are overridden after it.
        super.updateDrawState(ds);
        ds.setColor(textColor);
        if (view == null) {
            ds.bgColor = selected ? highlightColor : 0xeeeeee;
        } else {
            view.setBackgroundColor(selected ? highlightColor : 0xeeeeee);
        }
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
