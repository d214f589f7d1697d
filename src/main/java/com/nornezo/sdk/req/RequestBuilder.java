/*
 * Builds request payloads as strings in two shapes. Each XML builder writes buildRequestEnvelope
 * for its command, then a body element filled by plain concatenation, then buildMessageCloseTag,
 * which closes the message element the envelope opened. The JSON builders append fields into a
 * buffer, and those that take serviertime pass the text and that time to RequestSigner.sign and
 * return its result. All methods are static and share no state, so calls can come in any order.
 */
package com.nornezo.sdk.req;

import android.text.TextUtils;

import com.nornezo.sdk.models.userCenter.UCJsonObj;
import com.nornezo.sdk.util.BeanConverter;
import com.nornezo.sdk.util.StringUtils;

import signing.util.RequestSigner;

/**
 * 用于拼装请求字符串的辅助类
 *
 */
public class RequestBuilder {

	/**
	 * 目录请求
	 **/
	public static String buildFolderQuery(String folderCode) {

		// Puts one folder code with the fixed site code into a FOLDER_QUERY message; folderCode A1
		// gives a body starting <body><folders><folder><code>A1</code>, and a null folderCode is
		// written as the text null.
		StringBuffer message = new StringBuffer();
		message.delete(0, message.length());
		message.append(buildRequestEnvelope("FOLDER_QUERY"));
		message.append("<body><folders><folder><code>" + folderCode + "</code><site-code>"
                                        + "1002437" + "</site-code></folder></folders></body>");
		message.append(buildMessageCloseTag());
		return message.toString();
	}

	/**
	 * 查询类目
	 **/
	public static String buildRelativeFolderQuery(String folderCode) {

		// The body is built exactly as in buildFolderQuery; only the envelope command differs.
		StringBuffer message = new StringBuffer();
		message.delete(0, message.length());
		message.append(buildRequestEnvelope("RELATIVE_FOLDER_QUERY"));
		message.append("<body><folders><folder><code>" + folderCode + "</code><site-code>"
                                        + "1002437" + "</site-code></folder></folders></body>");
		message.append(buildMessageCloseTag());
		return message.toString();
	}

	/* 
	 * 目录内容请求
	 * */
	public static String buildRelativeContentQuery(String code, String country, String onlineTime, String orderType,
			String largeItem, String secondItem, String pageIndex, String pageItems) {

		// All eight arguments go into one folder element in fixed tag order after the site code,
		// so pageIndex 1 and pageItems 20 end it as
		// <page-index>1</page-index><page-items>20</page-items>.
		StringBuffer message = new StringBuffer();
		message.delete(0, message.length());
		message.append(buildRequestEnvelope("RELATIVE_CONTENT_QUERY"));
		message.append("<body><folders><folder><code>" + code + "</code><site-code>"+ "1002437" + "</site-code><country>" + country
				+ "</country><online-time>" + onlineTime + "</online-time><order-type>" + orderType + "</order-type>"
				+ "<largeItem>" + largeItem + "</largeItem><secondItem>" + secondItem + "</secondItem>" +
				"<page-index>" + pageIndex + "</page-index><page-items>"
				+ pageItems + "</page-items></folder></folders></body>");
		message.append(buildMessageCloseTag());
		return message.toString();
	}

	/*
	* 根据code查询节目
	* */
	public static String buildContentQuery(String code, String itemsIndex, String folderCode, String format) {

			// itemsIndex, folderCode and format follow the code and site code in that order, each
			// inserted as given.
			StringBuffer message = new StringBuffer();
			message.delete(0, message.length());
			message.append(buildRequestEnvelope("CONTENT_QUERY"));
			message.append("<body><contents><content><code>" + code +"</code><site-code>" + "1002437" + "</site-code><items-index>"
					+ itemsIndex +"</items-index><folder-code>" + folderCode+"</folder-code>" +
					"<format>" + format + "</format></content></contents></body>");
			message.append(buildMessageCloseTag());
			return message.toString();
	}


	/*
	* 节目预告
	* */
	public static String buildChannelScheduleQuery(String channelCode,String beginTime, String endTime) {

			// Unlike the folder and content queries, this body has no site-code element, only the
			// channel code and the two times.
			StringBuffer message = new StringBuffer();
			message.delete(0, message.length());
			message.append(buildRequestEnvelope("CHANNEL_SCHEDULE_QUERY"));
			message.append("<body><channels><channel><code>" + channelCode + "</code><begin-time>" + beginTime + "</begin-time>"
					+"<end-time>" + endTime + "</end-time></channel></channels></body>");
			message.append(buildMessageCloseTag());
			return message.toString();
	}

	/**
	 * 专题节目查询
	 **/
	public static String buildTopicsContentQuery(String folderCode,
			String topicsCode, String topicsName, String pageIndex,
			String pageItems) {

		// topicsCode and topicsName sit between the folder code and the site code, followed by the
		// paging pair.
		StringBuffer message = new StringBuffer();
		message.delete(0, message.length());
		message.append(buildRequestEnvelope("TOPICS_CONTENT_QUERY"));
		message.append("<body><folders><folder><code>" + folderCode
				+ "</code><topicsCode>" + topicsCode
				+ "</topicsCode><topicsName>" + topicsName
                                        + "</topicsName><site-code>" + "1002437" + "</site-code>" + "<page-index>" + pageIndex
				+ "</page-index><page-items>" + pageItems
				+ "</page-items></folder></folders></body>");
		message.append(buildMessageCloseTag());
		return message.toString();

	}

	/**
	 *  key word search
	 */
	public static String buildContentSearch(String contentName,String type,String itemsIndex, String itemsSize) {
		// contentName is the only argument passed through TextUtils.htmlEncode, so < or & in it
		// become entities; the other searcher fields are sent as empty elements every time.
		StringBuffer message = new StringBuffer();
		message.delete(0,message.length());
		message.append(buildRequestEnvelope("CONTENT_SEARCH"));
				message.append(
						"<body><searcher>"
				+ "<site-code>" + "1002437" + "</site-code>" +
				"<folder-code></folder-code>" +
				"<content-name>" + TextUtils.htmlEncode(contentName) + "</content-name>"
				+ "<director></director>"
				+ "<actor></actor>"
				+ "<country></country>" + "<keyword></keyword>" + "<type>"
				+ type + "</type>" + "<movie-type></movie-type>"
				+ "<sort-type></sort-type>" + "<page-index>" + itemsIndex
				+ "</page-index>" + "<page-items>" + itemsSize
						+ "</page-items>" + "</searcher>" + "</body>");
		message.append(buildMessageCloseTag());
		return message.toString();
	}

			/**
			 * hot word query
			 */
			public static String buildHotwordQuery(String top) {
				// top fills top-number; as with the channel schedule, no site code is added.
				StringBuffer message = new StringBuffer();
				message.delete(0,message.length());
				message.append(buildRequestEnvelope("QUERY_HOTWORD"));
				message.append(
						"<body><hotword>"
							+ "<top-number>" + top + "</top-number>"
							+"</hotword>" + "</body>");
				message.append(buildMessageCloseTag());
				return message.toString();
			}

    /**
     * builds {code:"..."}
     */
    public static String buildCodeJson(String code) {
        // Produces a brace-wrapped object with an unquoted key, e.g. code 42 gives {code:"42"}.
        StringBuffer message = StringUtils.newEmptyBuffer();
        message.append("{code:\"" + code + "\"}");
        return message.toString();
    }

    /**
     * builds the cmd / verification / value JSON
     */
    public static String buildCmdValueJson(String cmd, String verification , String value) {
        // verification is appended without quotes, so it must already be a JSON literal: cmd set,
        // verification true and value 5 give {"cmd":"set","verification":true,"value":"5"}.
        StringBuffer message = StringUtils.newEmptyBuffer();
        message.append("{");
        message.append("\"cmd\":\"").append(cmd).append("\",");
        message.append("\"verification\":").append(verification).append(",");
        message.append("\"value\":\"").append(value).append("\"");
        message.append("}");
        return message.toString();
    }

    /**
     * Passes BeanConverter.toJson(jsonObj) and serviertime to RequestSigner.sign; any Exception is
     * printed and swallowed, and the initial empty string is returned instead.
     */
    public static String encodeUCJsonObjA(UCJsonObj jsonObj, long serviertime) {
        String message = "";
        try {
            message = RequestSigner.sign(
                    serviertime, BeanConverter.toJson(jsonObj));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Same steps as encodeUCJsonObjA, with the same empty-string result on an exception.
     */
    public static String encodeUCJsonObjB(UCJsonObj jsonObj, long serviertime) {
        String message = "";
        try {
            message = RequestSigner.sign(
                    serviertime, BeanConverter.toJson(jsonObj));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Needs at least two entries, or an ArrayIndexOutOfBoundsException follows; {"7","3"} becomes
     * {"content_id":"7","parent_content_id":"3"} before signing, and exceptions from sign are not
     * caught.
     */
    public static String requestContentById(String[] code, long serviertime) {
        StringBuffer message = StringUtils.newEmptyBuffer();
        message.append("{").append("\"content_id\":\"").append(code[0]).append("\",");
        message.append("\"parent_content_id\":\"").append(code[1]).append("\"}");
        return RequestSigner.sign(serviertime, message.toString());
    }

    /**
     * Both ints are quoted, so pageIndex 2 and pageSize 20 sign
     * {"page_index":"2","page_size":"20"}.
     */
    public static String requestPage(int pageIndex, int pageSize, long serviertime) {
        StringBuffer message = StringUtils.newEmptyBuffer();
        message.append("{").append("\"page_index\":\"").append(pageIndex).append("\",");
        message.append("\"page_size\":\"").append(pageSize).append("\"}");
        return RequestSigner.sign(serviertime, message.toString());
    }

    /**
     * Same conversion, signing and empty-string fallback as encodeUCJsonObjA.
     */
    public static String encodeUCJsonObjC(UCJsonObj jsonObj, long serviertime) {
        String message = "";
        try {
            message = RequestSigner.sign(
                    serviertime, BeanConverter.toJson(jsonObj));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Builds and signs the same two-field text as requestContentById, from the same array
     * positions.
     */
    public static String requestContentByIdAlt(String[] code, long serviertime) {
        StringBuffer message = StringUtils.newEmptyBuffer();
        message.append("{").append("\"content_id\":\"").append(code[0]).append("\",");
        message.append("\"parent_content_id\":\"").append(code[1]).append("\"}");
        return RequestSigner.sign(serviertime, message.toString());
    }

    /**
     * Again converts, signs, and falls back to the empty string on an Exception.
     */
    public static String encodeUCJsonObjD(UCJsonObj jsonObj, long serviertime) {
        String message = "";
        try {
            message = RequestSigner.sign(
                    serviertime, BeanConverter.toJson(jsonObj));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Same layout as buildCmdValueJson, with verification likewise unquoted.
     */
    public static String buildCmdVerificationJson(String cmd, String verification , String value) {
        StringBuffer message = StringUtils.newEmptyBuffer();
        message.append("{");
        message.append("\"cmd\":\"").append(cmd).append("\",");
        message.append("\"verification\":").append(verification).append(",");
        message.append("\"value\":\"").append(value).append("\"");
        message.append("}");
        return message.toString();
    }

    /**
     * type is quoted in the output, so phone 123 with type 1 signs {"phone":"123","type":"1"}.
     */
    public static String requestPhoneType(String phone, int type, long serviertime) {
        StringBuffer message = StringUtils.newEmptyBuffer();
        message.append("{").append("\"phone\":\"").append(phone).append("\",");
        message.append("\"type\":\"").append(type).append("\"}");
        return RequestSigner.sign(serviertime, message.toString());
    }

    /**
     * Exceptions from sign propagate to the caller here.
     */
    public static String requestPhoneSms(String phone, String sms_code, long serviertime) {
        StringBuffer message = StringUtils.newEmptyBuffer();
        message.append("{").append("\"phone\":\"").append(phone).append("\",");
        message.append("\"sms_code\":\"").append(sms_code).append("\"}");
        return RequestSigner.sign(serviertime, message.toString());
    }

	/**
	 * The module and version attributes are fixed; buildMessageCloseTag must follow to close the
	 * element.
	 */
	public static String buildMessageOpenTag() {

		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><message module=\"CATALOG_SERVICE\" version=\"1.0\">";
	}

	/**
	 * Each XML builder appends this last, closing the element from buildMessageOpenTag.
	 */
	public static String buildMessageCloseTag() {

		return "</message>";

	}

	/**
	 * Only command varies; sequence, component-id and component-type are the same literal on every
	 * request.
	 */
	public static String buildRequestEnvelope(String command) {

		return buildMessageOpenTag()
                        + "<header action=\"REQUEST\" command=\""
                        + command
                        + "\" sequence=\"20121030212732_103861\" component-id=\"SYSTEM2\" component-type=\"THIRD_PARTY_SYSTEM\"/>";
	}
}
