package com.velbeno.alpha.ningxia.ui.components.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to a floating button attached to it.
 */
public class ObservableScrollView extends ScrollView {

    private FloatingActionButton button;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setButton(FloatingActionButton button) {
        this.button = button;
    }

    /**
     * Measures the content with no height hint, as on targets below Android 6: with the screen's
     * height as a hint a RecyclerView inside lays out only the rows that fit it.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightUsed);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (button != null) {
            button.onScrolled(t - oldt, t > 0);
        }
    }
}
