/*
 * Describes one orderable product and lets it cross Android component boundaries as a Parcel.
 * writeToParcel writes the twelve fields in a fixed order, and CREATOR rebuilds an instance
 * through the empty constructor by reading them back in that same order. ProductListResponse keeps
 * only entries whose status is 2.
 */
package com.nornezo.sdk.models.product;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductInfo implements Parcelable {

    public String productId;   //	String	产品Id
    public String productName;   // 产品名称
    public String productDesc;   // 产品描述
    public String orderMethod;   // 订购方式
    public String unsubMethod;   // 退订方式
    public int productType;   // 产品类型：0:按次，1:包月
    public String productTypeName;   // 产品类型名字：JJ:按集，LS:连续剧，ZB:直播，LB:栏目，BY:回看点播，TX:图像，DX:短信，SJ:时间，DK:点卡，QB:全包，YS:预售，MP:按类型排片，CTL:编目内容，CTS:编目系列，CTP:编目单片，GC:归集组成，包月
    public String price;   // 订购价格
    public String remark;   // 产品备注
    /**
     * ProductListResponse.getProductList removes any entry whose value here is not 2.
     */
    public int status;   // 0：未生效，1：已失效，2：有效的
    public int unsubscribe;   // 是否可退订，0：不可退订，1：可退订
    public String noOrderTips;   // 未订购提示

    @Override
    public int describeContents() {
        // Zero flags: nothing in the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout, and createFromParcel reads the same sequence. A
        // field added, removed or moved here must change there at the same position, or every
        // later value shifts into the wrong field.
        dest.writeString(this.productId);
        dest.writeString(this.productName);
        dest.writeString(this.productDesc);
        dest.writeString(this.orderMethod);
        dest.writeString(this.unsubMethod);
        dest.writeInt(this.productType);
        dest.writeString(this.productTypeName);
        dest.writeString(this.price);
        dest.writeString(this.remark);
        dest.writeInt(this.status);
        dest.writeInt(this.unsubscribe);
        dest.writeString(this.noOrderTips);
    }

    /**
     * CREATOR needs this constructor and fills the fields one by one after construction.
     */
    public ProductInfo() {
    }

    @Override
    public String toString() {
        // Prints every field, with null strings appearing as "null".
        return "ProductInfo{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", orderMethod='" + orderMethod + '\'' +
                ", unsubMethod='" + unsubMethod + '\'' +
                ", productType=" + productType +
                ", productTypeName='" + productTypeName + '\'' +
                ", price='" + price + '\'' +
                ", remark='" + remark + '\'' +
                ", status=" + status +
                ", unsubscribe=" + unsubscribe +
                ", noOrderTips='" + noOrderTips + '\'' +
                '}';
    }

    public static final Parcelable.Creator<ProductInfo> CREATOR = new Parcelable.Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel source) {
            ProductInfo info = new ProductInfo();
            info.productId = source.readString();
            info.productName = source.readString();
            info.productDesc = source.readString();
            info.orderMethod = source.readString();
            info.unsubMethod = source.readString();
            info.productType = source.readInt();
            info.productTypeName = source.readString();
            info.price = source.readString();
            info.remark = source.readString();
            info.status = source.readInt();
            info.unsubscribe = source.readInt();
            info.noOrderTips = source.readString();
            return info;
        }

        @Override
        public ProductInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new ProductInfo[size];
        }
    };
}
