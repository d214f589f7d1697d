/*
 * Describes one subscription record of a network user and can travel as an Android Parcel.
 * writeToParcel emits the eighteen fields in a fixed order that differs from ProductInfo's,
 * writing status before remark. CREATOR reads them back in that exact order through the empty
 * constructor. SubscriptionResponse keeps only records whose status is 2.
 */
package com.nornezo.sdk.models.product;

import android.os.Parcel;
import android.os.Parcelable;

public class SubInfo implements Parcelable {
    public String productId; //是	String	订购的产品Id
    public String networkId; //是	String	网络Id
    public String subscribeTime; //	否	String	订购时间
    public String effectiveTime; //	否	String	生效时间
    public String expireTime; //	是	String	失效时间
    public String suspendTime; //是	String	停用时间
    public String resumeTime; //	否	String	恢复启用时间
    public String productName; //	否	String	产品名字
    public String productDesc; //	否	String	产品描述
    public String orderMethod; //	否	String	订购方式
    public String unsubMethod; //	是	String	退订方式
    public int productType; //	是	Integet	产品类型
    public String productTypeName; //	是	String	产品名字
    public String price; //	是	String	产品价格
    /**
     * Only the value 2 survives SubscriptionResponse.getSubInfoList, and every other listed state,
     * or any unlisted one, is removed there.
     */
    public int status; //	否	Integer	状态,0:未生效,1:已失效,2:有效的,4:已停用,5:已挂起,6:已取消
    public String remark; //	否	String	备注信息
    public int unsubscribe; //	是	Integer	是否可退订,0:不可订购,1:可订购
    public String orderTips; //	否	String	可订购提示

    /**
     * CREATOR relies on this no-argument constructor and then assigns each field from the parcel.
     */
    public SubInfo() {
    }

    @Override
    public String toString() {
        // Lists all eighteen fields in declaration order, with null strings printed as "null".
        return "SubInfo{" +
                "productId='" + productId + '\'' +
                ", networkId='" + networkId + '\'' +
                ", subscribeTime='" + subscribeTime + '\'' +
                ", effectiveTime='" + effectiveTime + '\'' +
                ", expireTime='" + expireTime + '\'' +
                ", suspendTime='" + suspendTime + '\'' +
                ", resumeTime='" + resumeTime + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", orderMethod='" + orderMethod + '\'' +
                ", unsubMethod='" + unsubMethod + '\'' +
                ", productType=" + productType +
                ", productTypeName='" + productTypeName + '\'' +
                ", price='" + price + '\'' +
                ", status=" + status +
                ", remark='" + remark + '\'' +
                ", unsubscribe=" + unsubscribe +
                ", orderTips='" + orderTips + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence below is the parcel layout. Strings and ints carry no field tags, so
        // reading them back depends only on position.
        dest.writeString(this.productId);
        dest.writeString(this.networkId);
        dest.writeString(this.subscribeTime);
        dest.writeString(this.effectiveTime);
        dest.writeString(this.expireTime);
        dest.writeString(this.suspendTime);
        dest.writeString(this.resumeTime);
        dest.writeString(this.productName);
        dest.writeString(this.productDesc);
        dest.writeString(this.orderMethod);
        dest.writeString(this.unsubMethod);
        dest.writeInt(this.productType);
        dest.writeString(this.productTypeName);
        dest.writeString(this.price);
        // status goes before remark here, unlike ProductInfo, which writes remark before status.
        // The reader mirrors this class's order, not that one.
        dest.writeInt(this.status);
        dest.writeString(this.remark);
        dest.writeInt(this.unsubscribe);
        dest.writeString(this.orderTips);
    }

    public static final Parcelable.Creator<SubInfo> CREATOR = new Parcelable.Creator<SubInfo>() {
        @Override
        public SubInfo createFromParcel(Parcel source) {
            // Each read must match the write at the same position. Swapping two string reads would
            // silently exchange their values, while reading a string where an int was written
            // misaligns every later read.
            SubInfo info = new SubInfo();
            info.productId = source.readString();
            info.networkId = source.readString();
            info.subscribeTime = source.readString();
            info.effectiveTime = source.readString();
            info.expireTime = source.readString();
            info.suspendTime = source.readString();
            info.resumeTime = source.readString();
            info.productName = source.readString();
            info.productDesc = source.readString();
            info.orderMethod = source.readString();
            info.unsubMethod = source.readString();
            info.productType = source.readInt();
            info.productTypeName = source.readString();
            info.price = source.readString();
            info.status = source.readInt();
            info.remark = source.readString();
            info.unsubscribe = source.readInt();
            info.orderTips = source.readString();
            return info;
        }

        @Override
        public SubInfo[] newArray(int size) {
            // Returns an array of nulls sized for the framework to fill.
            return new SubInfo[size];
        }
    };
}
