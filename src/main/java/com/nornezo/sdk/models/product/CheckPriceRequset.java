package com.nornezo.sdk.models.product;

/**
 * Description: 计费请求参数
 */
public class CheckPriceRequset {

    /**
     * Every field defaults to "" rather than null.
     */
    public String beginTime = "";// 否	String	点播开始时间	用户点播时间，格式为：yyyyMMddhhmmss
    public String contentCode = "";// 否	String	节目集ID	点播节目集Code
    public String contentName = "";// 否	String	节目集名称	点播节目集名称
    public String extend = "";// 否	String	透传字段	利用该字段，可扩展不同的属性，计费系统和上报订购情况时一致
    public String folderCode = "";// 否	String	索引容器ID
    public String folderName = "";// 否	String	索引容器名字
    public String networkId = "";// 是	String	用户标识	用户唯一标识，当前登录的网络ID
    public int operationType = 0;// 是	int	操作类型	0：点播分账；1：直播分账；2：订购分账；3：精彩时段分账
    public String productId = "";// 否	String	产品ID	点播时定向分账的产品ID
    public String productName = "";// 否	String	产品名字	点播时定向分账的产品名字
    public String sequenceNumber = "";// 否	String	流水号	点播的流水号在计费系统中是唯一的，不可重复
    public String siteCode = "";// 否	String	运营商ID	点播运营商ID
    public String siteName = "";// 否	String	运营商名字	点播运营商名字
    public String subContentCode = "";// 否	String	节目ID	点播节目Code必填
    public String subContentName = "";// 否	String	节目名字	点播节目名称
    public String subItemCode = "";// 否	String	分集ID	点播分集Code
    public String subItemName = "";// 否	String	分集名字	点播分集名字
    public String sureCode = "";// 否	String	确认码
    public String waterNum = "";// 否	String	宽带账号	用户宽带账号
    public String sign = "";// 是  签名

    /**
     * Leaves every string "" and operationType 0, the on-demand type in its field comment.
     */
    public CheckPriceRequset() {}

    /**
     * Arguments are positional and mostly String, so a swapped pair compiles silently. A null
     * argument replaces the "" default.
     */
    public CheckPriceRequset(String beginTime, String contentCode, String contentName, String extend, String folderCode, String folderName, String networkId, int operationType, String productId, String productName, String sequenceNumber, String siteCode, String siteName, String subContentCode, String subContentName, String subItemCode, String subItemName, String sureCode, String waterNum, String sign) {
        this.beginTime = beginTime;
        this.contentCode = contentCode;
        this.contentName = contentName;
        this.extend = extend;
        this.folderCode = folderCode;
        this.folderName = folderName;
        this.networkId = networkId;
        this.operationType = operationType;
        this.productId = productId;
        this.productName = productName;
        this.sequenceNumber = sequenceNumber;
        this.siteCode = siteCode;
        this.siteName = siteName;
        this.subContentCode = subContentCode;
        this.subContentName = subContentName;
        this.subItemCode = subItemCode;
        this.subItemName = subItemName;
        this.sureCode = sureCode;
        this.waterNum = waterNum;
        this.sign = sign;
    }
}
