/*
 * A LinearLayout that inflates an icon and a label from my_imagebtn_layout and applies the text,
 * icon and textcolor attributes from XML at construction; setters change them afterwards.
 */
package com.nornezo.promotion.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbeno.alpha.anhui.R;

public class ImageTextViewButton extends LinearLayout {
    
  ImageView iv;
  TextView tv;
  
    public ImageTextViewButton(Context context) {
        this(context, null);
    }
    
    public ImageTextViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.my_imagebtn_layout, this, true);
        
        // The layout is inflated with attachToRoot true, so both children are found inside this
        // view.
        iv = (ImageView) findViewById(R.id.iv_icon);
        tv = (TextView) findViewById(R.id.tv_text);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageBtnWithText);
        CharSequence text = typedArray.getText(R.styleable.ImageBtnWithText_text);
        if (text != null) {
            tv.setText(text);
        }
        Drawable drawable = typedArray.getDrawable(R.styleable.ImageBtnWithText_icon);
        if (drawable != null) {
            iv.setImageDrawable(drawable);
        }
        // -1 means not set. An opaque white color also has the int value -1 (0xFFFFFFFF), so it is
        // skipped.
        int resid = typedArray.getInt(R.styleable.ImageBtnWithText_textcolor, -1);
        if(resid!=-1)
        	tv.setTextColor(resid);
        // Returns the TypedArray for reuse; it must not be read after this.
        typedArray.recycle();
    }

    public void setImageResource(int resId) {
    	iv.setImageResource(resId);
    }
    
    public void setTextViewText(String text){
    	tv.setText(text);
    }
    
    public String getTextViewText(){
    	// The cast requires the current text to be a plain String; styled text would throw
    	// ClassCastException.
    	return (String) tv.getText();
    }
    
    /**
     * The value goes to setTextColor(int), which takes a color value.
     */
    public void setTextViewColor(int resid){
    	tv.setTextColor(resid);
    }
}
