/*
 * Runs the player screen. It reads the launch intent, fetches the content detail from the catalog,
 * and then settles the playback mode, subscription state, resume position and downloads before
 * passing a URL to the embedded VideoPlayerFragment. Every network reply comes back through
 * handleMessage under its request id, and many replies start follow-up requests, such as detail
 * leading to folder, subscription and history lookups. playFrom holds the mode and gates most
 * branches. episodeIndex, parentCode, playUrl, historyId and subscribed are shared state: replies
 * write them and later requests read them. The player fragment calls back through the
 * PlayerController methods.
 */
package com.velbeno.alpha.ningxia.ui.wasuplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.buriedpoint.api.MobclickAgent;
import com.google.gson.Gson;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.Download;
import com.velbeno.alpha.ningxia.model.PlayHistoryDO;
import com.velbeno.alpha.ningxia.model.ShareModel;
import com.velbeno.alpha.ningxia.model.enums.PlayFrom;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.state.BoolHolder;
import com.velbeno.alpha.ningxia.state.FlagState;
import com.velbeno.alpha.ningxia.state.IntHolder;
import com.velbeno.alpha.ningxia.state.Sentinel;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.sys.MyApplication;
import com.velbeno.alpha.ningxia.ui.activity.RootFragmentActivity;
import com.velbeno.alpha.ningxia.ui.components.listener.ChannelItemListener;
import com.velbeno.alpha.ningxia.ui.components.listener.ContentItemListener;
import com.velbeno.alpha.ningxia.ui.components.listener.OnSeriesItemListener;
import com.velbeno.alpha.ningxia.ui.components.listener.PlayerReadyListener;
import com.velbeno.alpha.ningxia.ui.fragemnt.PlayDetailBaseFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.PlayDetailConsumeFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.PlayDetailFashionFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.PlayDetailLiveFragtment;
import com.velbeno.alpha.ningxia.ui.fragemnt.PlayDetailMoveFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.PlayDetailProgrammeFragtment;
import com.velbeno.alpha.ningxia.ui.fragemnt.PlayDetailSeriesFragtment;
import com.velbeno.alpha.ningxia.ui.fragemnt.PlayDetailShortVideoFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.PlayDetailVarietyFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.PlayDownLoadFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.PlayLiveChangeFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.PlaySeriesAnthologyFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.PlayVarietyAnthologyFragment;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.ningxia.utils.DownloadManager;
import com.velbeno.alpha.ningxia.utils.ExtraDialog;
import com.velbeno.alpha.ningxia.utils.ToastUtils;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.Channel;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.catalog.ContentDetail;
import com.nornezo.sdk.models.catalog.ContentDetailResponse;
import com.nornezo.sdk.models.catalog.Folder;
import com.nornezo.sdk.models.catalog.FoldersResponse;
import com.nornezo.sdk.models.catalog.ImageFile;
import com.nornezo.sdk.models.catalog.MediaFile;
import com.nornezo.sdk.models.catalog.ScheduleItem;
import com.nornezo.sdk.models.catalog.SeriesItem;
import com.nornezo.sdk.models.product.SubInfo;
import com.nornezo.sdk.models.product.SubscriptionResponse;
import com.nornezo.sdk.models.userCenter.BaseUCJsonResponse;
import com.nornezo.sdk.models.userCenter.UCAddJsonObjResponse;
import com.nornezo.sdk.models.userCenter.UCCheakJsonObjResponse;
import com.nornezo.sdk.models.userCenter.UCJsonObj;
import com.nornezo.sdk.models.userCenter.UCJsonObjListResponse;
import com.nornezo.sdk.models.userCenter.Verification;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;
import com.nornezo.sdk.util.Logger;
import com.nornezo.sdk.util.NetworkUtil;
import com.nornezo.sdk.util.RequestFactory;

import signing.util.RequestSigner;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoPlayerActivity extends RootFragmentActivity implements
        PlayDetailProgrammeFragtment.ProgramUpdateListener,
        VideoPlayerFragment.PlayerController {

    /**
     * Hosts the video surface, controls and tab indicators. Nearly every playback or UI decision
     * in this activity ends in a call on it.
     */
    private VideoPlayerFragment playerFragment;
    private ViewPager viewPager;
    /**
     * Subscription products from the last 6001 reply. It stays null until that reply parses, and a
     * null value reaches needsOrder and the consume fragment when the user is not logged in.
     */
    private ArrayList<SubInfo> subInfos;
    /**
     * playUrl is the stream currently handed to the player. handleIntent, resolveUrl and
     * playCurrentMedia write it. Download parsing and the content_url of user-center records read
     * it. columnName is filled by the 3001 folder reply and stays null until then.
     */
    private String playUrl, ticketId, columnName;

    /**
     * Summary passed in the intent, or the selected channel after a live switch. Live titles,
     * share images, analytics categories and content_type all come from it, so it must be set
     * before contentDetail is used.
     */
    private Content content;
    /**
     * Full detail parsed from the 3000 reply. Series items, media files, channels and images are
     * read from it. Several methods return early while it is null.
     */
    private ContentDetail contentDetail;
    private PlaySeriesAnthologyFragment seriesAnthologyFragment;
    private PlayVarietyAnthologyFragment varietyAnthologyFragment;
    private PlayDownLoadFragment downloadFragment;
    private PlayLiveChangeFragment liveChangeFragment;
    /**
     * Playback mode. handleIntent recomputes it from the content type on every non-local intent,
     * so a "from" extra only matters when it selects the Load path.
     */
    private PlayFrom playFrom = PlayFrom.Move;
    /**
     * One-based episode key, compared as a string against SeriesItem.index and parsed as an
     * integer in playEpisode and refreshFragment. It keeps its old value when an intent carries no
     * "position" extra.
     */
    private String episodeIndex = "1";
    /**
     * Tab pages under the ViewPager, kept in step with tabTitles by index. The list is cleared on
     * each new non-local intent, and initDetailFragments rebuilds it only when it is empty.
     */
    private List<PlayDetailBaseFragment> detailFragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    /**
     * Id of the user-center history record for the current item. The 5006 add reply, the 5009
     * check and the 5007 list set it, and the 5010 update sends it back.
     */
    private String historyId = "";
    private boolean hasHistory = false;
    /**
     * True until a history lookup has run for this content. startPlayback looks up history first
     * while it is set. showHistoryDialog and the 5007 reply clear it, and openContent sets it
     * again.
     */
    private boolean historyPending = true;

    /**
     * Column code for the content. It comes from the "parent_code" extra and may be replaced by
     * the detail's refCode. Folder, subscription, URL signing and every user-center record use it.
     */
    private String parentCode = "";

    /**
     * True while a content-detail request is in flight, and exposed to the player as isBusy. The
     * Load path clears it at once because no detail is fetched there.
     */
    private boolean detailPending = true;
    /**
     * Set when the chosen item was already downloaded or has just been queued. startDownload then
     * only shows a toast instead of queueing it again.
     */
    private boolean downloaded = false;
    /**
     * True when the 6001 reply listed at least one product or an IntHolder event carried 1. It
     * feeds needsOrder, the preview state and updatePlayerUi.
     */
    private boolean subscribed = false;
    /**
     * Fixed link that getShareModel puts in every share, whatever the content.
     */
    private String shareUrl = "http://share.video.example/qh/index.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locks portrait first. The Load path switches to landscape later because local files play
        // full-screen.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_player);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ticketId = MobclickAgent.getTicketId(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        playerFragment = new VideoPlayerFragment();
        playerFragment.setController(this);
        // Adds the player with commitAllowingStateLoss so the transaction is not rejected if state
        // was already saved. The fragment only reports ready later, which is why intent handling
        // waits for the listener below.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_player, playerFragment).commitAllowingStateLoss();
        playerFragment.setPlayerListener(new PlayerReadyListener() {

            @Override
            public void onPlayerReady() {
                // The first intent is processed only once the player is ready, because
                // handleIntent calls setPlayUrl and pausePlayback on it. Later intents arrive
                // through onNewIntent and are handled at once.
                handleIntent(getIntent());
            }
        });

    }

    @Override
    protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        // Returning false means the base activity does nothing special for key presses on this
        // screen, so onKeyDown and onKeyUp below decide.
        return false;
    }

    @Override
    public int getId() {
        return 4;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events the views did not consume go to the player's gesture handling, and its
        // return value is reported as consumed or not.
        return playerFragment.onGestureEnd(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The player fragment gets the event first. The default activity handling runs only when
        // the fragment returns false.
        return playerFragment.onKeyDown(keyCode, event)
                || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return playerFragment.onKeyUp(keyCode, event)
                || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Replies are processed only when the base handler returns true. This method itself always
        // returns false after dispatching on msg.what.
        if (!super.handleMessage(msg))
            return false;
        switch (msg.what) {
            case 3000: // content detail query
                hideLoading();
                detailPending = false;
                // arg1 carries the result code. Only SUCCESS parses msg.obj. FAILURE and
                // NOTNEWWORK are just logged, so state reset at the top of a case stays reset.
                ResponseResult contentSource = ResponseResult.fromValue(msg.arg1);
                switch (contentSource) {
                    case SUCCESS:
                        try {
                            contentDetail = BeanConverter.fromXml(msg.obj.toString(),
                                            ContentDetailResponse.class).getContentDetail();

                            // A non-empty refCode other than "0" replaces the column from the
                            // intent, so the subscription, folder and history requests that follow
                            // use the detail's own parent column.
                            if (!TextUtils.isEmpty(contentDetail.refCode)&& !"0".equals(contentDetail.refCode))
                                parentCode = contentDetail.refCode;
                            if (!TextUtils.isEmpty(parentCode))
                                requestFolder(parentCode);

                            // A logged-out user gets the login dialog instead of playback and no
                            // subscription request. The Sentinel event handler at the end reruns
                            // the same three steps.
                            if (AppState.notLoggedIn)
                                playerFragment.showLoginDialog();
                            else {
                                requestSubscription(parentCode);
                                // Flow is marked unconfirmed before playback starts, so the 6001
                                // reply and updatePlayerUi decide again whether the user must
                                // confirm before playing.
                                playerFragment.setFlowConfirmed(false);
                                startPlayback();
                            }

                            hideLoading();
                            initDetailFragments();

                            // With no login, no 6001 reply will ever arrive, so the consume tab is
                            // filled right away with the current subscribed flag and subInfos,
                            // which may still be null.
                            if (AppState.notLoggedIn) {
                                for (PlayDetailBaseFragment f : detailFragments) {
                                    if (f instanceof PlayDetailConsumeFragment) {
                                        PlayDetailConsumeFragment consumeFragment = (PlayDetailConsumeFragment) f;
                                        consumeFragment.updateContent(contentDetail, subscribed, subInfos, parentCode);
                                        break;
                                    }
                                }
                            }

                            Logger.logInfo("VideoPlayerActivity", "获取内容详情成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logInfo("VideoPlayerActivity", "获取内容详情失败");
                        }
                        break;
                    case FAILURE:
                    case NOTNEWWORK:
                        Logger.logInfo("VideoPlayerActivity", "获取内容详情失败");
                        break;
                }
                break;
            case 3001: // parent folder query
                ResponseResult folderSource = ResponseResult.fromValue(msg.arg1);
                switch (folderSource) {
                    case SUCCESS:
                        try {
                            FoldersResponse folderResponse = BeanConverter.fromXml(msg.obj.toString(), FoldersResponse.class);
                            ArrayList<Folder> folders = folderResponse.getContents();
                            // Only the first folder's name becomes the column name. An empty list
                            // leaves columnName unchanged, possibly null, and that value is later
                            // sent as column_name.
                            if (!folders.isEmpty()) {
                                columnName = folders.get(0).name;
                            }
                            Logger.logInfo("VideoPlayerActivity", "父栏目查询成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logInfo("VideoPlayerActivity", "父栏目查询失败");
                        }
                        break;
                    case FAILURE:
                    case NOTNEWWORK:
                        Logger.logInfo("VideoPlayerActivity", "父栏目查询失败");
                        break;
                }
                break;
            case 5005: // check favorite
                // Favorite state is cleared before parsing, so any failed or malformed reply
                // leaves the item shown as not favorited. setVideoTitle stores the collection id
                // that the 5004 removal sends back later.
                playerFragment.setFavorited(false);
                playerFragment.setVideoTitle(null);
                playerFragment.setFavIcon(R.drawable.player_topp_btn_fav_n);
                ResponseResult collectedSource = ResponseResult.fromValue(msg.arg1);
                switch (collectedSource) {
                    case SUCCESS:
                        try {
                            UCCheakJsonObjResponse collectedResponse = BeanConverter
                                    .fromJson(msg.obj.toString(),
                                            UCCheakJsonObjResponse.class);
                            if (collectedResponse.isSuccess()
                                    && collectedResponse.result != null) {
                                playerFragment.setFavorited(true);
                                playerFragment.setVideoTitle(collectedResponse.result.collection_id);
                                playerFragment.setFavIcon(R.drawable.player_topp_btn_fav_p);
                                Logger.logInfo("VideoPlayerActivity", "判断收藏成功");
                            } else {
                                Logger.logInfo("VideoPlayerActivity", "判断收藏失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logInfo("VideoPlayerActivity", "判断收藏失败");
                        }
                        break;
                    case FAILURE:
                    case NOTNEWWORK:
                        Logger.logInfo("VideoPlayerActivity", "判断收藏失败");
                        break;
                }
                break;
            case 5002: // add favorite
                ResponseResult addCollectSource = ResponseResult.fromValue(msg.arg1);
                switch (addCollectSource) {
                    case SUCCESS:
                        try {
                            UCAddJsonObjResponse addCollectResponse = BeanConverter
                                    .fromJson(msg.obj.toString(),
                                            UCAddJsonObjResponse.class);
                            // On success the returned result becomes the id stored through
                            // setVideoTitle, so an immediate removal can reference the new record
                            // without another check.
                            if (addCollectResponse.isSuccess()) {
                                playerFragment.setFavorited(true);
                                playerFragment
                                        .setVideoTitle(addCollectResponse.result);
                                playerFragment
                                        .setFavIcon(R.drawable.player_topp_btn_fav_p);
                                Toast.makeText(getActivity(), "添加收藏成功",
                                        Toast.LENGTH_SHORT).show();
                                Logger.logInfo("VideoPlayerActivity", "添加收藏成功");
                            } else {
                                Toast.makeText(getActivity(), "添加收藏失败",
                                        Toast.LENGTH_SHORT).show();
                                Logger.logInfo("VideoPlayerActivity", "添加收藏失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logInfo("VideoPlayerActivity", "添加收藏失败");
                        }
                        break;
                    case FAILURE:
                    case NOTNEWWORK:
                        Logger.logInfo("VideoPlayerActivity", "添加收藏失败");
                        break;
                }

                break;
            case 5004: // remove favorite
                ResponseResult delCollectSource = ResponseResult.fromValue(msg.arg1);
                switch (delCollectSource) {
                    case SUCCESS:
                        try {
                            BaseUCJsonResponse delCollectResponse = BeanConverter
                                    .fromJson(msg.obj.toString(),
                                            BaseUCJsonResponse.class);
                            if (delCollectResponse.isSuccess()) {
                                playerFragment.setFavorited(false);
                                playerFragment.setVideoTitle(null);
                                playerFragment
                                        .setFavIcon(R.drawable.player_topp_btn_fav_n);
                                Toast.makeText(getActivity(), "取消收藏成功",
                                        Toast.LENGTH_SHORT).show();
                                Logger.logInfo("VideoPlayerActivity", "取消收藏成功");
                            } else {
                                Toast.makeText(getActivity(), "取消收藏失败",
                                        Toast.LENGTH_SHORT).show();
                                Logger.logInfo("VideoPlayerActivity", "取消收藏失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logInfo("VideoPlayerActivity", "取消收藏失败");
                        }
                        break;
                    case FAILURE:
                    case NOTNEWWORK:
                        Logger.logInfo("VideoPlayerActivity", "取消收藏失败");
                        break;
                }
                break;
            case 5007: // play history list
                // Both flags are reset before parsing. Any failure path falls through to the check
                // below, which plays from the start.
                hasHistory = false;
                historyPending = false;
                ResponseResult historyListSource = ResponseResult.fromValue(msg.arg1);
                switch (historyListSource) {
                    case SUCCESS:
                        try {
                            UCJsonObjListResponse historyListResponse = BeanConverter
                                    .fromJson(msg.obj.toString(),
                                            UCJsonObjListResponse.class);
                            if (historyListResponse.result != null) {
                                // latest watched episode of this content
                                PlayHistoryDO latestHistory = null;
                                // Among history entries whose parent_folder_code matches this
                                // content, the one with the highest episode wins. For example,
                                // entries for episodes 3, 7 and 5 leave episode 7 and its
                                // current_time as the resume point.
                                for (PlayHistoryDO history : AppUtils.toPlayHistoryList(historyListResponse.getUCJsonObjList())) {
                                    if (contentDetail.code.equals(history.parent_folder_code)) {
                                        if (latestHistory == null || history.episode > latestHistory.episode) {
                                            latestHistory = history;
                                        }
                                    }
                                }
                                if (latestHistory != null) {
                                    historyId = latestHistory.history_id;
                                    hasHistory = true;
                                    // Seconds are converted to milliseconds and cast to int, so a
                                    // current_time of 95 resumes at 95000 ms. episodeIndex also
                                    // switches to the saved episode before the dialog asks whether
                                    // to resume.
                                    playerFragment.setResumePosition((int) (latestHistory.current_time * 1000L));
                                    episodeIndex = String.valueOf(latestHistory.episode);
                                    showHistoryDialog();
                                }
                                Logger.logInfo("VideoPlayerActivity", "获取历史列表成功");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logInfo("VideoPlayerActivity", "获取历史列表失败");
                        }
                        break;
                    case FAILURE:
                    case NOTNEWWORK:
                        Logger.logInfo("VideoPlayerActivity", "获取历史列表失败");
                        break;
                }
                // With no matching history, playback starts from zero at the current episode.
                // Otherwise playCurrentMedia waits for the user's choice in the history dialog.
                if (!hasHistory) {
                    playerFragment.setResumePosition(0);
                    playCurrentMedia();
                }
                break;
            case 5009: // check play history
                // Single-item counterpart of the list lookup. The check is made by content id, and
                // content_progress gives the resume point, again converted from seconds to
                // milliseconds.
                hasHistory = false;
                ResponseResult historyCheckSource = ResponseResult.fromValue(msg.arg1);
                switch (historyCheckSource) {
                    case SUCCESS:
                        try {
                            UCCheakJsonObjResponse checkHistoryResponse = BeanConverter.fromJson(msg.obj.toString(), UCCheakJsonObjResponse.class);
                            if (checkHistoryResponse.isSuccess() && checkHistoryResponse.result != null) {
                                historyId = checkHistoryResponse.result.history_id;
                                hasHistory = true;
                                playerFragment.setResumePosition((int) (checkHistoryResponse.result.content_progress * 1000L));
                                showHistoryDialog();
                                Logger.logInfo("VideoPlayerActivity", "判断播放历史成功");
                            } else {
                                Logger.logInfo("VideoPlayerActivity", "判断播放历史失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logInfo("VideoPlayerActivity", "判断播放历史失败");
                        }
                        break;
                    case FAILURE:
                    case NOTNEWWORK:
                        Logger.logInfo("VideoPlayerActivity", "判断播放历史失败");
                        break;
                }
                if (!hasHistory) {
                    playerFragment.setResumePosition(0);
                    playCurrentMedia();
                }
                break;
            case 5006: // add play history
                ResponseResult addHistorySource = ResponseResult.fromValue(msg.arg1);
                switch (addHistorySource) {
                    case SUCCESS:
                        try {
                            UCAddJsonObjResponse addHistoryResponse = BeanConverter
                                    .fromJson(msg.obj.toString(),
                                            UCAddJsonObjResponse.class);
                            if (addHistoryResponse.isSuccess()) {
                                // Keeps the new record id so that later progress updates (5010)
                                // modify this record instead of adding another.
                                historyId = addHistoryResponse.result;
                                Logger.logInfo("VideoPlayerActivity", "添加播放记录成功");
                            } else {
                                Logger.logInfo("VideoPlayerActivity", "添加播放记录失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logInfo("VideoPlayerActivity", "添加播放记录失败");
                        }
                        break;
                    case FAILURE:
                    case NOTNEWWORK:
                        Logger.logInfo("VideoPlayerActivity", "添加播放记录失败");
                        break;
                }
                break;
            case 5010: // update play progress
                ResponseResult updateHistorySource = ResponseResult.fromValue(msg.arg1);
                switch (updateHistorySource) {
                    case SUCCESS:
                        try {
                            UCAddJsonObjResponse updateHistoryResponse = BeanConverter
                                    .fromJson(msg.obj.toString(),
                                            UCAddJsonObjResponse.class);
                            // Nothing depends on the update reply. A failure is only logged, and
                            // the next save sends the same historyId again.
                            if (updateHistoryResponse.isSuccess()) {
                                Logger.logInfo("VideoPlayerActivity", "更新进度成功");
                            } else {
                                Logger.logInfo("VideoPlayerActivity", "更新进度失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logInfo("VideoPlayerActivity", "更新进度失败");
                        }
                        break;
                    case FAILURE:
                    case NOTNEWWORK:
                        Logger.logInfo("VideoPlayerActivity", "更新进度失败");
                        break;
                }
                break;
            case 5014: // check download record
                // Unlike the other cases, arg1 is not checked here. Any non-empty body is parsed,
                // and an empty body starts no request at all.
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString()))
                    try {
                        UCCheakJsonObjResponse checkDownloadResponse = BeanConverter
                                .fromJson(msg.obj.toString(),
                                        UCCheakJsonObjResponse.class);
                        // An existing record stores its download_id through setContentId and
                        // triggers the 5013 modify, which consumes and clears that id. Otherwise,
                        // or when parsing fails, a new record is added with 5011.
                        if (checkDownloadResponse.isSuccess() && checkDownloadResponse.result != null) {
                            playerFragment.setContentId(checkDownloadResponse.result.download_id);
                            sendUserCenterRequest(5013);
                        } else {
                            sendUserCenterRequest(5011);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendUserCenterRequest(5011);
                    }
                break;
            case 6001: // subscription check
                ResponseResult authSource = ResponseResult.fromValue(msg.arg1);
                switch (authSource) {
                    case SUCCESS:
                        try {
                            subInfos = BeanConverter.fromJson(msg.obj.toString(), SubscriptionResponse.class).getSubInfoList();
                            // An empty product list means not subscribed. A null list throws,
                            // which is caught below, so subscribed keeps its previous value.
                            if (subInfos.isEmpty()) {
                                subscribed = false;
                            } else {
                                subscribed = true;
                            }
                            playerFragment.setPreviewed(subscribed);
                            // Only the first consume fragment is updated, and updatePlayerUi then
                            // reapplies the playback gate with the new subscription state.
                            for (PlayDetailBaseFragment f : detailFragments) {
                                if (f instanceof PlayDetailConsumeFragment) {
                                    PlayDetailConsumeFragment consumeFragment = (PlayDetailConsumeFragment) f;
                                    consumeFragment
                                            .updateContent(contentDetail,
                                                    subscribed, subInfos,
                                                    parentCode);
                                    break;
                                }
                            }
                            updatePlayerUi();
                            Logger.logInfo("VideoPlayerActivity", "订购鉴权成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logInfo("VideoPlayerActivity", "订购鉴权失败");
                        }
                        break;
                    case FAILURE:
                    case NOTNEWWORK:
                        Logger.logInfo("VideoPlayerActivity", "订购鉴权失败");
                        break;
                }
                break;
            case 9999: // resolved original download urls
                if (msg.obj != null) {
                    // The message object is expected to be a map. The "originalUrl" value must be
                    // a list, and non-string entries are skipped. A map with zero string URLs
                    // shows a toast instead of downloading.
                    Map<String, Object> hashMap = (Map<String, Object>) msg.obj;
                    if (hashMap.containsKey("originalUrl") && hashMap.containsKey("contentCode")) {
                        String contentCode = String.valueOf(hashMap.get("contentCode"));
                        List<Object> originalUrls = (List<Object>) hashMap.get("originalUrl");
                        List<String> originalUrlList = new ArrayList<>();
                        for (Object object : originalUrls) {
                            if (object instanceof String)
                                originalUrlList.add((String) object);
                        }
                        if (originalUrlList.size() > 0)
                            downloadMedia(originalUrlList, contentCode);
                        else ToastUtils.showToast("该视频无法下载");
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void showNetTip() {
        // Network tips are not shown separately. The whole subscription and Wi-Fi gate in
        // updatePlayerUi runs again.
        updatePlayerUi();
    }

    @Override
    public boolean isTrial() {
        return playFrom == PlayFrom.Load;
    }

    @Override
    public boolean isLive() {
        return playFrom == PlayFrom.Live;
    }

    @Override
    public boolean isBusy() {
        return detailPending;
    }

    @Override
    public boolean isFree() {
        return AppState.containsPurchasedFolder(contentDetail, parentCode);
    }

    @Override
    public boolean needsOrder() {
        // An order is needed when not subscribed, when no listed product counts as subscribed, or
        // always in Live mode, whatever the subscription.
        return !subscribed || !AppState.hasSubscribedProduct(subInfos) || playFrom == PlayFrom.Live;
    }

    @Override
    public boolean[] getVisibilities() {
        // Five flags built only from playFrom. For example, Series gives true, true, true, false,
        // true; Live gives false, false, true, false, false; Load gives all false.
        return new boolean[]{
                playFrom != PlayFrom.Load && playFrom != PlayFrom.Live,
                playFrom != PlayFrom.Load && playFrom != PlayFrom.Live,
                playFrom != PlayFrom.Load, playFrom == PlayFrom.Fashion,
                playFrom == PlayFrom.Series || playFrom == PlayFrom.Variety};
    }

    @Override
    public String resolveUrl(String originalUrl) {

        // Local files play their path as given, with no analytics and no signing.
        if (playFrom == PlayFrom.Load) {
            return originalUrl;
        }

        String title = contentDetail.name;
        SeriesItem selectedItem = null;

        // For multi-episode modes the selected episode supplies the item code and name reported
        // below. When no item matches episodeIndex, the whole content's code and name are used
        // instead.
        if (playFrom == PlayFrom.Series || playFrom == PlayFrom.Variety) {
            selectedItem = findSeriesItem(episodeIndex);
            title += "_" + episodeIndex;
        }

        MobclickAgent.onFolderContentClick(
                VideoPlayerActivity.this,
                parentCode,
                contentDetail.code,
                contentDetail.name,
                selectedItem == null ? contentDetail.code : selectedItem.code,
                selectedItem == null ? contentDetail.name : selectedItem.item_name,
                contentDetail.type, "");

        MobclickAgent.onContentPlay(VideoPlayerActivity.this, null, null, null,
                null, null, parentCode, contentDetail.code,
                contentDetail.name,
                selectedItem == null ? contentDetail.code : selectedItem.code,
                selectedItem == null ? contentDetail.name : selectedItem.item_name,
                contentDetail.type, ticketId, "", content.category, content.subCategory);

        String contentCode = contentDetail.code;
        String digitalCode = selectedItem != null ? selectedItem.code : "";
        // The signed URL is also stored in playUrl, so later history records and downloads use the
        // authenticated form.
        playUrl = AppUtils.buildAuthenticatedUrl(originalUrl, parentCode, ticketId,contentCode, digitalCode);
        return playUrl;
    }

    @Override
    public String getPlayTitle() {
        if (playFrom == PlayFrom.Live)
            return content.name;
        // For multi-episode modes, an episodeIndex with no matching item gives an empty title, not
        // the series name.
        if (playFrom == PlayFrom.Series || playFrom == PlayFrom.Variety) {
            SeriesItem selectedItem = findSeriesItem(episodeIndex);
            if (selectedItem != null)
                return selectedItem.item_name;
            return "";
        }
        return contentDetail.name;
    }

    @Override
    public ShareModel getShareModel() {
        ShareModel shareModel = new ShareModel();
        shareModel.setImageUrl(content.thumbnail);
        shareModel.setText(contentDetail.description);
        shareModel.setTitle(getPlayTitle());
        shareModel.setUrl(shareUrl);
        return shareModel;
    }

    @Override
    public boolean hasNext() {
        return playFrom == PlayFrom.Variety || playFrom == PlayFrom.Series;
    }

    @Override
    public void playNext() {
        // Steps to the item after the one whose index equals episodeIndex, by list position, not
        // by number. If no item matches, nothing happens, and the last item shows the last-episode
        // toast.
        if (contentDetail == null)
            return;
        ArrayList<SeriesItem> items = contentDetail.getSeriesItems();
        for (int i = 0; i < items.size(); i++) {
            SeriesItem item = items.get(i);
            if (episodeIndex.equals(item.index)) {
                if (i == items.size() - 1) {
                    ToastUtils.showToast("已经是最后一集了");
                    break;
                }
                // After switching, both anthology pickers and the series or variety detail tab are
                // told the new episode. The refresh calls do nothing for fragments that were never
                // created.
                playEpisode(items.get(i + 1).index);
                refreshFragment(PlaySeriesAnthologyFragment.class, false);
                refreshFragment(PlayVarietyAnthologyFragment.class, false);
                refreshFragment(PlayDetailSeriesFragtment.class, false);
                refreshFragment(PlayDetailVarietyFragment.class, false);
                break;
            }
        }
    }

    @Override
    public void switchChannel() {
        // Any picker already on screen is hidden first, so only one selection panel shows at a
        // time.
        detachFragments();
        // The channel picker is created once and reused. Later calls only point it at the current
        // content and column.
        if (liveChangeFragment == null) {
            liveChangeFragment = PlayLiveChangeFragment.newInstance(content, parentCode);
            liveChangeFragment.setOnChannelItemListener(new ChannelItemListener() {

                @Override
                public void onChannelItemClick(Content c, String channelCode) {
                    switchLiveChannel(c, channelCode);

                }
            });
        } else {
            liveChangeFragment.onContentItemSelected(content, false, parentCode);
        }
        playerFragment.showSelectFragment(liveChangeFragment);
    }

    @Override
    public void showEpisodes() {
        // Does nothing when the content has no episodes. Series mode uses the series picker and
        // every other mode the variety picker, each created once and then refreshed with
        // updateData.
        if (contentDetail.getSeriesItems().isEmpty())
            return;
        detachFragments();
        if (playFrom == PlayFrom.Series) {
            if (seriesAnthologyFragment == null) {
                seriesAnthologyFragment = PlaySeriesAnthologyFragment.newInstance(contentDetail, episodeIndex, false);
                seriesAnthologyFragment.setOnSeriseItemListener(new OnSeriesItemListener() {

                    @Override
                    public void onSeriesItemClick(String position) {
                        // The first detail tab is told the picked position before playback
                        // switches, so the tab highlights the same episode. A non-numeric position
                        // throws in Integer.valueOf.
                        if (detailFragments.size() > 0) {
                            detailFragments.get(0).onSeriesItemSelected(contentDetail, false,
                                    Integer.valueOf(position),parentCode);
                        }
                        playEpisode(position);
                    }
                });
            } else {
                seriesAnthologyFragment.updateData(contentDetail, episodeIndex, false);
            }
            playerFragment.showSelectFragment(seriesAnthologyFragment);
        } else {
            if (varietyAnthologyFragment == null) {
                varietyAnthologyFragment = PlayVarietyAnthologyFragment.newInstance(contentDetail, episodeIndex, false);
                varietyAnthologyFragment.setOnSeriseItemListener(new OnSeriesItemListener() {

                    @Override
                    public void onSeriesItemClick(String position) {
                        if (detailFragments.size() > 0) {
                            detailFragments.get(0).onSeriesItemSelected(contentDetail, false,
                                    Integer.valueOf(position),parentCode);
                        }
                        playEpisode(position);
                    }
                });
            } else {
                varietyAnthologyFragment.updateData(contentDetail, episodeIndex, false);
            }
            playerFragment.showSelectFragment(varietyAnthologyFragment);
        }
    }

    @Override
    public void saveHistory(boolean checkHistory) {
        if (contentDetail == null)
            return;
        // true adds a new history record (5006) and false updates the existing one (5010) using
        // historyId.
        if (checkHistory)
            sendUserCenterRequest(5006);
        else
            sendUserCenterRequest(5010);
    }

    @Override
    public void sendUserCenterRequest(int requestId) {
        // Live content and a missing detail produce no user-center traffic at all, including
        // favorites, history and download records.
        if (contentDetail == null || playFrom == PlayFrom.Live)
            return;
        SeriesItem selectedItem = null;
        if (playFrom == PlayFrom.Series || playFrom == PlayFrom.Variety) {
            selectedItem = findSeriesItem(episodeIndex);
        }
        Verification verification = AppUtils.buildVerification(AppState.openId);
        String verifyJson = new Gson().toJson(verification);
        UCJsonObj obj = new UCJsonObj();
        // For series and variety the record points at the selected episode and carries the whole
        // content as parent. Otherwise, and when no episode matches, content and parent are the
        // same code.
        obj.content_id = selectedItem == null ? contentDetail.code : selectedItem.code;
        obj.content_name = selectedItem == null ? contentDetail.name : selectedItem.item_name;
        obj.parent_content_id = contentDetail.code;
        obj.parent_content_name = contentDetail.name;
        obj.parent_column_id = parentCode;
        obj.column_id = parentCode;
        obj.column_name = columnName;
        String url = playUrl;
        // keep the url up to and including "?"
        obj.content_url = url != null && url.contains("?") ? url.substring(0, url.indexOf("?") + 1) : url;
        if (contentDetail.getImageFiles() != null) {
            // An image is picked from the detail by the three type arguments given. With no match,
            // icon stays unset.
            ImageFile image = AppUtils.pickImageFile(contentDetail.getImageFiles(), "3", "2", "1");
            if (image != null) {
                obj.icon = image.url;
            }
        }
            // content_sequence is set from episodeIndex in every mode, so single items are stored
            // with the default "1".
            if (!TextUtils.isEmpty(episodeIndex)) {
                obj.content_sequence = String.valueOf(episodeIndex);
            }
            obj.content_type = content.type;
            switch (requestId) {
                case 5002: // add favorite
                    // Favorites record duration and position in seconds from the player. The
                    // FlagState event is posted as soon as the request is sent, before the reply
                    // confirms it.
                    obj.content_length = playerFragment.getDurationSeconds();
                    obj.content_progress = playerFragment.getPositionSeconds();
                    postUserRequest("addCollection", verifyJson,
                            RequestBuilder.encodeUCJsonObjA(obj, verification.getTimestamp()), requestId);
                    EventBus.getDefault().post(new FlagState(true));
                    break;
                case 5004: // remove favorite
                    // Removal needs the collection id stored by the 5005 or 5002 reply. Without it
                    // no request is sent and no event is posted.
                    if (playerFragment.getVideoTitle() != null) {
                        postUserRequest("deleteCollection", verifyJson,
                                RequestSigner.sign(verification.getTimestamp(),
                                        "{ids:[" + playerFragment.getVideoTitle() + "]}"), requestId);
                        EventBus.getDefault().post(new FlagState(false));
                    }
                    break;
                case 5005: // check favorite
                    postUserRequest("identificationCollection", verifyJson,
                            RequestBuilder.requestContentById(new String[]{
                                    selectedItem == null ? contentDetail.code : selectedItem.code,
                                    contentDetail.code}, verification.getTimestamp()), requestId);
                    break;
                case 5006: // add play history
                    obj.content_length = playerFragment.getDurationSeconds();
                    obj.content_progress = playerFragment.getPositionSeconds();
                    Logger.logDebug("COMMAND_ADD_HISTORY:" + obj.content_length + "," + obj.content_progress);
                    postUserRequest("addHistory", verifyJson,
                            RequestBuilder.encodeUCJsonObjB(obj, verification.getTimestamp()), requestId);
                    break;
                case 5007: // play history list
                    // Only the first page of up to 100 history records is fetched, so the 5007
                    // reply can only find entries within those records.
                    postUserRequest("historyList", verifyJson,
                            RequestBuilder.requestPage(1, 100, verification.getTimestamp()), requestId);
                    break;
                case 5009: // check play history
                    postUserRequest("identificationHistory", verifyJson,
                            RequestBuilder.requestContentByIdAlt(new String[]{
                                    selectedItem == null ? contentDetail.code : selectedItem.code,
                                    contentDetail.code}, verification.getTimestamp()), requestId);
                    break;
                case 5010: // update play progress
                    // Updates the record saved under historyId. An empty historyId is sent as is.
                    // The BoolHolder event is posted when the request goes out.
                    obj.history_id = historyId;
                    obj.content_length = playerFragment.getDurationSeconds();
                    obj.content_progress = playerFragment.getPositionSeconds();
                    Logger.logDebug("COMMAND_MODIFY_HISTORY:" + obj.content_length + "," + obj.content_progress);
                    postUserRequest("modifyHistory", verifyJson,
                            RequestBuilder.encodeUCJsonObjC(obj, verification.getTimestamp()), requestId);
                    EventBus.getDefault().post(new BoolHolder(true));
                    break;
                case 5011: // add download record
                    obj.content_length = playerFragment.getDurationSeconds();
                    postUserRequest("addDownload", verifyJson,
                            RequestBuilder.encodeUCJsonObjD(obj, verification.getTimestamp()), requestId);
                    break;
                case 5013: // modify download record
                    // Runs only after a 5014 reply stored a download id. The id is cleared right
                    // after sending, so one check leads to at most one modify.
                    if (playerFragment.getContentId() != null) {
                        postUserRequest("modifyDownload", verifyJson,
                                RequestSigner.sign(verification.getTimestamp(),
                                        "{ids:[" + playerFragment.getContentId() + "]}"), requestId);
                        playerFragment.setContentId(null);
                    }
                    break;
                case 5014: // check download record
                    postUserRequest("identificationDownload", verifyJson,
                            RequestBuilder.requestContentById(new String[]{
                                    selectedItem == null ? contentDetail.code : selectedItem.code,
                                    contentDetail.code}, verification.getTimestamp()), requestId);
                    break;
                default:
                    break;
            }
    }

    @Override
    public void confirmFlow(boolean multiSelect) {
        // Nothing happens until a play URL exists, because downloads are parsed from playUrl.
        if (TextUtils.isEmpty(playUrl))
            return;
        // With multiSelect, a multi-episode content opens a separate page for result, carrying the
        // column, detail and current episode. Single-episode and non-episodic content start
        // downloading directly.
        if (multiSelect) {
            if (playFrom == PlayFrom.Series || playFrom == PlayFrom.Variety) {
                if (contentDetail.getSeriesItems().isEmpty())
                    return;
                if (contentDetail.getSeriesItems().size() > 1) {
                    Bundle data = new Bundle();
                    data.putString("folder_code", parentCode);
                    data.putString("folder_name", columnName);
                    data.putSerializable("contentDetail", contentDetail);
                    data.putString("curSeries", episodeIndex);
                    PanelManager.getInstance().openPageForResult(6, data);
                } else {
                    startDownload(getEpisodeCode(episodeIndex));
                }
            } else {
                startDownload(contentDetail.code);
            }
        } else {
            if (playFrom == PlayFrom.Series || playFrom == PlayFrom.Variety) {
                if (contentDetail.getSeriesItems().isEmpty())
                    return;
                // Without multiSelect, content with more than one episode shows the in-player
                // download picker, created once and refreshed afterwards.
                if (contentDetail.getSeriesItems().size() > 1) {
                    // 集数大于1时
                    detachFragments();
                    if (downloadFragment == null) {
                        downloadFragment = PlayDownLoadFragment.newInstance(contentDetail, episodeIndex, parentCode, columnName);
                    } else {
                        downloadFragment.setSeriesData(contentDetail.getSeriesItems(), episodeIndex, parentCode, columnName);
                    }
                    playerFragment.showSelectFragment(downloadFragment);
                } else {
                    // 集数等于1时
                    startDownload(getEpisodeCode(episodeIndex));
                }
            } else {
                startDownload(contentDetail.code);
            }
        }
    }

    @Override
    public void onProgramUpdate(ScheduleItem pItem) {
        // Forwards the current schedule item's name to the first live tab as its subtitle.
        if (detailFragments == null)
            return;
        for (PlayDetailBaseFragment f : detailFragments) {
            if (f instanceof PlayDetailLiveFragtment) {
                PlayDetailLiveFragtment liveFragtment = (PlayDetailLiveFragtment) f;
                liveFragtment.setSubtitle(pItem.name);
                break;
            }
        }
    }

    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The "from" extra only picks between the local path and the content path. The content
            // path below overwrites playFrom from the content type.
            if (bundle.containsKey("from"))
                playFrom = PlayFrom.valueOf(bundle.getInt("from"));
            Logger.logDebug("mFrom: " + playFrom);
            // The local playback path uses the "loadPath" extra as the URL directly. It fetches no
            // detail and clears detailPending, so the player does not wait for it.
            if (playFrom == PlayFrom.Load) {// 播放本地缓冲或下载
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                detailPending = false;
                playerFragment.setFlowConfirmed(true);
                playUrl = bundle.getString("loadPath");
                playerFragment.setPlayUrl(playUrl);
                playerFragment.pausePlayback();
            } else {
                if (bundle.containsKey("content"))
                    content = (Content) bundle.getSerializable("content");
                if (content == null)
                    return;
                // This type is handed to another page together with the content, and this activity
                // finishes without playing anything.
                if (content.type.equals("专题")) {
                    Bundle data = new Bundle();
                    data.putSerializable("content", content);
                    PanelManager.getInstance().openPage(19, data);
                    finish();
                    return;
                }
                // The adapter and tab list are dropped so that initDetailFragments builds fresh
                // tabs for the new content.
                viewPager.removeAllViewsInLayout();
                viewPager.setAdapter(null);
                detailFragments.clear();

                if (bundle.containsKey("parent_code")) {
                    parentCode = bundle.getString("parent_code");
                } else {
                    parentCode = "";
                }
                // Maps the content type, as text or one of the literal codes "5", "2", "4", "15"
                // or "6", to a mode. Anything unmatched plays as Move. Only Series and Variety
                // read the "position" extra, and an empty value falls back to "1".
                if (content.type.equals("风尚购物")) {
                    playFrom = PlayFrom.Fashion;
                } else if (content.type.equals("直播")
                        || content.type.equals("5")) {
                    playFrom = PlayFrom.Live;
                } else if (content.type.equals("电视剧")
                        || content.type.equals("2")) {
                    playFrom = PlayFrom.Series;
                    if (bundle.containsKey("position")) {
                        episodeIndex = bundle.getString("position");
                        if (TextUtils.isEmpty(episodeIndex)) {
                            episodeIndex = "1";
                        }
                    }
                } else if (content.type.equals("电视专栏档")
                        || content.type.equals("专题")
                        || content.type.equals("4") || content.type.equals("15")) {
                    playFrom = PlayFrom.Variety;
                    if (bundle.containsKey("position")) {
                        episodeIndex = bundle.getString("position");
                        if (TextUtils.isEmpty(episodeIndex)) {
                            episodeIndex = "1";
                        }
                    }
                } else if (content.type.equals("新闻/资讯")
                        || content.type.equals("6")) {
                    playFrom = PlayFrom.ShortVideo;
                } else {
                    playFrom = PlayFrom.Move;
                }

                // Offline, a locally downloaded copy of this content plays in Load mode. If there
                // is none, no request is made and the screen is left as it is.
                if (!NetworkUtil.isNetworkAvailable(MyApplication.instance)) {
                    playUrl = playerFragment.getLocalDownloadUrl(content.code);
                    if (!TextUtils.isEmpty(playUrl)) {
                        playFrom = PlayFrom.Load;
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        detailPending = false;
                        playerFragment.setFlowConfirmed(true);
                        playerFragment.setPlayUrl(playUrl);
                        playerFragment.pausePlayback();
                    }
                } else {
                    requestContentDetail(content.code, parentCode);
                }
            }
        }
    }

    private void startPlayback() {
        try {
            // Live plays the channel at once. Other modes first set the title, check the favorite
            // and compute the download state for the current item.
            if (playFrom == PlayFrom.Live) {
                playCurrentMedia();
            } else {
                setTitle(getPlayTitle());
                checkFavorite();
                String downloadCode;
                if (playFrom == PlayFrom.Series || playFrom == PlayFrom.Variety)
                    downloadCode = getEpisodeCode(episodeIndex);
                else
                    downloadCode = contentDetail.code;
                downloaded = playerFragment.checkDownloaded(downloadCode);

                // The first start of a content looks up history, and the reply then plays. Later
                // starts, such as episode switches, play immediately.
                if (historyPending) {
                    playByType();
                } else {
                    playCurrentMedia();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String pickMediaUrl(List<MediaFile> list) {
        MediaFile file = AppUtils.pickMediaFile(list);
        // Returns an empty string when no file is chosen or the chosen file has no URL, so the
        // player always receives a non-null value from here.
        return file != null && !TextUtils.isEmpty(file.url) ? file.url : "";
    }

    private void playCurrentMedia() {
        // Live always plays the first channel and does nothing when there are none. An unmatched
        // episode leaves playUrl unchanged but still hands it to the player. Each path that sets a
        // URL also adds a history record.
        if (playFrom == PlayFrom.Live) {
            List<Channel> channels = contentDetail.getChannels();
            if (channels == null || channels.isEmpty()) {
                return;
            }
            playUrl = channels.get(0).play_url;
            saveHistory(true);
        } else if (playFrom == PlayFrom.Series || playFrom == PlayFrom.Variety) {
            SeriesItem selectedItem = findSeriesItem(episodeIndex);
            if (selectedItem != null) {
                playUrl = pickMediaUrl(selectedItem.getMediaFiles());
                saveHistory(true);
            }
        } else {
            playUrl = pickMediaUrl(contentDetail.getMediaFiles());
            saveHistory(true);
        }
        playerFragment.setPlayUrl(playUrl);
        // The URL is loaded through pausePlayback. Whether it then plays is governed by the flow
        // confirmation that updatePlayerUi and the dialogs set.
        playerFragment.pausePlayback();
    }

    private void updatePlayerUi() {
        if (contentDetail == null)
            return;
        // A non-empty province name turns on the subscription gate. Without it, only the Wi-Fi
        // state decides whether playback must be confirmed.
        if (!"".equals(AppState.provinceName)) {
            playerFragment.hidePreview();
            if (subscribed) {
                // A subscribed user in Live mode, or one with no product counted as subscribed, is
                // gated on wifiConnected. When it is false, flow is confirmed and playback
                // proceeds. When it is true, the flow panel shows, playback pauses, and
                // confirmation is reset.
                if (playFrom == PlayFrom.Live || !AppState.hasSubscribedProduct(subInfos)) {
                    if (!wifiConnected) {
                        playerFragment.setFlowConfirmed(true);
                        if (!playerFragment.isVideoPlaying())
                            playerFragment.pausePlayback();
                    } else {
                        playerFragment.setFlowVisible(true);
                        if (playerFragment.isVideoPlaying())
                            playerFragment.pauseOrResume();
                        playerFragment.setFlowConfirmed(false);
                    }
                } else {
                    // A subscribed user with a counted product follows the same path as a
                    // non-subscriber. A five-second preview tip shows only when the content is in
                    // a purchased folder.
                    if (AppState.containsPurchasedFolder(contentDetail, parentCode)) {
                        playerFragment.showPreviewTip(5000L);
                    }
                    handleUnauthorized(true);
                }
            } else {
                if (AppState.containsPurchasedFolder(contentDetail, parentCode)) {
                    playerFragment.showPreviewTip(5000L);
                }
                handleUnauthorized(false);
            }
        } else {
            if (!wifiConnected) {
                if (playerFragment.isVideoPlaying())
                    playerFragment.pauseOrResume();
                playerFragment.setFlowVisible(true);
            } else {
                playerFragment.setFlowConfirmed(true);
            }
        }
    }

    /**
     * The parameter shadows the field and only picks the dialog message. In both branches playback
     * pauses and flow becomes unconfirmed. With wifiConnected false, a dialog lets the user
     * continue anyway.
     */
    private void handleUnauthorized(boolean subscribed) {
        if (wifiConnected) {
            playerFragment.setFlowVisible(true);
            if (playerFragment.isVideoPlaying())
                playerFragment.pauseOrResume();
            playerFragment.setFlowConfirmed(false);
        } else {
            if (playerFragment.isVideoPlaying())
                playerFragment.pauseOrResume();
            playerFragment.setFlowConfirmed(false);
            if (!subscribed) {
                showConfirmDialog(
                        getString(R.string.net_message_2),
                        "继续观看",
                        "取消");
            } else {
                showConfirmDialog(
                        getString(R.string.noorder_message_12),
                        "继续观看",
                        "取消");
            }
        }
    }

    private void initDetailFragments() {

        // Once tabs exist for this content, later detail replies only refresh each tab, once per
        // existing tab class.
        if (detailFragments.size() > 0) {
            for (PlayDetailBaseFragment f : detailFragments) {
                refreshFragment(f.getClass(), true);
            }
        } else {
            tabTitles.clear();

            // Each mode gets one intro tab, except Live, which gets a live tab and a schedule tab.
            // All share parentCode, normalized as the page name.
            if (playFrom == PlayFrom.Fashion) {
                PlayDetailBaseFragment detailFragment = PlayDetailFashionFragment.newInstance(contentDetail, true, parentCode);
                detailFragment.pageName = AppUtils.normalizeSevenDigitCode(parentCode);
                addDetailFragment(detailFragment);
            } else if (playFrom == PlayFrom.Series) {
                PlayDetailBaseFragment detailFragment = PlayDetailSeriesFragtment.newInstance(contentDetail, episodeIndex, true, parentCode);
                detailFragment.pageName = AppUtils.normalizeSevenDigitCode(parentCode);
                addDetailFragment(detailFragment);
            } else if (playFrom == PlayFrom.Live) {
                PlayDetailBaseFragment liveFragment = PlayDetailLiveFragtment.newInstance(content, true, parentCode);
                liveFragment.pageName = AppUtils.normalizeSevenDigitCode(parentCode);
                PlayDetailBaseFragment programFragment = PlayDetailProgrammeFragtment.newInstance(content, true);
                addLiveFragments(liveFragment, programFragment);
            } else if (playFrom == PlayFrom.Variety) {
                PlayDetailBaseFragment detailFragment = PlayDetailVarietyFragment.newInstance(contentDetail, episodeIndex, true, parentCode);
                detailFragment.pageName = AppUtils.normalizeSevenDigitCode(parentCode);
                addDetailFragment(detailFragment);
            } else if (playFrom == PlayFrom.ShortVideo) {
                PlayDetailBaseFragment detailFragment = PlayDetailShortVideoFragment.newInstance(contentDetail, true, parentCode);
                detailFragment.pageName = AppUtils.normalizeSevenDigitCode(parentCode);
                addDetailFragment(detailFragment);
            } else {
                PlayDetailBaseFragment detailFragment = PlayDetailMoveFragment.newInstance(contentDetail, true, parentCode);
                detailFragment.pageName = AppUtils.normalizeSevenDigitCode(parentCode);
                addDetailFragment(detailFragment);
            }
            // A consume tab is added last only when a province name is set. It is created
            // directly, without the series or content listeners the other tabs get.
            if (!"".equals(AppState.provinceName)) {
                tabTitles.add("资费");
                PlayDetailBaseFragment orderFragment = PlayDetailConsumeFragment.newInstance(contentDetail, parentCode);
                detailFragments.add(orderFragment);
            }
            // The offscreen limit equals the tab count, so every tab stays created and can be
            // updated while hidden.
            setupPager(new PlayerPagerAdapter(getSupportFragmentManager(), detailFragments), detailFragments.size());
            setupTabs();
        }
    }

    private void setupPager(PagerAdapter adapter, int limit) {
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(limit);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Page swipes and tab clicks both go through selectIndicator, which keeps the
                // indicator and the pager in step.
                playerFragment.selectIndicator(position, viewPager);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private void addDetailFragment(PlayDetailBaseFragment detailFragment) {
        tabTitles.add("简介");
        detailFragments.add(detailFragment);
        // Picks in the detail tab switch the episode here, and related-content picks open that
        // content in a new instance of this page.
        detailFragment.setOnSeriseItemListener(new OnSeriesItemListener() {

            @Override
            public void onSeriesItemClick(String position) {
                playEpisode(position);
            }
        });
        detailFragment.setOnContentItemListener(new ContentItemListener() {

            @Override
            public void onContentItemClick(Content c) {
                openContent(c);
            }
        });
    }

    private void addLiveFragments(PlayDetailBaseFragment liveFragment,
                                  PlayDetailBaseFragment programFragment) {
        tabTitles.add("正在直播");
        detailFragments.add(liveFragment);
        tabTitles.add("节目单");
        detailFragments.add(programFragment);
        // Channel picks in the live tab reload the detail for the chosen channel under the same
        // column.
        if (liveFragment != null) {
            liveFragment.setOnChannelItemListener(new ChannelItemListener() {

                @Override
                public void onChannelItemClick(Content c, String channelCode) {
                    switchLiveChannel(c, channelCode);
                }
            });
        }
    }

    private void setupTabs() {
        playerFragment.clearIndicator();
        for (int i = 0; i < tabTitles.size(); i++) {
            TextView tab = new TextView(this);
            // The view id doubles as the tab index, which the click listener below passes to
            // selectIndicator.
            tab.setId(i);
            tab.setText(tabTitles.get(i));
            tab.setGravity(Gravity.CENTER);
            // Sizes are read in pixels and set in pixels, so no second density scaling is applied.
            float size = getResources().getDimensionPixelSize(
                    R.dimen.VDP_15);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            tab.setTextColor(getResources().getColorStateList(
                    R.color.detail_textcolor_selector));
            tab.setBackgroundResource(R.drawable.detail_textbg_selector);
            // The last tab starts selected. For example, with tabs intro and fee, index 1, the fee
            // tab, opens first.
            tab.setSelected(i == tabTitles.size() - 1);
            tab.setLayoutParams(new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelOffset(R.dimen.VDP_80),
                    LinearLayout.LayoutParams.MATCH_PARENT));
            playerFragment.addIndicator(tab);
            tab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    playerFragment.selectIndicator(v.getId(), viewPager);
                }
            });
        }
        playerFragment.selectIndicator(tabTitles.size() - 1, viewPager);
    }

    private void refreshFragment(Class<?> fragmentClass, boolean detailUpdated) {
        // Dispatches on the exact class and updates only the first matching tab. Series and
        // variety detail tabs also receive episodeIndex parsed as an integer, and the live tab is
        // always refreshed with detailUpdated false.
        if (fragmentClass == PlaySeriesAnthologyFragment.class) {
            if (seriesAnthologyFragment != null)
                seriesAnthologyFragment.updateData(contentDetail, episodeIndex, detailUpdated);
        } else if (fragmentClass == PlayVarietyAnthologyFragment.class) {
            if (varietyAnthologyFragment != null)
                varietyAnthologyFragment.updateData(contentDetail, episodeIndex, detailUpdated);
        } else if (fragmentClass == PlayDetailSeriesFragtment.class
                || fragmentClass == PlayDetailVarietyFragment.class) {
            for (PlayDetailBaseFragment f : detailFragments) {
                if (f instanceof PlayDetailSeriesFragtment
                        || f instanceof PlayDetailVarietyFragment) {
                    f.onSeriesItemSelected(contentDetail, detailUpdated, Integer.valueOf(episodeIndex),parentCode);
                    break;
                }
            }
        }
        if (fragmentClass == PlayDetailLiveFragtment.class) {
            for (PlayDetailBaseFragment f : detailFragments) {
                if (f instanceof PlayDetailLiveFragtment) {
                    f.onContentItemSelected(content, false, parentCode);
                    break;
                }
            }
        }
        if (fragmentClass == PlayDetailProgrammeFragtment.class) {
            for (PlayDetailBaseFragment f : detailFragments) {
                if (f instanceof PlayDetailProgrammeFragtment) {
                    f.onContentItemSelected(content, detailUpdated, parentCode);
                    break;
                }
            }
        }
        if (fragmentClass == PlayDetailFashionFragment.class
                || fragmentClass == PlayDetailShortVideoFragment.class
                || fragmentClass == PlayDetailMoveFragment.class) {
            for (PlayDetailBaseFragment f : detailFragments) {
                if (f instanceof PlayDetailFashionFragment
                        || f instanceof PlayDetailShortVideoFragment
                        || f instanceof PlayDetailMoveFragment) {
                    f.onDetailUpdated(contentDetail, detailUpdated,parentCode);
                    break;
                }
            }
        }
    }

    private void detachFragments() {
        // Hides every selection panel, passing the fields even when some have never been created.
        playerFragment.hideSelectFragments(seriesAnthologyFragment,
                varietyAnthologyFragment, downloadFragment,
                liveChangeFragment);
    }

    /**
     * Serves the shared detailFragments list, with titles read from the activity's tabTitles, so
     * both lists must have matching indexes.
     */
    class PlayerPagerAdapter extends FragmentStatePagerAdapter {
        private List<PlayDetailBaseFragment> fragments;
        private FragmentManager fragmentManager;

        public PlayerPagerAdapter(FragmentManager fm,
                                  List<PlayDetailBaseFragment> fragments) {
            super(fm);
            this.fragmentManager = fm;
            this.fragments = fragments;
            this.notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting no stable position makes the pager recreate its pages whenever the data
            // set changes.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }

    /**
     * Compares numerically against the last item's index. For example, with items up to "20", "21"
     * shows the last-episode toast. Otherwise the current progress is saved under the old episode
     * before episodeIndex switches and playback restarts from zero.
     */
    private void playEpisode(String index) {
        if (contentDetail.getSeriesItems().isEmpty())
            return;
        int size = contentDetail.getSeriesItems().size();
        String end = contentDetail.getSeriesItems().get(size - 1).index;
        if (Integer.valueOf(index) > Integer.valueOf(end)) {
            ToastUtils.showToast("已经是最后一集了");
        } else {
            saveHistory(false);
            episodeIndex = index;
            playerFragment.setResumePosition(0);
            // A logged-out user sees the login dialog. episodeIndex has already changed, so the
            // next start plays the new episode.
            if (AppState.notLoggedIn) {
                playerFragment.showLoginDialog();
            } else {
                startPlayback();
            }
        }
    }

    private void openContent(Content c) {
        // Progress on the current item is saved, and the new content opens with history lookup
        // turned on again, from episode "1" and position zero, under the same column.
        historyPending = true;
        saveHistory(false);
        episodeIndex = "1";
        playerFragment.setResumePosition(0);
        Bundle data = new Bundle();
        data.putString("parent_code", parentCode);
        data.putString("position", "1");
        data.putSerializable("content", c);
        PanelManager.getInstance().openPage(4, data);
    }

    private void switchLiveChannel(Content c, String channelCode) {
        content = c;
        // The current stream stops before the new channel's detail is fetched. The 3000 reply then
        // restarts Live playback from its first channel.
        playerFragment.requestStop();
        requestContentDetail(content.code, parentCode);
    }

    /**
     * Exact string match on index. It returns null for a null or empty list and for no match, and
     * callers fall back to the whole content in that case.
     */
    private SeriesItem findSeriesItem(String index) {
        List<SeriesItem> seriesItems = contentDetail.getSeriesItems();
        if (seriesItems == null || seriesItems.isEmpty())
            return null;

        for (SeriesItem item : seriesItems) {
            if (item.index.equals(index))
                return item;
        }

        return null;
    }

    private String getEpisodeCode(String index) {
        SeriesItem item = findSeriesItem(index);
        return item != null ? item.code : "";
    }


    private void startDownload(String videoCode) {
        // An item that is already downloaded or queued only shows where to find it.
        if (downloaded) {
            ToastUtils.showToast("在“我的,离线下载”中查看下载");
            return;
        }
        ArrayList<String> taskURL = new ArrayList<>();
        // taskURL starts empty. A download record check (5014) is sent at the same time, and the
        // actual queueing runs in the 9999 branch when the URL map arrives.
        Download.parseStringFromUrl(playUrl, taskURL, handler, videoCode);
        sendUserCenterRequest(5014);
    }

    private void downloadMedia(List<String> originalUrls, String videoCode) {
        boolean canAddDownload = true;
        // Skips queueing when any existing download has the same id as this item's code.
        for (Download download : DownloadManager.downloadList) {
            if (download.getId().equals(videoCode)) {
                canAddDownload = false;
                break;
            }
        }
        if (canAddDownload){
            addDownloadTask(playUrl, videoCode, originalUrls);
        }
    }

    private void addDownloadTask(String videoName, String videoCode, List<String> taskURL) {
        String imageUrl = "";
        if (contentDetail.getImageFiles() != null) {
            ImageFile image = AppUtils.pickImageFile(contentDetail.getImageFiles(), "3", "2", "1");
            if (image != null) {
                imageUrl = image.url;
            }
        }
        // The status argument is 0 when getFirstWaiting returns null and 2 otherwise. The files go
        // to the download directory plus the item code, and playUrl is passed as the name.
        if (DownloadManager.getFirstWaiting() == null) {
            Download download = new Download(
                    DownloadManager.downloadDir + videoCode,
                    videoName, taskURL, contentDetail.code, videoCode, 0, "",
                    getPlayTitle(), imageUrl, "");

            DownloadManager.downloadList.add(download);
        } else {
            Download download = new Download(
                    DownloadManager.downloadDir + videoCode,
                    videoName, taskURL, contentDetail.code, videoCode, 2, "",
                    getPlayTitle(), imageUrl, "");

            DownloadManager.downloadList.add(download);
        }

        downloaded = true;
        playerFragment.setDownloadIcon(R.drawable.player_topp_btn_down_p);
        ToastUtils.showToast("在“我的,离线下载”中查看下载");
    }

    private void playByType() {
        if (contentDetail == null)
            return;
        // Live plays straight away. Series, column and topic types fetch the history list (5007)
        // so the latest episode can be found. Every other type checks history for this one item
        // (5009).
        if (contentDetail.type.equals("直播")) {
            playCurrentMedia();
        } else if (!contentDetail.type.equals("电视剧")
                && !contentDetail.type.equals("电视专栏档")
                && !contentDetail.type.equals("专题")) {
            sendUserCenterRequest(5009);
        } else {
            sendUserCenterRequest(5007);
        }
    }

    private void checkFavorite() {
        // Live content is never checked for favorites. Favorite and history requests also return
        // early in Live mode.
        if (contentDetail != null && !contentDetail.type.equals("直播")) {
            sendUserCenterRequest(5005);
        }
    }

    private void showHistoryDialog() {
        // Cleared before showing so later starts skip the lookup. The dialog cannot be dismissed
        // without choosing, so playback always starts from one of the two buttons.
        historyPending = false;
        ExtraDialog dialog = new ExtraDialog.Builder(getActivity(),
                R.layout.extra_dialog_two_btn)
                .setMessage(R.string.playHistory_message)
                .setPositiveButton(R.string.player_btn_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Resuming first points every tab at the episode restored from
                                // history, then plays at the stored resume position.
                                for (PlayDetailBaseFragment f : detailFragments) {
                                    refreshFragment(f.getClass(), false);
                                }
                                playCurrentMedia();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.player_btn_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining resets the position and returns to the first listed
                                // episode, or keeps episodeIndex when there are no episodes.
                                hasHistory = false;
                                playerFragment.setResumePosition(0);
                                if (contentDetail != null
                                        && contentDetail.getSeriesItems() != null
                                        && contentDetail.getSeriesItems().size() > 0)
                                    episodeIndex = contentDetail.getSeriesItems()
                                            .get(0).index;
                                playCurrentMedia();
                                dialog.dismiss();
                            }
                        }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void showConfirmDialog(String message, String title, String cancel) {
        ExtraDialog dialog = new ExtraDialog.Builder(getActivity(),
                R.layout.extra_dialog_two_btn)
                .setMessage(message)
                .setPositiveButton(title, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Continuing confirms the flow, then resumes a paused player or loads the
                        // stream. Cancelling only closes the dialog and leaves playback paused.
                        playerFragment.setFlowConfirmed(true);
                        if (playerFragment.isPaused())
                            playerFragment.playOrPause();
                        else
                            playerFragment.pausePlayback();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void postUserRequest(String cmd, String authToken, String paramsJson, int requestId) {

        // All user-center commands share one endpoint. The reply reaches handleMessage with what
        // equal to requestId, and the call is registered under that id.
        String body = RequestBuilder.buildCmdValueJson(cmd, authToken, paramsJson);
        RequestCall call = OkHttpHelper.getInstance().postXml(getActivity(), handler,
                "http://user.video.example/user_content/http/Server.do", body,requestId);
        putCall(requestId,call);
    }

    private void requestContentDetail(String contentCode, String parentCode) {
        // Marks detail as pending and shows loading until the 3000 reply. Both detail and folder
        // queries go to the same catalog endpoint with different bodies.
        detailPending = true;
        showLoading();
        String body = RequestBuilder.buildContentQuery(
                contentCode, "-1", parentCode,"-1");
        RequestCall call = OkHttpHelper.getInstance().postXml(getActivity(), handler,
                "http://catalog.video.example/video_catalog/catalog", body,3000);
        putCall(3000,call);
    }

    private void requestFolder(String parentCode) {
        String body = RequestBuilder.buildFolderQuery(parentCode);
        RequestCall call = OkHttpHelper.getInstance().postXml(getActivity(), handler,
                "http://catalog.video.example/video_catalog/catalog", body,3001);
        putCall(3001,call);
    }

    private void requestSubscription(String parentCode) {
        // Each subscription check gets a fresh sequence number. The reply arrives as 6001.
        String sequence = AppUtils.nextSequenceNumber();
        RequestCall call = RequestFactory.requestSubscription(getActivity(), handler, sequence,
                AppState.userPhone, AppState.platformType, parentCode, 6001);
        putCall(6001,call);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Sentinel msg) {
        requestSubscription(parentCode);
        playerFragment.setFlowConfirmed(false);
        startPlayback();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(IntHolder msg) {
        // A value of 1 marks the user subscribed and reapplies the gate, then loads the stream if
        // the player is idle and flow is confirmed. Any other value only clears the subscription
        // flags.
        if (msg.value == 1) {
            subscribed = true;
            playerFragment.setPreviewed(subscribed);
            updatePlayerUi();
            if (playerFragment.isIdle() && playerFragment.isFlowConfirmed())
                playerFragment.pausePlayback();
        } else {
            subscribed = false;
            playerFragment.setPreviewed(subscribed);
        }
    }

}
