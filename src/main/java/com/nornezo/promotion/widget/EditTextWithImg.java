/*
 * An EditText that shows a 25dp square icon on its right: the right drawable from XML or, if none
 * is set, a fallback selector. Releasing a touch near that icon asks the hosting MainWebActivity
 * to open its speech page, and normal touch handling then continues. The view must therefore live
 * in that activity. The text and focus callbacks do nothing beyond storing focus, and a static
 * helper builds a horizontal shake animation.
 */
package com.nornezo.promotion.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.velbeno.alpha.anhui.R;
import com.nornezo.promotion.activity.MainWebActivity;
import com.nornezo.platform.util.DrawableUtil;

public class EditTextWithImg extends EditText implements View.OnFocusChangeListener, TextWatcher {
	
	private Drawable mClearDrawable;
	private boolean hasFoucs;
	private Context acontext;
	private int width ;  
	public EditTextWithImg(Context context) {    
		this(context, null);
		acontext = context;
		width = DrawableUtil.dip2px(acontext,25);
	}    
	public EditTextWithImg(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);    
		acontext = context;
		width = DrawableUtil.dip2px(acontext,25);
	}    
	/**
	 * The shorter constructors delegate here, and width is set before init() because init sizes
	 * the drawable from it.
	 */
	public EditTextWithImg(Context context, AttributeSet attrs, int defStyle) {           
		super(context, attrs, defStyle); 
		width = DrawableUtil.dip2px(context,25);
		acontext = context;
		init();
	}    
	private void init() {
		// Index 2 of getCompoundDrawables() is the right-hand drawable, in the order left, top,
		// right, bottom.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {            
			mClearDrawable =getResources().getDrawable(R.drawable.selector_sound);        }
		// Bounds must be set explicitly, because setCompoundDrawables draws each drawable at its
		// existing bounds.
		mClearDrawable.setBounds(0, 0, width, width);     
		setClearIconVisible(true);    
		}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the release is checked, so a press that starts elsewhere and ends over the icon
		// also triggers it.
		if (event.getAction() == MotionEvent.ACTION_UP ) {
			if ( getCompoundDrawables()[2] != null) {                
				// 右侧图标区域（左右各放宽40像素）
				boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight() - 40)&&(event.getX() < ((getWidth() - getPaddingRight()+40)));                
				Log.e("ting","event.getX()"+event.getX()+"getWidth()"+getWidth()+"getTotalPaddingRight"+getTotalPaddingRight()+"getPaddingRight"+getPaddingRight());
				// The hit zone is widened by 40px on each side. For example, with width 500,
				// totalPaddingRight 60 and paddingRight 10, any x between 400 and 530 (both
				// excluded) counts as a hit.
				if (touchable) {
					// The cast requires the view's context to be a MainWebActivity; any other
					// context throws ClassCastException here.
					MainWebActivity mainwebActivity = ((MainWebActivity)acontext);
					mainwebActivity.openSpeechPage();
					
				}            }        }        
			return super.onTouchEvent(event);    }    
			
	@Override    
	public void onFocusChange(View v, boolean hasFocus) {     
		this.hasFoucs = hasFocus;    
		} 
	
	protected void setClearIconVisible(boolean visible) {        
		// Passing false removes only the right drawable and keeps the other three.
		Drawable right = visible ? mClearDrawable : null;    
		setCompoundDrawables(getCompoundDrawables()[0],getCompoundDrawables()[1],                        right, getCompoundDrawables()[3]); 
		} 
	
	@Override   
	public void onTextChanged(CharSequence s, int start, int count, int after) {     } 
	
	@Override  
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {     } 
	
	@Override   
	public void afterTextChanged(Editable s) {      } 
	
	/**    
	 * 设置晃动动画    
	 */   
	public void setShakeAnimation() {     
		this.setAnimation(shakeAnimation(5));  
		} 
		/**     
		 * 晃动动画    
		 * @param counts 1秒钟晃动多少下    
		 * @return   
		 */    
	public static Animation shakeAnimation(int counts){        
	// Moves between 0 and 10px on x. CycleInterpolator repeats the motion counts times over the
	// 1000 ms duration, so 5 gives five swings in one second, going both ways past the start.
	Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);    
	translateAnimation.setInterpolator(new CycleInterpolator(counts));        
	translateAnimation.setDuration(1000);     
	return translateAnimation;  
	} 
}
