/*
 * Static helpers that validate input, choose preferred image and media renditions, turn
 * user-center records into display objects with a day label, convert live programs and topic items
 * into catalog types, and build request ids and signed URLs. Several methods read or advance
 * static fields in AppState and read MyApplication.instance, so that instance must exist before
 * they run. generateRequestId and the two counter methods change AppState on every call, so
 * repeated calls yield new values. buildAuthenticatedUrl builds the same parameters twice through
 * the private buildQueryParams, once to send and once to hash.
 */
package com.velbeno.alpha.ningxia.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.velbeno.alpha.ningxia.model.CollectDO;
import com.velbeno.alpha.ningxia.model.LiveProgramDO;
import com.velbeno.alpha.ningxia.model.PlayHistoryDO;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.sys.MyApplication;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.catalog.ImageFile;
import com.nornezo.sdk.models.catalog.MediaFile;
import com.nornezo.sdk.models.catalog.ScheduleItem;
import com.nornezo.sdk.models.catalog.TopicItem;
import com.nornezo.sdk.models.userCenter.UCJsonObj;
import com.nornezo.sdk.models.userCenter.Verification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Accepts exactly a 1 followed by ten digits; matches() must cover the whole string, so a
     * twelve-digit string or one with a leading + fails. Null and empty return false before the
     * pattern is compiled.
     */
    public static boolean isMobileNumber(String number) {
        if (number == null || number.equals(""))
            return false;

        Pattern patter = Pattern.compile("1[0-9]{10}");
        return patter.matcher(number).matches();
    }

    /**
     * True only if a process whose name equals the package name exactly has foreground importance;
     * app processes under a suffixed name do not count, and a null process list gives false.
     */
    public static boolean isAppInForeground() {
        // Get the Activity Manager
        ActivityManager manager = (ActivityManager) MyApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = MyApplication.instance.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : list) {
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Images are indexed by type, so with duplicate types the later list entry wins; the first of
     * the three requested types present is returned, or null if none is. The list must not be
     * null.
     */
    public static ImageFile pickImageFile(List<ImageFile> imageFiles, String first, String second, String third) {
        Map<String, ImageFile> imageMap = new HashMap<String, ImageFile>();
        ImageFile resultImage = null;
        for (int i = 0; i < imageFiles.size(); i++) {
            imageMap.put(imageFiles.get(i).type, imageFiles.get(i));
        }

        if (imageMap.containsKey(first)) {
            resultImage = imageMap.get(first);
        } else if (imageMap.containsKey(second)) {
            resultImage = imageMap.get(second);
        } else if (imageMap.containsKey(third)) {
            resultImage = imageMap.get(third);
        }

        return resultImage;
    }

    /**
     * Same lookup with the fixed preference H.265, IOS, IPHONE, TS; a null or empty list, or one
     * with none of these types, gives null.
     */
    public static MediaFile pickMediaFile(List<MediaFile> mediaFiles) {
        MediaFile mediaFile = null;
        if (mediaFiles != null && !mediaFiles.isEmpty()) {
            Map<String, MediaFile> mediaFileMap = new HashMap<String, MediaFile>();
            for (int i = 0, n = mediaFiles.size(); i < n; i++) {
                mediaFileMap.put(mediaFiles.get(i).type, mediaFiles.get(i));
            }
            if (mediaFileMap.containsKey("H.265")) {
                mediaFile = mediaFileMap.get("H.265");
            } else if (mediaFileMap.containsKey("IOS")) {
                mediaFile = mediaFileMap.get("IOS");
            } else if (mediaFileMap.containsKey("IPHONE")) {
                mediaFile = mediaFileMap.get("IPHONE");
            } else if (mediaFileMap.containsKey("TS")) {
                mediaFile = mediaFileMap.get("TS");
            }
        }
        return mediaFile;
    }

    /**
     * Keeps input order and drops live entries. createtime is treated in the same unit as
     * System.currentTimeMillis, since both pass through TimeUtils.formatDate before daysBetween
     * compares them.
     */
    public static List<PlayHistoryDO> toPlayHistoryList(List<UCJsonObj> playHistory) {
        // Formatted once before the loop so every record is measured against the same day.
        String today = TimeUtils.formatDate(System.currentTimeMillis());
        List<PlayHistoryDO> histories = new ArrayList<PlayHistoryDO>();
        for (int i = 0; i < playHistory.size(); i++) {
            UCJsonObj history = playHistory.get(i);
            if ("直播".equals(history.content_type)) { // 直播历史记录不显示
                continue;
            }
            PlayHistoryDO bean = new PlayHistoryDO();
            bean.history_id = history.history_id;
            bean.parent_folder_code = history.parent_content_id;
            bean.cid = history.content_id;
            bean.name = history.content_name;
            bean.pic = history.icon;
            bean.folder_code = history.column_id;
            if (!TextUtils.isEmpty(history.content_sequence)) {
                // A non-numeric sequence throws NumberFormatException and aborts the whole list;
                // an empty or null one leaves episode untouched.
                bean.episode = Integer.valueOf(history.content_sequence); // 集号
            }
            bean.current_time = history.content_progress;
            bean.duration = history.content_length;
            bean.time = Long.valueOf(history.createtime);
            bean.type = history.content_type;
            // date_time holds the formatted date only long enough for daysBetween; the branch
            // below replaces it with a label.
            bean.date_time = TimeUtils.formatDate(Long.valueOf(history.createtime));
            int dayDiff = TimeUtils.daysBetween(bean.date_time, today);
            // A difference of 0 is today, any other value below 7 (negatives included) is within a
            // week, and 7 or more is earlier; a difference of 3 gives 一周内.
            if (dayDiff == 0) {
                bean.date_time = "今天";
            } else if (dayDiff < 7) {
                bean.date_time = "一周内";
            } else {
                bean.date_time = "更早";
            }
            histories.add(bean);
        }

        return histories;
    }

    /**
     * Same conversion as toPlayHistoryList for favourites, except nothing is filtered and the
     * record id goes to collection_id; a non-numeric content_sequence or createtime likewise
     * throws.
     */
    public static List<CollectDO> toCollectList(List<UCJsonObj> collects) {
        String today = TimeUtils.formatDate(System.currentTimeMillis());
        List<CollectDO> collectedList = new ArrayList<CollectDO>();
        for (int i = 0; i < collects.size(); i++) {
            UCJsonObj collect = collects.get(i);
            CollectDO collectBean = new CollectDO();
            collectBean.collection_id = collect.collection_id;
            collectBean.parent_folder_code = collect.parent_content_id;
            collectBean.cid = collect.content_id;
            collectBean.name = collect.content_name;
            collectBean.pic = collect.icon;
            collectBean.folder_code = collect.column_id;
            if (!TextUtils.isEmpty(collect.content_sequence)) {
                collectBean.episode = Integer.valueOf(collect.content_sequence); // 集号
            }
            //收藏的时间
            collectBean.date_time = TimeUtils.formatDate(Long.valueOf(collect.createtime));
            int dayDiff = TimeUtils.daysBetween(collectBean.date_time, today);
            if (dayDiff == 0) {
                collectBean.date_time = "今天";
            } else if (dayDiff < 7) {
                collectBean.date_time = "一周内";
            } else {
                collectBean.date_time = "更早";
            }

            // createtime is parsed again for the raw value, because date_time now holds a label
            // rather than the date.
            collectBean.time = Long.valueOf(collect.createtime);
            collectBean.type = collect.content_type;
            collectBean.current_time = collect.content_progress;
            collectBean.duration = collect.content_length;

            collectedList.add(collectBean);
        }
        return collectedList;
    }

    /**
     * Concatenates characters 4 to 7 of begin_date with the first four of begin_time and parses
     * the eight digits, so the leading four date characters do not affect ordering; e.g. "0405"
     * and "0930" give 4050930. Shorter or non-digit strings throw.
     */
    public static int scheduleItemSortKey(ScheduleItem item) {
        return Integer.parseInt(item.begin_date.substring(4, 8) + item.begin_time.substring(0, 4));
    }

    /**
     * Same key from the LiveProgramDO strings, so liveProgramToScheduleItem output sorts the same
     * as its source.
     */
    public static int liveProgramSortKey(LiveProgramDO program) {
        return Integer.parseInt(program.beginDateString.substring(4, 8) + program.beginTimeString.substring(0, 4));
    }

    /**
     * content.name takes the station name, not the schedule name; unlisted Content fields keep
     * their defaults.
     */
    public static Content liveProgramToContent(LiveProgramDO programDO) {
        Content content = new Content();
        content.code = programDO.code;
        content.name = programDO.nameTVStation;
        content.type = programDO.type;
        content.url = programDO.url;
        content.tags = programDO.tags;
        content.folder_code = programDO.folderID;
        return content;
    }

    /**
     * begin_date and begin_time keep the program's strings unchanged, and the name comes from
     * nameSchedule.
     */
    public static ScheduleItem liveProgramToScheduleItem(LiveProgramDO program) {
        ScheduleItem schedule = new ScheduleItem();
        schedule.begin_date = program.beginDateString;
        schedule.begin_time = program.beginTimeString;
        schedule.descrition = program.description;
        schedule.duration = program.duration;
        schedule.name = program.nameSchedule;
        return schedule;
    }

    /**
     * Field-by-field copy; the source fields folder_codes and creat_time feed folder_code and
     * create_time.
     */
    public static Content topicItemToContent(TopicItem item) {
        Content content = new Content();
        content.code = item.code;
        content.type = item.type;
        content.folder_code = item.folder_codes;
        content.actors = item.actors;
        content.create_time = item.creat_time;
        content.description = item.description;
        content.director = item.director;
        content.imageFiles = item.imageFiles;
        content.items = item.items;
        content.name = item.name;
        content.original_country = item.original_country;
        content.produced_year = item.produced_year;
        content.sort_index = item.sort_index;
        content.tags = item.tags;
        content.update_items = item.update_items;
        content.url = item.url;
        content.viewpoints = item.viewpoints;
        return content;
    }

    /**
     * Only a code of exactly seven characters other than 9999999 is returned; null, empty, 9999999
     * or any other length give an empty string.
     */
    public static String normalizeSevenDigitCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        if ("9999999".equals(code)) {
            return "";
        }
        return code.length() == 7 ? code : "";
    }

    /**
     * 把直播节目和当前时间做比较,节目结束了返回-1,还没开始返回1,正在播放返回0
     */
    public static int getProgramTimeStatus(LiveProgramDO program) {
        int status = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String startTime = program.beginTimeString;
        String startHour = startTime.substring(0, 2);
        String startMinute = startTime.substring(2, 4);
        // Start and now are both seconds since midnight at minute precision; only the time of day
        // is compared, and beginTimeString must begin with four HHmm digits.
        int startTimeInSecond = (Integer.valueOf(startHour) * 60 + Integer.valueOf(startMinute)) * 60;
        // duration is parsed as seconds. Example: start 2030 is 73800, plus 1800 ends at 75600;
        // now 21:05 is 75900, giving -1, while exactly 75600 still gives 0.
        int duration = Integer.valueOf(program.duration);
        int timeInSecond = (hour * 60 + minute) * 60;
        if (timeInSecond >= startTimeInSecond) {// 正在播放
            if (startTimeInSecond + duration < timeInSecond) {// 已播放
                status = -1;
            }
        } else {
            status = 1; // 准备播放
        }
        return status;
    }

    /**
     * Reads a string from the application's manifest meta-data; null arguments, an unknown
     * package, or a missing bundle or key return null. Bundle.getString also returns null when the
     * manifest value was parsed as a number or boolean.
     */
    public static String readMetaData(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        String value = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle data;
            if (info != null) {
                data = info.metaData;
            } else {
                data = null;
            }
            if (data != null) {
                value = data.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }

        return value;
    }

    /**
     * Exact, case-sensitive match of a distribution channel id to its display name; null or any
     * unlisted id returns an empty string.
     */
    public static String getChannelName(String channel) {
        String name = "";
        if ("wasu".equals(channel)) {
            name = "下载服务器";
        } else if ("jkxiaomi".equals(channel)) {
            name = "小米";
        } else if ("wandoujia".equals(channel)) {
            name = "豌豆荚";
        } else if ("jk360open".equals(channel)) {
            name = "360";
        } else if ("baiduapp".equals(channel)) {
            name = "百度";
        } else if ("yingyongbao".equals(channel)) {
            name = "应用宝";
        } else if ("jifeng".equals(channel)) {
            name = "机锋";
        } else if ("googleplay".equals(channel)) {
            name = "谷歌";
        } else if ("mumayi".equals(channel)) {
            name = "木蚂蚁";
        } else if ("eoe".equals(channel)) {
            name = "eoe";
        } else if ("liqucn".equals(channel)) {
            name = "历趣";
        } else if ("jinli".equals(channel)) {
            name = "金立";
        } else if ("liantong".equals(channel)) {
            name = "联通";
        } else if ("lenovomm".equals(channel)) {
            name = "乐商店";
        } else if ("huawei".equals(channel)) {
            name = "华为";
        } else if ("appchina".equals(channel)) {
            name = "AppChina应用汇";
        } else if ("nduoa".equals(channel)) {
            name = "N多市场";
        } else if ("taobao".equals(channel)) {
            name = "淘宝";
        } else if ("aliyun".equals(channel)) {
            name = "阿里云";
        } else if ("kupai".equals(channel)) {
            name = "酷派";
        } else if ("anzhi".equals(channel)) {
            name = "安智";
        } else if ("oppo".equals(channel)) {
            name = "oppo";
        } else if ("meizu".equals(channel)) {
            name = "魅族";
        } else if ("sougousz".equals(channel)) {
            name = "搜狗";
        } else if ("maopao".equals(channel)) {
            name = "冒泡社区";
        } else if ("samsung".equals(channel)) {
            name = "三星";
        } else if ("yidongmm".equals(channel)) {
            name = "移动";
        } else if ("ppzs".equals(channel)) {
            name = "PP助手";
        } else if ("qingning".equals(channel)) {
            name = "青柠";
        } else if ("tysc".equals(channel)) {
            name = "电信";
        } else if ("zhushou91".equals(channel)) {
            name = "91助手";
        } else if ("g3".equals(channel)) {
            name = "G3";
        }

        return name;
    }

    /**
     * The no-argument setTimestamp and setHashcode compute their values inside Verification;
     * setHashcode runs last, after every other field is set.
     */
    public static Verification buildVerification(String openId) {
        Verification verification = new Verification();
        verification.setApp_key("YOUR_APP_KEY");
        verification.setApp_secret("YOUR_APP_SECRET");
        verification.setTimestamp();
        verification.setOpenId(openId);
        verification.setSrouce(2);
        verification.setUser_id(0);
        verification.setHashcode();
        return verification;
    }

    public static String generateRequestId() {
        long timestamp = System.currentTimeMillis();
        // hh is the 12-hour clock hour (01-12), so the ten-character stamp carries no AM/PM
        // marker.
        SimpleDateFormat sdf = new SimpleDateFormat("MMddhhmmss");
        String s = sdf.format(new Date(timestamp));
        //用Integer临时变量将原始的partnerId值进行递增,重新赋值
        AppState.partnerId = String.valueOf(Integer.valueOf(AppState.partnerId) + 1);
        // Needs at least six characters; e.g. 1000123 becomes 1000124 and contributes 00012.
        StringBuffer sb = new StringBuffer().append(s).append(AppState.partnerId.substring(1, 6));
        sb.append(AppState.deviceId);
        return sb.toString();
    }

    /**
     * The counter lives in AppState.sequenceNumber and runs 1..1000001 before wrapping: at 1000000 it
     * returns 1000001, and the next call resets it and returns 1.
     */
    public static String nextSequenceNumber() {
        if (AppState.sequenceNumber > 1000000) {
            AppState.sequenceNumber = 0;
        }
        AppState.sequenceNumber = AppState.sequenceNumber + 1;
        return String.valueOf(AppState.sequenceNumber);
    }

    /**
     * Same wrap rule as nextSequenceNumber, but this one advances AppState.requestNumber.
     */
    public static String nextRequestNumber() {
        if (AppState.requestNumber > 1000000) {
            AppState.requestNumber = 0;
        }
        AppState.requestNumber = AppState.requestNumber + 1;
        return String.valueOf(AppState.requestNumber);
    }

    /**
     * Both strings share one second-resolution timestamp so the hashed copy matches the sent one;
     * the sent query uses & separators, the hashed copy #, and its MD5 hex becomes AuthInfo.
     */
    public static String buildAuthenticatedUrl(String url, String cid, String ticket, String id, String subid) {
        long t = System.currentTimeMillis() / 1000;
        String params1 = buildQueryParams("&", cid, ticket, id, subid, t);
        String params2 = buildQueryParams("#", cid, ticket, id, subid, t);
        String AuthInfo = com.nornezo.sdk.util.StringUtils.md5Hex(params2);
        String prefix = url;
        try {
            // Anything after the first ? is dropped, so a/b?x=1 becomes a/b?; a url without ? gets
            // one added.
            if (url.contains("?")) {
                prefix = url.substring(0, url.indexOf("?") + 1);
            } else {
                prefix = url + "?";
            }
        } catch (Exception e) {
        }
        StringBuffer sb = new StringBuffer();
        sb.append(prefix).append(params1).append("&AuthInfo=").append(AuthInfo);
        return sb.toString();
    }

    /**
     * Device and user authentication - URL construction to ensure that device and user information is in the correct position of the url
     */
    public static String buildQueryParams(String sign, String appId, String appKey, String id, String subid) {
        // Takes its own timestamp; callers needing two strings with one timestamp use the private
        // overload, as buildAuthenticatedUrl does.
        return buildQueryParams(sign, appId, appKey, id, subid, System.currentTimeMillis() / 1000);
    }

    /**
     * Fixed field order with sign before all but the first: f=1, t, channel_id (appId), app_id
     * (package name), ticket (appKey), username, content_id, subcontent_id, refer, v. Values are
     * appended unencoded, and a null appears as the text null.
     */
    private static String buildQueryParams(String sign, String appId, String appKey, String id, String subid, long t) {
        StringBuffer sb = new StringBuffer();
        sb.append("f=").append("1").append(sign + "t=")
                .append(t).append(sign + "channel_id=").append(appId)
                .append(sign + "app_id=").append(MyApplication.instance.getPackageName()).append(sign + "ticket=")
                .append(appKey).append(sign + "username=").append(AppState.userPhone)
                .append(sign + "content_id=").append(id).append(sign + "subcontent_id=").append(subid)
                .append(sign + "refer=").append(AppState.regionCode).append(sign + "v=")
                .append(AppState.appVersionName);
        return sb.toString();
    }
}
