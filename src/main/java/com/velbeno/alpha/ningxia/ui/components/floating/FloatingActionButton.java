package com.velbeno.alpha.ningxia.ui.components.floating;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A button floating over a list: it hides while the list scrolls down and shows again when the
 * list scrolls up, unless the list is back at its top.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                FloatingActionButton.this.onScrolled(dy, view.canScrollVertically(-1));
            }
        });
    }

    public void attachToScrollView(ObservableScrollView scrollView) {
        scrollView.setButton(this);
    }

    void onScrolled(int dy, boolean awayFromTop) {
        if (dy > 0 || !awayFromTop) {
            hide();
        } else if (dy < 0) {
            show();
        }
    }

    private void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
