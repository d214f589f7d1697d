package android.taobao.windvane.cache;

import java.util.regex.Pattern;

/**
 * 缓存规则bean对象
 */
public class CacheRule {

    // 正则表达式
    public Pattern urlPattern;

    // 规则类型
    public int type;

    // 过期时间
    public int maxAge;

    // 路径
    public String path;

    // 后缀名
    public String suffix;
}
