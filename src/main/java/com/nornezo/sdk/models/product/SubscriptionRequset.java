package com.nornezo.sdk.models.product;

/**
 * Description: 订购请求参数
 */
public class SubscriptionRequset {

    /**
     * Several folder codes go in one string, comma-separated, e.g. "A,B".
     */
    public String folderCode = "";    //	否	String	索引容器id,根据索引容器id订购产品,多个用逗号','隔开
    public String networkId = "";   //	是	String	网络Id
    public String province = "";   //	是	String	省份代码
    public String streamingNo = "";   //	是	String	业务流水号
    public String sign = "";   //	是	String	签名

    public SubscriptionRequset(){}

    /**
     * Positional String arguments; a null replaces the "" default.
     */
    public SubscriptionRequset(String folderCode, String networkId, String province, String streamingNo, String sign) {
        this.folderCode = folderCode;
        this.networkId = networkId;
        this.province = province;
        this.streamingNo = streamingNo;
        this.sign = sign;
    }
}
