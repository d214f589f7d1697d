/*
 * A horizontally scrolling row of single-choice filter chips built from a String array. setFilters
 * rebuilds the row and stores each label as its chip's tag as well as its text. Tapping a chip
 * selects it, clears the others, records its tag as the current filter and reports it to the
 * listener. The selected state drives the selector_filter_btn background and the
 * selector_white_gray text colour.
 */
package com.velbeno.alpha.ningxia.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;

public class FilterLayout extends HorizontalScrollView {

    LinearLayout container;

    private String selectedFilter;
    OnFilterClickListener listener;
    private Context context;

    public FilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FilterLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View content = View.inflate(context, R.layout.layout_filter, this);
        container = (LinearLayout) content.findViewById(R.id.layout);
    }

    /**
     * selectedIndex only marks a chip visually. It does not set selectedFilter or notify the
     * listener, and an out-of-range index selects no chip. A filter recorded earlier is not
     * cleared here.
     */
    public void setFilters(String[] filters, int selectedIndex) {
        container.removeAllViews();
        for (int i = 0; i < filters.length; i++) {
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,// width
                    LinearLayout.LayoutParams.MATCH_PARENT// height
                    );
            layoutParams.setMargins(
                    0,
                    0,//top
                    getResources().getDimensionPixelOffset(R.dimen.VDP_8),
                    0//bottom
                    );
            textView.setLayoutParams(layoutParams);
            textView.setPadding(
                    getResources().getDimensionPixelOffset(R.dimen.VDP_15),
                    0,
                    getResources().getDimensionPixelOffset(R.dimen.VDP_15),
                    0);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.selector_filter_btn);
            // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
            // second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.VDP_12));
            textView.setTextColor(getResources().getColorStateList(R.color.selector_white_gray));
            textView.setText(filters[i]);
            textView.setTag(filters[i]);
            if (i == selectedIndex) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemSelected(v);
                }
            });
            container.addView(textView);
        }
    }

    /**
     * Selection is matched by view identity, so chips with the same label still highlight
     * separately.
     */
    private void onItemSelected(View v) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (v.equals(container.getChildAt(i))) {
                container.getChildAt(i).setSelected(true);
            } else {
                container.getChildAt(i).setSelected(false);
            }
        }
        // The listener receives the label, so two chips with the same label cannot be told apart.
        selectedFilter = v.getTag().toString();
        if (listener != null) {
            listener.onFilterSelected(selectedFilter);
        }
    }

    /**
     * Returns the label of the last tapped chip, or null if none has been tapped since this view
     * was created.
     */
    public String getFilter() {
        return selectedFilter;
    }

    public interface OnFilterClickListener {

        void onFilterSelected(String filter);
    }

    public void setOnFilterClickListener(OnFilterClickListener listener) {
        this.listener = listener;
    }
}
