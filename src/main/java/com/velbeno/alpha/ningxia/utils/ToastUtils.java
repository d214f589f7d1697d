/*
 * Reuses one Toast built on the application context, so rapid calls replace its centered text
 * instead of queueing several toasts.
 */
package com.velbeno.alpha.ningxia.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.velbeno.alpha.ningxia.sys.MyApplication;

/**
 * 防止 重复弹吐司
 * 
 */
public class ToastUtils {

	private static Toast toast = null;

	public static void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(MyApplication.instance, text,
					Toast.LENGTH_SHORT);
		}
		toast.setText(text);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
