/*
 * Runs phone sign-in in two user-centre requests. The first sends the SMS code and the second logs
 * in. Replies come back through handler as messages 5000 and 5001, and a successful login sets off
 * a third request, the subscription query, which arrives as 6001. The page closes when 6001
 * arrives, whatever its outcome. Each request posts a Verification, built fresh for each click,
 * together with a payload that carries the same timestamp.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.state.Sentinel;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;
import com.velbeno.alpha.ningxia.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.product.SubscriptionResponse;
import com.nornezo.sdk.models.userCenter.BaseUCJsonResponse;
import com.nornezo.sdk.models.userCenter.LoginReturn;
import com.nornezo.sdk.models.userCenter.LoginReturnResponse;
import com.nornezo.sdk.models.userCenter.Verification;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.util.BeanConverter;
import com.nornezo.sdk.util.RequestFactory;

import de.greenrobot.event.EventBus;

import shared.local.data.AppConfig;

/**
 * 登录界面: phone number and SMS code, checked by the user centre. A signed-in user is stored in
 * prefs "UserInfo" and AppState, then the user's subscriptions are queried and the page closes.
 */
public class LoginActivity extends RootActivity implements View.OnClickListener {
    @ViewInject(R.id.topView)
    TopView topView;
    @ViewInject(R.id.et_phone)
    EditText phoneEdit;
    @ViewInject(R.id.et_code)
    EditText codeEdit;
    @ViewInject(R.id.tv_get_code)
    TextView getCodeText;
    @ViewInject(R.id.btn_login)
    TextView loginButton;
    @ViewInject(R.id.tv_agreement)
    TextView agreementText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Fills the @ViewInject fields from the layout just set, so it must come after
        // setContentView and before any use of topView or the text fields.
        ViewUtils.inject(this);
        topView.setCenterText("登录");
        topView.setLeftClickListener(new TopView.LeftClickListener() {
            @Override
            public void onClick(View v) {
                PanelManager.getInstance().closePage(null);
            }
        });
        getCodeText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
    }

    @Override
    protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getId() {
        // 5 is also the page OrderActivity opens when the user is signed out.
        return 5;
    }

    @Override
    public void onClick(View v) {
        // Every click is reported by the clicked view's resource name before it is handled.
        reportPage(getResources().getResourceName(v.getId()));
        // The phone number is read on every click and trimmed, so stray spaces don't fail
        // isMobileNumber.
        String phone = phoneEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_get_code:
                if (!AppUtils.isMobileNumber(phone)) {
                    ToastUtils.showToast("请输入正确的手机号码");
                } else {
                    // The payload gets the timestamp that went into the verification's hashcode,
                    // so both halves of the request carry the same value.
                    Verification verification = AppUtils.buildVerification(AppState.openId);
                    requestUserCentre("sendSmsCode", verification,
                            RequestBuilder.requestPhoneType(phone, 1, verification.getTimestamp()), 5000);
                }
                break;
            case R.id.btn_login:
                String code = codeEdit.getText().toString().trim();
                if (!AppUtils.isMobileNumber(phone)) {
                    ToastUtils.showToast("请输入正确的手机号码");
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast("请输入验证码");
                } else {
                    // Loading is shown only for login. It is hidden on login failure (5001) or
                    // when the subscription reply arrives (6001), so on success the indicator
                    // stays up through both requests.
                    showLoading();
                    Verification verification = AppUtils.buildVerification(AppState.openId);
                    requestUserCentre("login", verification,
                            RequestBuilder.requestPhoneSms(phone, code, verification.getTimestamp()), 5001);
                }
                break;
            case R.id.tv_agreement:
                PanelManager.getInstance().openPage(7, null);
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (super.handleMessage(msg)) {
            switch (msg.what) {
                case 5000:
                    // The success toast breaks out of the switch from inside the try. A failed
                    // request (arg1), a reply the user centre marks unsuccessful, or a parse
                    // exception all fall through to the failure toast.
                    try {
                        if (isSuccess(msg.arg1) && BeanConverter.fromJson(msg.obj.toString(),
                                BaseUCJsonResponse.class).isSuccess()) {
                            ToastUtils.showToast("验证码已发送");
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ToastUtils.showToast("验证码发送失败");
                    break;
                case 5001:
                    // A reply with no result counts as a failure too. Only a successful parse with
                    // a result reaches signIn, which leaves loading up for the 6001 reply.
                    try {
                        if (isSuccess(msg.arg1)) {
                            LoginReturnResponse response = BeanConverter.fromJson(msg.obj.toString(),
                                    LoginReturnResponse.class);
                            if (response.isSuccess() && response.result != null) {
                                signIn(response.result);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hideLoading();
                    ToastUtils.showToast("登录失败");
                    break;
                case 6001:
                    // The page closes whether or not the query succeeded, because the user is
                    // already signed in by then. A failure only shows a toast and leaves
                    // AppState.subscriptions as it was.
                    hideLoading();
                    try {
                        if (isSuccess(msg.arg1)) {
                            AppState.subscriptions = BeanConverter.fromJson(msg.obj.toString(),
                                    SubscriptionResponse.class).getSubInfoList();
                        } else {
                            ToastUtils.showToast("登录失败：查询用户订购关系失败");
                        }
                    } catch (Exception e) {
                        ToastUtils.showToast("登录失败：查询用户订购关系失败");
                    }
                    PanelManager.getInstance().closePage(null);
                    break;
            }
        }
        return false;
    }

    /**
     * Stores the signed-in user as the other sign-in paths do, tells the pages, and queries the
     * user's subscriptions (6001).
     */
    private void signIn(LoginReturn ret) {
        // AppState is set first, so anything that handles the Sentinel posted below already sees
        // the new openId and notLoggedIn false.
        AppState.userPhone = ret.phone;
        AppState.openId = ret.openId;
        AppState.notLoggedIn = false;
        // The whole LoginReturn is stored as Gson JSON under the "UserInfo" key.
        PlayerPreferences.getInstance().putValue("UserInfo", new Gson().toJson(ret));
        ToastUtils.showToast("登录成功");
        AppConfig.setUserInfo(null, null, ret.phone, ret.phone, ret.phone, 1);
        EventBus.getDefault().post(new Sentinel());
        // The query takes a fresh sequence number, and its reply comes back through handler as
        // 6001.
        RequestCall call = RequestFactory.requestSubscription(getActivity(), handler,
                AppUtils.nextSequenceNumber(), ret.phone, AppState.platformType, "", 6001);
        putCall(6001, call);
    }

    private void requestUserCentre(String cmd, Verification verification, String value, int what) {
        // Gson skips the transient app_secret, so the JSON carries the app key, timestamp and
        // hashcode but not the secret.
        String json = RequestBuilder.buildCmdVerificationJson(cmd, new Gson().toJson(verification), value);
        RequestCall call = OkHttpHelper.getInstance().postXml(getActivity(), handler,
                "http://user.service.example/user_content/http/Server.do", json, what);
        putCall(what, call);
    }
}
