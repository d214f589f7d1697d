/*
 * Supplies fixed SDK defaults through static getters, plus one mutable interval. A change made
 * with setInterval is seen by every later getInterval call in the process.
 */
package shared.local.data;

/**
 * SDK默认配置常量
 */
public class SdkDefaults {

    /**
     * 设备平台类型
     *
     * @return 1
     */
    public static int getFlag() {
        return 1;
    }

    /**
     * 应用的平台类型
     *
     * @return app
     */
    public static String getAppType() {
        return "app";
    }

    /**
     * 数据存储Key前缀
     *
     * @return 12345678
     */
    public static String getKeyPrefix() {
        return "12345678";
    }

    /**
     * hash前后缀
     */
    public static String getHashSalt() {
        return "HASH_SALT_PLACEHOLDER";
    }

    /**
     * 上报接口失败重试次数
     *
     * @return 5
     */
    public static int getRetryCount() {
        return 5;
    }

    /**
     * 每次上报的最大数量
     *
     * @return 10
     */
    public static int getMaxSize() {
        return 10;
    }

    /**
     * 处理数据时间间隔
     */
    private static int interval = 30;

    /**
     * 设置处理数据时间间隔
     *
     * @param interval 时间间隔
     */
    public static void setInterval(int interval) {
        // There is no range check, so zero or negative values are stored as given.
        SdkDefaults.interval = interval;
    }


    /**
     * 处理数据时间间隔
     *
     * @return interval
     */
    public static int getInterval() {
        return interval;
    }
}
