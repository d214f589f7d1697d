package com.nornezo.alipay;

import android.app.Dialog;
import android.content.Context;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.utils.ExtraDialog;

/**
 * The titled prompt of the web and player screens: the main app's ExtraDialog in its two-button
 * layout. The window draws no title bar; the title is the dialog's window title.
 */
public class CustomDialog {

	public static class Builder extends ExtraDialog.Builder {
		private String title;

		public Builder(Context context) {
			super(context, R.layout.extra_dialog_two_btn);
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/** The dialog; the screens ask for style 0, the plain one, the only one there is. */
		public Dialog createCustomDialog(int style) {
			Dialog dialog = create();
			dialog.setTitle(title);
			return dialog;
		}
	}
}
