package com.android.buriedpoint.api.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.buriedpoint.api.base.BaseApi;
import com.android.buriedpoint.api.util.Logger;
import com.android.buriedpoint.api.util.SessionManager;
import com.android.buriedpoint.api.track.task.AppPageLevelTask;
import com.android.buriedpoint.api.track.task.ContentChooseTask;
import com.android.buriedpoint.api.track.task.ContentPlayTask;
import com.android.buriedpoint.api.track.task.FolderClickTask;
import com.android.buriedpoint.api.track.task.PageEvent;
import com.android.buriedpoint.api.track.task.PageTrackTask;
import com.android.buriedpoint.api.track.task.UserOrderTask;
import com.android.buriedpoint.api.track.task.UserRegisteredTask;
import com.android.buriedpoint.api.track.task.UserSearchTask;
import com.android.buriedpoint.api.upload.UploadManager;

/**
 * 描述: 移动前端 - 上报数据接口
 */
public class BuriedPointApi extends BaseApi {

    public static final String TAG = "BP";
    /**
     * Created by onErrorImpl on its first call and reused on later calls.
     */
    protected static ExceptionHandler exceptionHandler;

    /**
     * Each call builds a new main-looper Handler and posts one delayed message. Every tracked
     * event therefore asks UploadManager to register its tasks once, on the main thread, about 200
     * ms later. The handler keeps the context reachable until that message runs.
     */
    protected static void doUpload(Context context) {
        // handleMessage does not read msg.what, so the code 100 only labels the message.
        Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 请求上传
                UploadManager.registerTasks(context);
            }
        };
        // 延时上传
        mHandler.sendEmptyMessageDelayed(100, 200);
    }

    /**
     * 获取票ID
     *
     * @param context
     * @return 票ID
     */
    protected static String getTicketIdImpl(Context context) {
        // A null context is only logged. An id is still returned, and context is used for nothing
        // else.
        if (context == null) {
            Logger.error("getTicketId", "播放事件：context数据为空");
        }
        // Each call asks for a new id, so a caller that wants the same ticket across events must
        // keep it.
        return SessionManager.generateUuid();
    }

    /**
     * 第一层手机端页面跳转数据（除播放所在层）
     *
     * @param context -- 上下文对象
     * @param detailNo - 票ID
     * @param pageName -- 页面名称：上一层名称，如启动画面、导航标识等
     * @param index -- 层次：1、2、3……（指第几层）
     * @param ws -- 点击位序
     * @param contentCode -- 内容编码：大部分场值的传VST编码
     * @param contentName -- 内容名称：与内容编码字段对应
     * @param contentUrl -- 内容标识
     */
    protected static void onAppPageLevelImpl(Context context, String detailNo,
                                          String pageName, int index, int ws, String contentCode,
                                          String contentName, String contentUrl) {
        // Every event method follows one pattern: queue the insert task on the pool, then schedule
        // an upload. Arguments pass through unchecked, and the task itself checks only context.
        pool.execute(new AppPageLevelTask(context, detailNo, pageName, index, ws,
                contentCode, contentName, contentUrl));
        doUpload(context);
    }

    /**
     * 内容选择事件统计
     *
     * @param context -- 上下文对象
     * @param pfolder -- 上一层文件夹编码
     * @param folder -- 文件夹编码
     * @param typeCode -- 选择内容类型编码: 1-书包列表；2-绘本子类型列表； 3-音频子类型列表； 4-应用列表； 5-视频主题列表
     * @param typeName -- 选择内容类型名称
     * @param chooseCode -- 选择内容编码：编码 如类型编码为子类型编码则此字段为内容编码
     * @param chooseName -- 选择内容名称：如果编码为内容则此字段为内容名称
     */
    protected static void onContentChooseImpl(Context context, String pfolder,
                                           String folder, String typeCode, String typeName, String chooseCode,
                                           String chooseName) {
        pool.execute(new ContentChooseTask(context, pfolder, folder, typeCode,
                typeName, chooseCode, chooseName));
        doUpload(context);
    }

    /**
     * 播放事件统计
     *
     * @param context
     * @param folderCode -- 文件夹编码
     * @param contentCode -- 内容编码【必填】
     * @param contentName -- 内容名称
     * @param contentTypeCode -- 内容类型编码
     * @param contentTypeName -- 内容类型名称
     * @param wordCount -- 字数
     * @param chapter -- 章节数
     * @param begin -- 播放进度
     * @param progressReading -- 阅读进度
     * @param originTypeCode -- 来源类型CODE
     * @param originTypeName -- 来源类型名称
     * @param originContentCode -- 来源编码【必填】
     * @param originContentName -- 来源名称
     * @param originPosition -- 来源位置
     * @param socialNetworking -- 社交网络
     */
    protected static void onContentPlayImpl(Context context,
                                            String folderCode, String contentCode, String contentName,
                                            String contentTypeCode, String contentTypeName, String wordCount,
                                            String chapter, String begin, String progressReading,
                                            String originTypeCode, String originTypeName,
                                            String originContentCode, String originContentName,
                                            String originPosition, String socialNetworking) {
        pool.execute(new ContentPlayTask(context, folderCode,
                contentCode, contentName, contentTypeCode, contentTypeName,
                wordCount, chapter, begin, progressReading, originTypeCode,
                originTypeName, originContentCode, originContentName,
                originPosition, socialNetworking));
        doUpload(context);
    }

    /**
     * The first call creates the handler, registers, then calls init. Later calls only register
     * another callback and skip init.
     */
    public static void onErrorImpl(Context context) {
        boolean init = false;
        if (exceptionHandler == null) {
            init = true;
        }
        if (init) {
            exceptionHandler = ExceptionHandler.getInstance();
        }
        // The callback ignores the message. A callback is registered on every call, not only the
        // first.
        exceptionHandler.register(context, new ExceptionHandler.Callback() {
            @Override
            public void onCought(String message) {
            }
        });
        if (init) {
            exceptionHandler.init();
        }
    }

    /**
     * 手机端 文件夹内容点击
     *
     * @param context -- 上下文对象
     * @param pFolderCode -- 上一层文件夹编码：当上一层为空时，传空值
     * @param folderCode -- 文件夹编码
     * @param folderName -- 文件夹名称
     * @param pContentCode -- 上一层内容编码：当上一层为空时，传空值
     * @param pContentName -- 上一层内容名称
     * @param contentCode -- 内容编码
     * @param contentName -- 内容名称
     * @param type_name -- 资源类型
     * @param self_med_person -- 自媒体人
     */
    protected static void onFolderContentClickImpl(Context context, String pFolderCode, String folderCode, String folderName, String pContentCode,
                                                   String pContentName, String contentCode, String contentName, String type_name, String self_med_person) {
        pool.execute(new FolderClickTask(context, pFolderCode, folderCode, folderName, pContentCode, pContentName, contentCode, contentName, type_name, self_med_person));
        doUpload(context);
    }

    /**
     * @param context
     * @param clz -- Fragment class
     */
    protected static void onFragmentResumeImpl(Context context, Class clz) {
        // Fragment events must use the constructor that takes the class, because PageTrackTask
        // reads its simple name.
        pool.execute(new PageTrackTask(PageEvent.onFragmentResume, context ,clz));
        doUpload(context);
    }

    protected static void onFragmentPauseImpl(Context context, Class clz) {
        pool.execute(new PageTrackTask(PageEvent.onFragmentPause, context ,clz));
        doUpload(context);
    }

    /**
     * Pause stores no row. It only records the page name and time that the next resume reads.
     */
    protected static void onPauseImpl(Context context) {
        pool.execute(new PageTrackTask(PageEvent.onPause, context));
        doUpload(context);
    }

    protected static void onResumeImpl(Context context) {
        pool.execute(new PageTrackTask(PageEvent.onResume, context));
        doUpload(context);
    }

    /**
     * @param context -- 上下文对象
     * 1        订单ID - 同一个人允许一个订单一个男生期刊对应多条内容
     * 2       订单类型 1位订购，0为未订购，2为消息订购
     * 3        来源ID  1:	手机端:书包, 2:	手机端:商城'同理详看字段说明，下同
     * 4        类别ID
     * 5       类别名称
     * 6       产品ID
     * 7       产品名称
     * 8        内容CODE值
     * 9      内容名
     * 10     退订时间
     */
    protected static void onUserOrderImpl(Context context, String orderId, int orderType, int sourceId, String typeId, String typeName, String productID, String productName, String contentCode, String contentName, long unsubscribetime) {
        // orderType and sourceId are stored as given. The codes listed above are not checked here.
        pool.execute(new UserOrderTask(context, orderId, orderType, sourceId, typeId, typeName, productID, productName, contentCode, contentName, unsubscribetime));
        doUpload(context);
    }

    /**
     * @param context -- 上下文对象
     * 1	特殊用户id	真实手机号
     * 2	用户id	真实用户id
     */
    protected static void onUserRegisteredImpl(Context context, String phone, String userId){
        // phone and userId are stored as given, with no null or format check.
        pool.execute(new UserRegisteredTask(context, phone, userId));
        doUpload(context);
    }

    /**
     * @param context -- 上下文对象
     * @param content -- 搜索内容
     */
    protected static void onUserSearchImpl(Context context, String content){
        pool.execute(new UserSearchTask(context, content));
        doUpload(context);
    }

    public static void reportErrorImpl(Context context, String message) {
    }

}
