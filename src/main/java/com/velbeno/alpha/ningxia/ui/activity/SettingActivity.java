/*
 * Runs the settings screen and applies each choice at once: four on/off switches, a reminder
 * lead-time dialog, an image-cache clear, a developer entry shown only to VIP users, and a manual
 * update check. Each choice is written to a static field in AppState, which the screen reads to
 * draw its state, and to PlayerPreferences so it persists. The update check posts a request whose
 * reply arrives as message 2. handleMessage then sends itself message 7 for an optional update or
 * message 8 for a forced one, each carrying the download URL and message text. The dialog it shows
 * hands that URL to UpdateActivity.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;
import com.velbeno.alpha.ningxia.utils.StorageUtils;
import com.velbeno.alpha.ningxia.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.UpdataInfo;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.util.BeanConverter;
import com.nornezo.sdk.util.Logger;

public class SettingActivity extends RootActivity implements View.OnClickListener {
	@ViewInject(R.id.topView)
	TopView topView = null;
	@ViewInject(R.id.lixian_switch)
	TextView offlineSwitch = null;
	@ViewInject(R.id.zidong_switch)
	TextView autoSwitch = null;
	@ViewInject(R.id.tongzhi_switch)
	TextView notifySwitch = null;
	@ViewInject(R.id.tuisong_switch)
	TextView pushSwitch = null;
	@ViewInject(R.id.tv_clear)
	TextView clearText = null;
	@ViewInject(R.id.tv_version)
	TextView versionText = null;
	@ViewInject(R.id.tv_appointment)
	TextView appointmentText = null;
	@ViewInject(R.id.rldevelopment)
	RelativeLayout developmentLayout = null;

	@Override
	protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Messages are processed only when the base handler returns true; the method always
		// returns false.
		if (super.handleMessage(msg)) {
			switch (msg.what) {
			// Reply to checkUpdate(). The body is parsed as JSON only if it contains the exact
			// text "code":0; any other body falls through with no message to the user.
			case 2:
				if (isSuccess(msg.arg1)) {
					UpdataInfo updateInfo = null;
					String xml = msg.obj.toString();
					if (xml.contains("\"code\":0")) {
						try {
							updateInfo = BeanConverter.fromJson(xml, UpdataInfo.class);
							// The server version code is a string parsed to an int, and a
							// non-numeric value throws and is only logged. For example, a server
							// code of 12 against an installed 11 offers an update, while 11 shows
							// the already-latest toast.
							if (Integer.parseInt(updateInfo.getVersionCode()) > AppState.appVersionCode) {
								String updateText = getString(R.string.update_message);
								// The server's own update text replaces the default resource
								// message when it is non-empty.
								if (!TextUtils.isEmpty(updateInfo.getUpdate())) {
									updateText = updateInfo.getUpdate();
								}

								// Forced and optional updates differ only in the message code;
								// both carry {url, text}.
								if (updateInfo.getForce()) {
									Message forceUpdateMsg = new Message();
									forceUpdateMsg.what = 8;
									String[] arrayOfString = new String[2];
									arrayOfString[0] = updateInfo.getUrl();
									arrayOfString[1] = updateText;
									forceUpdateMsg.obj = arrayOfString;
									this.handler.sendMessage(forceUpdateMsg);
								} else {
									Message updateMsg = new Message();
									updateMsg.what = 7;
									String[] arrayOfString2 = new String[2];
									arrayOfString2[0] = updateInfo.getUrl();
									arrayOfString2[1] = updateText;
									updateMsg.obj = arrayOfString2;
									this.handler.sendMessage(updateMsg);
								}
							} else {
								ToastUtils.showToast("当前版本已经是最新版本!");
							}
						} catch (Exception e) {
							Logger.logDebug(UpdataInfo.class.getName(), e.getMessage());
						}
					}
				}
				break;

			case 7:
				// Optional update: OK starts UpdateActivity with which_update 1 and closes this
				// screen, while Cancel only closes the dialog. The dialog is not cancelable, so
				// Back cannot dismiss it.
				if (msg.obj != null) {
					final String[] uirf = (String[]) msg.obj;
					new AlertDialog.Builder(this).setTitle(R.string.update_title).setMessage((String) uirf[1])
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent i = new Intent();
									i.setClass(SettingActivity.this, UpdateActivity.class);
									i.putExtra("which_update", 1);
									i.putExtra("updateFile", (String) uirf[0]);
									startActivity(i);
									finish();
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							}).setCancelable(false).show();
				}
				break;

			case 8:
				// Forced update: the only button starts UpdateActivity with which_update 0, and
				// the non-cancelable dialog offers no way to skip it.
				if (msg.obj != null) {
					final String[] uirf = (String[]) msg.obj;
					new AlertDialog.Builder(this).setTitle(R.string.update_title).setMessage((String) uirf[1])
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface paramAnonymousDialogInterface,
										int paramAnonymousInt) {
									Intent i = new Intent();
									i.setClass(SettingActivity.this, UpdateActivity.class);
									i.putExtra("which_update", 0);
									i.putExtra("updateFile", (String) uirf[0]);
									startActivity(i);
									finish();
								}
							}).setCancelable(false).show();
				}
				break;
			}
		}

		return false;
	}

	@Override
	public int getId() {
		return 9;
	}

	@Override
	public void onClick(View v) {
		// Every click is reported under the clicked view's resource name before it is acted on.
		reportPage(this.getResources().getResourceName(v.getId()));

		switch (v.getId()) {
		case R.id.lixian_switch:
			// Each switch flips its AppState flag, stores "true" when on or an empty string when
			// off, and mirrors the flag as the view's selected state.
			AppState.isOfflineSwitchOn = !AppState.isOfflineSwitchOn;
			PlayerPreferences.getInstance().putValue("isSwitchOn_lixian", AppState.isOfflineSwitchOn ? "true" : "");
			offlineSwitch.setSelected(AppState.isOfflineSwitchOn);
			break;
		case R.id.zidong_switch:
			AppState.isAutoSwitchOn = !AppState.isAutoSwitchOn;
			PlayerPreferences.getInstance().putValue("isSwitchOn_zidong", AppState.isAutoSwitchOn ? "true" : "");
			autoSwitch.setSelected(AppState.isAutoSwitchOn);
			break;
		case R.id.tuisong_switch:
			AppState.isPushSwitchOn = !AppState.isPushSwitchOn;
			PlayerPreferences.getInstance().putValue("isSwitchOn_tuisong", AppState.isPushSwitchOn ? "true" : "");
			pushSwitch.setSelected(AppState.isPushSwitchOn);
			break;
		case R.id.tongzhi_switch:
			AppState.isNotifySwitchOn = !AppState.isNotifySwitchOn;
			PlayerPreferences.getInstance().putValue("isSwitchOn_tongzhi",
					AppState.isNotifySwitchOn ? "true" : "");
			notifySwitch.setSelected(AppState.isNotifySwitchOn);
			break;
		case R.id.tv_appointment:
			LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);
			View view = inflater.inflate(R.layout.dialog_booking, null);
			final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this).setView(view).create();
			dialog.show();
			final TextView t1 = (TextView) view.findViewById(R.id.tv_text1);
			final TextView t2 = (TextView) view.findViewById(R.id.tv_text2);
			TextView ok = (TextView) view.findViewById(R.id.btn_ok);
			TextView cancel = (TextView) view.findViewById(R.id.btn_exit);

			// Any non-zero stored lead time preselects the five-minute option.
			if (AppState.bookingLeadTime == 0) {
				t1.setSelected(true);
				t2.setSelected(false);
			} else {
				t1.setSelected(false);
				t2.setSelected(true);
			}

			t1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					t1.setSelected(true);
					t2.setSelected(false);
				}
			});
			t2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					t1.setSelected(false);
					t2.setSelected(true);
				}
			});
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The choice is applied only on OK; tapping an option just moves the
					// selection. The lead time is stored in milliseconds as a string: 0, or 5 × 60
					// × 1000 = 300000.
					if (t1.isSelected()) {
						AppState.bookingLeadTime = 0;
						appointmentText.setText("准点提醒");
						PlayerPreferences.getInstance().putValue("bookingTime",
								String.valueOf(AppState.bookingLeadTime));
					} else {
						AppState.bookingLeadTime = 5 * 60 * 1000;
						appointmentText.setText("提前5分钟");
						PlayerPreferences.getInstance().putValue("bookingTime",
								String.valueOf(AppState.bookingLeadTime));
					}
					dialog.dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			break;
		case R.id.tv_clear:
			// The size label is re-read one second later on a Handler created on the main thread,
			// and then a success toast is shown; the return here has the same effect as a break.
			Fresco.getImagePipeline().clearCaches();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					SettingActivity.this.updateCacheSize();
					ToastUtils.showToast("清除成功");
				}
			}, 1000L);
			return;
		case R.id.tv_version:
			checkUpdate();
			break;
		case R.id.rldevelopment:
			PanelManager.getInstance().openPage(22, null);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		ViewUtils.inject(this);
		initViews();
	}

	private void initViews() {
		topView.setCenterText("设置");
		topView.setLeftClickListener(new TopView.LeftClickListener() {
			@Override
			public void onClick(View v) {
				PanelManager.getInstance().closePage(null);
			}
		});
		offlineSwitch.setOnClickListener(this);
		autoSwitch.setOnClickListener(this);
		notifySwitch.setOnClickListener(this);
		pushSwitch.setOnClickListener(this);
		clearText.setOnClickListener(this);
		// The cache size label is filled once when the screen opens and again after each clear.
		updateCacheSize();
		versionText.setOnClickListener(this);
		appointmentText.setOnClickListener(this);

		developmentLayout.setOnClickListener(this);

		// The developer row is shown only for VIP users.
		if (AppState.isVip) {
			developmentLayout.setVisibility(View.VISIBLE);
		} else {
			developmentLayout.setVisibility(View.GONE);
		}

		if (AppState.bookingLeadTime == 0) {
			appointmentText.setText("准点提醒");
		} else {
			appointmentText.setText("提前5分钟");
		}

		// The switch views start in the state already held in AppState.
		offlineSwitch.setSelected(AppState.isOfflineSwitchOn);
		autoSwitch.setSelected(AppState.isAutoSwitchOn);
		notifySwitch.setSelected(AppState.isNotifySwitchOn);
		pushSwitch.setSelected(AppState.isPushSwitchOn);
	}

	private void updateCacheSize() {
		// Reads the main disk cache size in bytes; zero or a negative value shows a fixed zero
		// label instead of going through StorageUtils.formatFileSize.
		long cacheSize = Fresco.getImagePipelineFactory().getMainDiskStorageCache().getSize();
		if (cacheSize <= 0) {
			clearText.setText("0.00B");
		} else {
			String str = StorageUtils.formatFileSize(cacheSize);
			clearText.setText(str);
		}

	}

	private void checkUpdate() {
		// The request body is built from a fixed string argument; the reply is routed back as
		// message 2, and the call is stored under that code.
		String str = RequestBuilder.buildCodeJson("anhui");
		RequestCall call = OkHttpHelper.getInstance().postXml(getActivity(), handler,
				"http://update.example:8090/cpvas/update", str, 2);
		putCall(2, call);
	}
}
