/*
 * Placeholder for empty or failed screens, made of an icon, a description line and an optional
 * button, inflated from empty_view. XML attributes set the starting icon, text and button
 * visibility, and the setters change them later. A tap anywhere on the view goes to the
 * OnEmptyClickListener when one is set.
 */
package com.velbeno.alpha.ningxia.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;

public class EmptyView extends LinearLayout {
	ImageView iconView;
	TextView descView;
	TextView buttonView;
	OnEmptyClickListener clickListener;

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View content = View.inflate(context, R.layout.empty_view, this);
		iconView = (ImageView) content.findViewById(R.id.img_empty);
		descView = (TextView) content.findViewById(R.id.tv_empty_desc);
		buttonView = (TextView) content.findViewById(R.id.tv_empty_btn);
		content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onEmptyClick(v);
				}
			}
		});
		// Only attributes present in the XML are visited. The cases 0, 1 and 2 are positions
		// within R.styleable.EmptyView, so reordering that declaration changes which attribute
		// each case reads. When the button attribute is absent, the layout's own visibility stays.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
		int indexCount = a.getIndexCount();
		for (int i = 0; i < indexCount; i++) {
			int index = a.getIndex(i);
			switch (index) {
			case 0:
				int resId = a.getResourceId(index, 0);
				// A value that is not a resource id yields 0 and falls back to the empty_net
				// drawable.
				iconView.setImageResource(resId > 0 ? resId : R.drawable.empty_net);
				break;
			case 1:
				int descResId = a.getResourceId(index, 0);
				// A string resource is used when one is given; otherwise the literal attribute
				// text is shown.
				descView.setText(descResId > 0 ? a.getResources().getText(descResId) : a.getString(index));
				break;
			case 2:
				boolean isVisibilityBtn = a.getBoolean(index, false);
				buttonView.setVisibility(isVisibilityBtn ? VISIBLE : GONE);
				break;
			}
		}
		// The TypedArray must be recycled after the loop and not used again.
		a.recycle();
	}

	/**
	 * Hands over to the attrs constructor with no attributes; that constructor builds the view.
	 */
	public EmptyView(Context context) {
		this(context, null);
	}

	public void setImg_empty(int resId) {
		iconView.setImageResource(resId);
	}

	public void setDesc_empty(int descResId) {
		descView.setText(descResId);
	}

	public void setDesc_empty(String desc) {
		descView.setText(desc);
	}

	public void setIsVisibilityBtn(boolean isVisibilityBtn) {
		buttonView.setVisibility(isVisibilityBtn ? VISIBLE : GONE);
	}

	public void setEmptyClickListener(OnEmptyClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface OnEmptyClickListener {

		void onEmptyClick(View v);
	}

}
