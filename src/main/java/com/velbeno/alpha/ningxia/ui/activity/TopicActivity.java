/*
 * Fetches the detail of the catalog item passed in the launching intent and shows it in one of
 * three fragments. readExtras reads the Content extra and calls requestTopic, which posts an XML
 * request whose reply returns to handleMessage as message 85. On success the reply is parsed into
 * contentDetail and showFragment picks a fragment. On no network, timeout or a bad reply, the
 * empty view is shown instead, and tapping it repeats the request. content and contentDetail link
 * the request, the reply handler and showFragment.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.android.buriedpoint.api.MobclickAgent;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.ui.components.EmptyView;
import com.velbeno.alpha.ningxia.ui.fragemnt.BaseFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.TopicHorizontalFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.TopicVerticalFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.TopicsFragment;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.util.BeanConverter;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.catalog.ContentDetail;
import com.nornezo.sdk.models.catalog.ContentDetailResponse;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.req.ResponseResult;

public class TopicActivity extends RootFragmentActivity {
    @ViewInject(R.id.emptyview)
    EmptyView emptyView = null;

    /**
     * Read from the "content" extra and never changed afterwards. When there are no extras it
     * stays null, so no request is made and tapping the empty view does nothing.
     */
    private Content content;
    /**
     * Replaced by each successful reply. showFragment reads its code and name, so it must be set
     * before any fragment is shown.
     */
    private ContentDetail contentDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        // Injection runs before readExtras, so emptyView is set before any reply or click can use
        // it.
        ViewUtils.inject(this);
        readExtras();
        initEmptyView();
    }

    @Override
    protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getId() {
        return 19;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A message is handled here only when the base class returns true for it. This method
        // itself always returns false.
        if (super.handleMessage(msg)) {
            switch (msg.what) {
                // 85 is the request code that requestTopic passes to postXml and putCall.
                case 85:
                    hideLoading();
                    switch (ResponseResult.fromValue(msg.arg1)) {
                        case NOTNEWWORK:
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setImg_empty(R.drawable.empty_net);
                            emptyView.setDesc_empty("网络访问失败");
                            break;
                        case SUCCESS:
                            try {
                                contentDetail = BeanConverter.fromXml(msg.obj.toString(),
                                        ContentDetailResponse.class).getContentDetail();
                                // A null detail or an empty topic list is thrown into the catch
                                // below, so it shows the same failure view as unparsable XML.
                                if (contentDetail == null || contentDetail.getTopics().isEmpty()) {
                                    throw new Exception("网络请求失败");
                                }
                                // A single topic gets vertical fragment 0 if any image file has
                                // type "9", otherwise horizontal fragment 1. For example, image
                                // types "1","9" give 0, and "1","2" give 1. Two or more topics
                                // give list fragment 2.
                                if (contentDetail.getTopics().size() == 1) {
                                    boolean verticalFlag = false;
                                    for (int i = 0; i < contentDetail.getImageFiles().size(); i++) {
                                        // A null type throws here and ends in the catch, the same
                                        // as a parse error.
                                        if (contentDetail.getImageFiles().get(i).type.equals("9")) {
                                            verticalFlag = true;
                                            break;
                                        }
                                    }
                                    if (verticalFlag) {
                                        showFragment(0);
                                    } else {
                                        showFragment(1);
                                    }
                                } else {
                                    showFragment(2);
                                }
                                emptyView.setVisibility(View.GONE);
                            } catch (Exception e) {
                                //解析数据错误
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setImg_empty(R.drawable.empty_net);
                                emptyView.setDesc_empty("网络请求失败");
                            }
                            break;
                        case FAILURE:
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setImg_empty(R.drawable.empty_net);
                            emptyView.setDesc_empty("网络请求超时");
                            break;
                    }
                    break;
            }
        }
        return false;
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            content = (Content) bundle.getSerializable("content");
            requestTopic();
        }
    }

    private void initEmptyView() {
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content != null) {
                    requestTopic();
                }
            }
        });
    }

    /**
     * Reports the folder click, then adds a new fragment into topic_framelayout: 0 adds the
     * vertical one, 1 the horizontal one, and any other value the list.
     */
    private void showFragment(int num) {
        MobclickAgent.onFolderClick(this, contentDetail.code, contentDetail.name);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BaseFragment fragment;
        if (num == 0) {
            fragment = TopicVerticalFragment.newInstance(contentDetail);
        }else if(num==1){
            fragment = TopicHorizontalFragment.newInstance(contentDetail);
        } else {
            fragment = TopicsFragment.newInstance(contentDetail);
        }
        transaction.add(R.id.topic_framelayout, fragment);
        transaction.show(fragment);
        // The reply arrives asynchronously and may come after the activity has saved its state. A
        // plain commit would throw in that case.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Precondition: content is non-null; both callers check this. The folder code is normalised,
     * and "-1" is sent for the two unused query fields.
     */
    private void requestTopic() {
        showLoading();
        String folder_code = AppUtils.normalizeSevenDigitCode(content.folder_code);
        String apiRequestParams = RequestBuilder.buildContentQuery(content.code, "-1", folder_code, "-1");
        OkHttpHelper.getInstance();
        RequestCall call = OkHttpHelper.postXml(getActivity(), handler, "http://catalog.acme.example/acme_catalog/catalog",
                apiRequestParams, 85);
        // Registers the call with the base class under the same code 85 that the reply carries.
        putCall(Integer.valueOf(85), call);
    }
}
