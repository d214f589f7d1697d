/*
 * Holds process-wide state as public static fields that any class reads and writes without
 * locking. It covers device and screen data, the version, login and VIP flags, user settings,
 * request counters, product and subscription lists, and a category catalogue built once in a
 * static block. MyApplication.onCreate fills in the device, version and screen fields. The static
 * helpers answer lookups against this state: finding a category, deciding whether content counts
 * as purchased or a product as subscribed, reading the order tip, and tracking the seven-day
 * window of the trial login through a stored first-login time.
 */
package com.velbeno.alpha.ningxia.sys;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.CategoryDO;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;
import com.nornezo.sdk.models.catalog.ContentDetail;
import com.nornezo.sdk.models.product.ProductInfo;
import com.nornezo.sdk.models.product.SubInfo;
import com.nornezo.sdk.util.Logger;
import com.nornezo.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AppState {

    public static boolean debugEnabled= false;

    public static String openId;

    public static int appVersionCode = 0;
    public static String appVersionName = "";

    public static boolean notLoggedIn = true;

    // 播放页试看提示
    public static boolean previewTipEnabled = true;

    public static String province = "anhui";

    public static boolean isVip = false;

    public static String regionCode = "anhui30022";

    public static int playerType;

    /**
     * The static block below fills this list in a fixed order, and findCategory scans it in that
     * same order.
     */
    public static List<CategoryDO> categories = new ArrayList<CategoryDO>();

    public static String deviceBrand;
    public static String userPhone;

    // Setting isSwitchOn_lixian: downloads may also run on mobile data
    public static boolean isOfflineSwitchOn = false;
    // Setting isSwitchOn_zidong: waiting downloads start when the app starts
    public static boolean isAutoSwitchOn = false;
    // Setting isSwitchOn_tongzhi: a finished download is announced
    public static boolean isNotifySwitchOn = false;
    // Setting isSwitchOn_tuisong: push messages
    public static boolean isPushSwitchOn = false;
    // Setting bookingTime: how long before a booked programme its reminder comes, in ms
    public static long bookingLeadTime = 0;

    public static String umengChannel = "";

    public static String channelId = "";

    public static String provinceName = "安徽";

    public static String platformType = "6";

    /**
     * Static fields initialise in the order they appear, and this one comes before the static
     * block. That is why each category's pcid is "1002437"; declared after the block, every
     * category's pcid would be null.
     */
    public static String pcid = "1002437";

    public static String operatorName = "蓝海";

    public static String partnerId = "100000";

    // Counter behind AppUtils' sequence numbers
    public static int sequenceNumber = 0;

    // Counter behind AppUtils' request numbers
    public static int requestNumber = 0;

    public static List<ProductInfo> products = new ArrayList<ProductInfo>();
    public static List<SubInfo> subscriptions = new ArrayList<SubInfo>();

    public static boolean isInitialized = true;

    // 已购的产品信息
    public static List<String> purchasedCodes = new ArrayList<String>();

    public static String imei = "";
    public static String deviceId = "";
    public static String imsi = "";
    public static String macAddress = "";

    public static int screenWidth = 0, screenHeight = 0;
    public static float density = 0, scaledDensity = 0;

    static {
        // Fifteen entries are added, each with a display name, a cid, a short type_name and an
        // icon resource.
        CategoryDO category;
        category = new CategoryDO();
        category.name = "直播";
        category.pcid = pcid;
        category.cid = "1002531";
        category.type_name = "zb";
        category.ico = R.drawable.category_zb;
        categories.add(category);

        category = new CategoryDO();
        category.name = "电视剧";
        category.pcid = pcid;
        category.cid = "1002438";
        category.type_name = "dsj";
        category.ico = R.drawable.category_dsj;
        categories.add(category);

        category = new CategoryDO();
        category.name = "电影";
        category.pcid = pcid;
        category.cid = "1002450";
        category.type_name = "dy";
        category.ico = R.drawable.category_dy;
        categories.add(category);

        category = new CategoryDO();
        category.name = "综艺";
        category.pcid = pcid;
        category.cid = "1002537";
        category.type_name = "zy";
        category.ico = R.drawable.category_zy;
        categories.add(category);

        category = new CategoryDO();
        category.name = "动漫";
        category.pcid = pcid;
        category.cid = "1002492";
        category.type_name = "dm";
        category.ico = R.drawable.category_se;
        categories.add(category);

        category = new CategoryDO();
        category.name = "宠物";
        category.pcid = pcid;
        category.cid = "1002705";
        category.type_name = "cw";
        category.ico = R.drawable.category_cw;
        categories.add(category);

        category = new CategoryDO();
        category.name = "纪录片";
        category.pcid = pcid;
        category.cid = "1002480";
        category.type_name = "jlp";
        category.ico = R.drawable.category_jlp;
        categories.add(category);

        category = new CategoryDO();
        category.name = "新闻";
        category.pcid = pcid;
        category.cid = "1002466";
        category.type_name = "xw";
        category.ico = R.drawable.category_xw;
        categories.add(category);

        category = new CategoryDO();
        category.name = "电竞";
        category.pcid = pcid;
        category.cid = "1002503";
        category.type_name = "yx";
        category.ico = R.drawable.category_yx;
        categories.add(category);

        category = new CategoryDO();
        category.name = "教育";
        category.pcid = pcid;
        category.cid = "1002511";
        category.type_name = "jy";
        category.ico = R.drawable.category_jy;
        categories.add(category);

        category = new CategoryDO();
        category.name = "娱乐";
        category.pcid = pcid;
        category.cid = "1002517";
        category.type_name = "yl";
        category.ico = R.drawable.category_yl;
        categories.add(category);

        category = new CategoryDO();
        category.name = "音乐";
        category.pcid = pcid;
        category.cid = "1002522";
        category.type_name = "yy";
        category.ico = R.drawable.category_yy;
        categories.add(category);

        category = new CategoryDO();
        category.name = "原创";
        category.pcid = pcid;
        category.cid = "1002551";
        category.type_name = "yc";
        category.ico = R.drawable.category_yc;
        categories.add(category);

        category = new CategoryDO();
        category.name = "体育";
        category.pcid = pcid;
        category.cid = "1002484";
        category.type_name = "ty";
        category.ico = R.drawable.category_ty;
        categories.add(category);

        category = new CategoryDO();
        category.name = "4K";
        category.pcid = pcid;
        category.cid = "1002557";
        category.type_name = "4k";
        category.ico = R.drawable.category_4k;
        categories.add(category);
    }

    /**
     * For each category in list order, the name is tested first, then cid, then typeName, and the
     * first category with any match wins. An earlier category that matches only by cid therefore
     * beats a later one that matches by name. It returns category.clone() rather than the shared
     * entry. It returns null when all three arguments are null, when nothing matches, or when
     * cloning throws.
     */
    public static CategoryDO findCategory(String name, String cid, String typeName) {
        try {
            for (CategoryDO category : categories) {
                if (name != null && name.equals(category.name))
                    return (CategoryDO)category.clone();
                if (cid != null && cid.equals(category.cid))
                    return (CategoryDO)category.clone();
                if (typeName != null && typeName.equals(category.type_name))
                    return (CategoryDO)category.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 检查是否已购
    public static boolean containsPurchasedFolder(@Nullable ContentDetail content, @Nullable String folders) {
        // 已购列表为空时视为已购
        if (purchasedCodes.isEmpty()) {
            return true;
        }

        // The folders argument is checked before content.folder_codes, and either one can grant
        // access. For example, folders "x,y" with purchasedCodes ["y"] returns true without
        // looking at content.
        if (!TextUtils.isEmpty(folders)) {
            String[] products = StringUtils.splitString(folders, ",");
            for (String product : products) {
                for (String code : purchasedCodes) {
                    if (code.equals(product)) {
                        return true;
                    }
                }
            }
        }
        if (content != null && !TextUtils.isEmpty(content.folder_codes)) {
            String[] folderss = StringUtils.splitString(content.folder_codes, ",");
            for (String product : folderss) {
                for (String code : purchasedCodes) {
                    if (code.equals(product)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    // 检查是否订购了产品
    public static boolean hasSubscribedProduct(List<SubInfo> subscriptions) {
        // The parameter hides the static subscriptions field, so only the list passed in is
        // checked. A null or empty list gives false.
        if (subscriptions == null || subscriptions.size() == 0) {
            return false;
        }

        for (SubInfo subInfo : subscriptions) {
            // The method returns true as soon as any single subscription's productId is one of the
            // four ids accepted by isExcludedProduct.
            if (isExcludedProduct(subInfo.productId)) {
                return true;
            }
        }

        return false;
    }

    // 要排除的几种订购产品
    public static boolean isExcludedProduct(String productId) {
        // Each comparison calls equals on the constant, so a null productId simply gives false
        // instead of throwing.
        return "8030100304".equals(productId)
                || "8030100305".equals(productId)
                || "8030000300".equals(productId)
                || "8030100202".equals(productId);
    }

    public static String getOrderTips() {
        // This reads the static list, not a parameter. It returns "" when there are no
        // subscriptions, and otherwise the first entry's orderTips, which may itself be null.
        return (subscriptions == null || subscriptions.isEmpty() ? "" : subscriptions.get(0).orderTips);
    }

    public static long getFirstLoginTime() {
        // The value is stored as a string by saveFirstLoginTime. It reads as 0 when the preference
        // returns null, as -1 when the text does not parse, and otherwise as milliseconds since
        // the epoch.
        String strTime = PlayerPreferences.getInstance().getString("apply_first_login_time");
        long time = 0;
        if (strTime != null) {
            try {
                time = Long.parseLong(strTime);
            } catch (Exception e) {
                time = -1;
                Logger.logError(e.getLocalizedMessage());
            }
        }
        return time;
    }

    public static boolean saveFirstLoginTime() {
        // The current time in milliseconds is written as a decimal string so that
        // getFirstLoginTime can parse it back with Long.parseLong.
        return PlayerPreferences.getInstance().putValue("apply_first_login_time", String.valueOf(System.currentTimeMillis()));
    }

    public static boolean isTrialAccount(String phone, String pwd) {
        // Only this exact phone and password pair can be a trial account; every other pair returns
        // false.
        if ("13900000000".equals(phone) && "TRIAL_PASSWORD".equals(pwd)) {
            long firstLoginTime = getFirstLoginTime();
            if (firstLoginTime < 0) {
                return false;
            }
            // A time of 0 means no first login has been recorded yet, so the trial is still open.
            // Otherwise the window is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an
            // int. A login three days ago gives 259,200,000, which is below that, so the result is
            // true.
            return firstLoginTime == 0 ? true : (System.currentTimeMillis() - firstLoginTime < 7 * 24 * 60 * 60 * 1000) ;
        }
        return false;
    }
}
