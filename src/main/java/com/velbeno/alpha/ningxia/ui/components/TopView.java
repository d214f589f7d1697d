/*
 * Builds a title bar from the top_view layout, with a left image, a right image, a right text and
 * a center text, and lets callers set their content and visibility. Each of the four views gets
 * its click handler once, in the attribute constructor. That handler forwards to a listener field
 * that callers may set or replace later, and it does nothing while the field is null. Setting the
 * left or right image listener also makes that image visible, while the two text listeners leave
 * visibility unchanged.
 */
package com.velbeno.alpha.ningxia.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;

public class TopView extends RelativeLayout {
    /**
     * Looked up once in the attribute constructor, which both constructors run.
     */
    ImageView leftImage, rightImage;
    TextView centerText;
    TextView rightText;
    /**
     * The listener fields are read at click time, so a listener set after construction takes
     * effect without rewiring the views.
     */
    LeftClickListener leftClickListener;
    RightClickListener rightClickListener;

    RightTextClickListener rightTextClickListener;
    CenterClickListener centerClickListener;

    /**
     * This constructor hands over to the attribute constructor with no attributes. That constructor
     * builds the layout.
     */
    public TopView(Context context) {
        this(context, null);
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's contents directly under this view,
        // so the lookups below find them as children.
        View view = View.inflate(context, R.layout.top_view, this);
        leftImage = (ImageView) view.findViewById(R.id.topLeftImg);
        rightImage = (ImageView) view.findViewById(R.id.topRightImg);
        rightText = (TextView) view.findViewById(R.id.topRightText);
        centerText = (TextView) view.findViewById(R.id.topCenterText);
        leftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                }
            }
        });

        rightImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null) {
                    rightClickListener.onClick(v);
                }

            }
        });
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View id) {
                if (rightTextClickListener != null) {
                    rightTextClickListener.onClick(id);
                }
            }
        });
        centerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View id) {
                if (centerClickListener != null) {
                    centerClickListener.onClick(id);
                }

            }
        });
    }

    public void setCenterText(String str) {
        centerText.setText(str);
    }

    public void setLeftResources(int resId) {
        leftImage.setImageResource(resId);
    }

    public void setRightResources(int resId) {
        rightImage.setImageResource(resId);
    }

    public void setRightText(String str) {
        rightText.setText(str);
    }

    /**
     * Places the drawable at the right end of the center text and clears the other three compound
     * positions. setCompoundDrawables only draws a drawable whose bounds are already set, so the
     * bounds are sized from its minimum width and height first.
     */
    public void setCenterDrandwables(int id) {
        Drawable rightDrawable;

        rightDrawable = getResources().getDrawable(id);
        rightDrawable.setBounds(0, 0,
                rightDrawable.getMinimumWidth(),
                rightDrawable.getMinimumHeight());
        centerText.setCompoundDrawables(null, null, rightDrawable,
                null);
    }

    /**
     * flag is passed straight to setVisibility, so it should be VISIBLE, INVISIBLE or GONE.
     */
    public void setRightVisibility(int flag){
        rightImage.setVisibility(flag);
    }

    public void setRightTextVisibility(int flag){
        rightText.setVisibility(flag);
    }

    /**
     * Also shows the left image, so assigning a listener is enough to make that button appear.
     */
    public void setLeftClickListener(LeftClickListener listener) {
        leftClickListener = listener;
        leftImage.setVisibility(VISIBLE);
    }

    /**
     * Also shows the right image, so it cannot stay hidden once a listener is assigned unless
     * setRightVisibility is called afterwards.
     */
    public void setRightClickListener(RightClickListener listener) {
        rightClickListener = listener;
        rightImage.setVisibility(VISIBLE);
    }

    /**
     * Unlike the image setters, this leaves the text's visibility as it was, so
     * setRightTextVisibility is needed to show it.
     */
    public void setRightTextClickListener(
            RightTextClickListener listener) {
        rightTextClickListener = listener;
    }

    public void setCenterClickListener(CenterClickListener listener) {
        centerClickListener = listener;
    }

    /**
     * Each of the four areas has its own single-method interface, and each receives the view that
     * was clicked.
     */
    public interface LeftClickListener {
        void onClick(View v);
    }

    public interface RightClickListener {
        void onClick(View v);
    }

    public interface RightTextClickListener {
        void onClick(View v);
    }

    public interface CenterClickListener {
        void onClick(View v);
    }
}
