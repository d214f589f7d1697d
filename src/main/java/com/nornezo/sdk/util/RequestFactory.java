/*
 * Builds signed POST requests to a fixed service host and hands each one to OkHttpHelper, passing
 * along the Handler and requestCode and returning its RequestCall. Signed requests join their
 * fields as key=value pairs in alphabetical key order, separated by '&'. They then take the
 * lowercase hex MD5 of that text, Base64-encode the hex string and store the result in the request
 * bean beside the fields, which Gson turns into the JSON body. The networkId is Base64-encoded
 * before it is signed and sent. requestRegionName is the exception: it posts a hand-built body
 * with no signature.
 */
package com.nornezo.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.HttpContentType;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.product.CheckPriceRequset;
import com.nornezo.sdk.models.product.SubscriptionRequset;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestFactory {

	// 验证是否能订购接口
    public static RequestCall requestCheckPrice(Context context, Handler handler,
    		String sequenceNumber, String networkId, String siteCode,
    		String siteName, int operationType, String productId,
    		String productName, String sureCode, String waterNum,
    		String folderCode, String folderName, String contentCode, String contentName,  
    		String subContentCode, String subContentName, String subItemCode,
    		String subItemName, String extend, int requestCode) {
    	// networkId must not be null here, or getBytes throws before any request is built. NO_WRAP
    	// keeps the encoding on one line, so it sits inside the signed string and the JSON
    	// unchanged.
    	String encodeNetworkId = Base64.encodeToString(networkId.getBytes(), Base64.NO_WRAP);
        // The same beginTime value is both signed and put into the bean, so the server can rebuild
        // the signed string from the body alone.
        String beginTime = getTimestamp();
        
        //开始进行md5加密
		StringBuffer tempBufferMd5 = new StringBuffer();
        //字典排序后拼
        tempBufferMd5.append("beginTime=" + beginTime + "&");

        // Null and empty values are all signed as a bare "key=", so contentCode null gives
        // "contentCode=&". The bean still receives the raw value.
        if(TextUtils.isEmpty(contentCode)) {
        	tempBufferMd5.append("contentCode=" + "&");
        } else {
        	tempBufferMd5.append("contentCode=" + contentCode + "&");
        }
        if(TextUtils.isEmpty(contentName)) {
        	tempBufferMd5.append("contentName=" + "&");
        } else {
        	tempBufferMd5.append("contentName=" + contentName + "&");
        }
        if(TextUtils.isEmpty(extend)) {
        	tempBufferMd5.append("extend=" + "&");
        } else {
        	tempBufferMd5.append("extend=" + extend + "&");
        }
        if(TextUtils.isEmpty(folderCode)) {
        	tempBufferMd5.append("folderCode=" + "&");
        } else {
        	tempBufferMd5.append("folderCode=" + folderCode + "&");
        }
        if(TextUtils.isEmpty(folderName)) {
        	tempBufferMd5.append("folderName=" + "&");
        } else {
        	tempBufferMd5.append("folderName=" + folderName + "&");
        }
        if(TextUtils.isEmpty(encodeNetworkId)) {
        	tempBufferMd5.append("networkId=" + "&");
        } else {
        	tempBufferMd5.append("networkId=" + encodeNetworkId + "&");
        }
        // operationType is an int and is always appended as its decimal digits, so 1 gives
        // "operationType=1&".
        tempBufferMd5.append("operationType=" + operationType + "&");
        if(TextUtils.isEmpty(productId)) {
        	tempBufferMd5.append("productId=" + "&");
        } else {
        	tempBufferMd5.append("productId=" + productId + "&");
        }
        if(TextUtils.isEmpty(productName)) {
        	tempBufferMd5.append("productName=" + "&");
        } else {
        	tempBufferMd5.append("productName=" + productName + "&");
        }
        if(TextUtils.isEmpty(sequenceNumber)) {
        	tempBufferMd5.append("sequenceNumber=" + "&");
        } else {
        	tempBufferMd5.append("sequenceNumber=" + sequenceNumber + "&");
        }
        if(TextUtils.isEmpty(siteCode)) {
        	tempBufferMd5.append("siteCode=" + "&");
        } else {
        	tempBufferMd5.append("siteCode=" + siteCode + "&");
        }
        if(TextUtils.isEmpty(siteName)) {
        	tempBufferMd5.append("siteName=" + "&");
        } else {
        	tempBufferMd5.append("siteName=" + siteName + "&");
        }
        if(TextUtils.isEmpty(subContentCode)) {
        	tempBufferMd5.append("subContentCode=" + "&");
        } else {
        	tempBufferMd5.append("subContentCode=" + subContentCode + "&");
        }
        if(TextUtils.isEmpty(subContentName)) {
        	tempBufferMd5.append("subContentName=" + "&");
        } else {
        	tempBufferMd5.append("subContentName=" + subContentName + "&");
        }
        if(TextUtils.isEmpty(subItemCode)) {
        	tempBufferMd5.append("subItemCode=" + "&");
        } else {
        	tempBufferMd5.append("subItemCode=" + subItemCode + "&");
        }
        if(TextUtils.isEmpty(subItemName)) {
        	tempBufferMd5.append("subItemName=" + "&");
        } else {
        	tempBufferMd5.append("subItemName=" + subItemName + "&");
        }
        if(TextUtils.isEmpty(sureCode)) {
        	tempBufferMd5.append("sureCode=" + "&");
        } else {
        	tempBufferMd5.append("sureCode=" + sureCode + "&");
        }
        // The last pair carries no trailing '&', so the signed text ends with "waterNum=" or
        // "waterNum=<value>".
        if(TextUtils.isEmpty(waterNum)) {
        	tempBufferMd5.append("waterNum=");
        } else {
        	tempBufferMd5.append("waterNum=" + waterNum);
        }
        
        String source = tempBufferMd5.toString();
        String md5Str = StringUtils.md5Hex(source);
        // This is Base64 of the 32-character hex text, not of the 16 raw digest bytes, so the
        // signature is always 44 characters.
        String sourceBase64 = Base64.encodeToString(md5Str.getBytes(), Base64.NO_WRAP);
		//加密结束

        CheckPriceRequset bean = new CheckPriceRequset(beginTime, contentCode, contentName,
        		extend, folderCode, folderName, encodeNetworkId,operationType,
        		productId, productName, sequenceNumber, siteCode, siteName, subContentCode,
        		subContentName, subItemCode, subItemName, sureCode, waterNum, sourceBase64);
        String paramJson = null;

        try {
            // If serialization throws, the exception is only printed, and paramJson stays null
            // when it is passed to postAsync.
            paramJson = BeanConverter.toJson(bean);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }

        return OkHttpHelper.getInstance().postAsync(context, handler, "http://vas.example:8090/vas/checkPrice.do", paramJson, HttpContentType.JSON, requestCode, 60000);
    }

	// 获取用户设备已订购信息接口
    public static RequestCall requestSubscription(Context context, Handler handler, String streamingNo,
    		String networkId, String province, String folderCode, int requestCode) {
		// Unlike requestProductList, networkId is not checked here, so a null value throws at
		// getBytes.
		String networkId_encode = Base64.encodeToString(networkId.getBytes(), Base64.NO_WRAP);

		//开始进行md5加密
		StringBuffer tempBufferMd5 = new StringBuffer();
		//字典排序后拼
        if(TextUtils.isEmpty(folderCode)) {
        	tempBufferMd5.append("folderCode=" + "&");
        } else {
        	tempBufferMd5.append("folderCode=" + folderCode + "&");
        }
		// province and streamingNo skip the empty check, so a null value is signed as the text
		// "null", for example "province=null&".
		tempBufferMd5.append("networkId=" + networkId_encode + "&");
        tempBufferMd5.append("province=" + province + "&");
        tempBufferMd5.append("streamingNo=" + streamingNo);

        String source = tempBufferMd5.toString();
        String md5Str = StringUtils.md5Hex(source);

        String sourceBase64 = Base64.encodeToString(md5Str.getBytes(), Base64.NO_WRAP);
		//加密结束
		SubscriptionRequset bean = new SubscriptionRequset(folderCode, networkId_encode,
        		province,streamingNo, sourceBase64);
        String paramJson = null;

        try {
            paramJson = BeanConverter.toJson(bean);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }

        return OkHttpHelper.getInstance().postAsync(context, handler, "http://vas.example:8090/vas/getSubscription.do", paramJson, HttpContentType.JSON, requestCode, 60000);
    }

	// 获取产品简单列表接口
    public static RequestCall requestProductList(Context context, Handler handler, String streamingNo,
    		String networkId, String province, String folderCode, int requestCode) {
		// A null or empty networkId is signed and sent as an empty string instead of throwing.
		String networkId_encode = "";
		if(!TextUtils.isEmpty(networkId)) {
			networkId_encode = Base64.encodeToString(networkId.getBytes(), Base64.NO_WRAP);
		}

		//开始进行md5加密
		StringBuffer tempBufferMd5 = new StringBuffer();
		//字典排序后拼
        if(TextUtils.isEmpty(folderCode)) {
        	tempBufferMd5.append("folderCode=" + "&");
        } else {
        	tempBufferMd5.append("folderCode=" + folderCode + "&");
        }
		tempBufferMd5.append("networkId=" + networkId_encode + "&");
        tempBufferMd5.append("province=" + province + "&");
        tempBufferMd5.append("streamingNo=" + streamingNo);

        String source = tempBufferMd5.toString();
		String md5Str = StringUtils.md5Hex(source);
        String sourceBase64 = Base64.encodeToString(md5Str.getBytes(), Base64.NO_WRAP);
		//加密结束

		SubscriptionRequset bean = new SubscriptionRequset(folderCode, networkId_encode,
        		province,streamingNo, sourceBase64);
        String paramJson = null;

        try {
            paramJson = BeanConverter.toJson(bean);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }

        // The body has the same SubscriptionRequset shape and signature scheme as
        // requestSubscription; only the endpoint differs.
        return OkHttpHelper.getInstance().postAsync(context, handler, "http://vas.example:8090/vas/getProductList.do", paramJson, HttpContentType.JSON, requestCode, 60000);
    }

	// 获取电话号码地区归属地接口
    public static RequestCall requestRegionName(Context context, Handler handler,
    		String mob, int requestCode) {
        // 转义引号和反斜杠，避免破坏 JSON 内容
        String safeMob = mob == null ? null : mob.replace("\\", "\\\\").replace("\"", "\\\"");
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled: a"b becomes a\"b. The keys are written unquoted, and a null mob is sent as
        // mob:"null".
        String content = "{mob:\"" + safeMob + "\",action:\"findRegionName\"}";
        // postContent takes no timeout argument, unlike the postAsync calls above.
        return OkHttpHelper.getInstance().postContent(context, handler, "http://vas.example:8090/vas/orderProductHn", content, HttpContentType.JSON, requestCode);
    }

    private static String getTimestamp() {
		long ct=System.currentTimeMillis();
		// Uses the device's default time zone and always yields 14 digits. The hh field is the
		// 01–12 hour, so 14:05:09 ends in 020509.
		SimpleDateFormat format= new SimpleDateFormat("yyyyMMddhhmmss");
		return format.format(new Date(ct));
	}
}
