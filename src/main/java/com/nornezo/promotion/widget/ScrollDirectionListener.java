/*
 * A callback pair, with one method for each vertical scroll direction.
 */
package com.nornezo.promotion.widget;

public  interface ScrollDirectionListener {
	
	   public void onScrollUp();
	   public void onScrollDown();
	}
