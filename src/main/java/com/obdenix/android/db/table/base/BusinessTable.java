/*
 * Declares the shared columns of a business record table as string constants whose values equal
 * their own names, so the constants can stand in as column names. Each column constant carries
 * @Column metadata (SQL type, size, default, primary key flag, sortId and a Chinese description).
 * Most columns also have a matching _desc constant that repeats that description as plain text. A
 * trailing group of _desc constants has no annotated column in this class and only supplies
 * description text for other field names.
 */
package com.obdenix.android.db.table.base;

import com.obdenix.android.db.annotations.Column;
import com.obdenix.android.db.base.Table;

public class BusinessTable extends Table{

	/**
	 * platform_code is VARCHAR(50) with default "00". Unlike the other annotated columns, it has
	 * no platform_code_desc constant, though area_code_desc below holds the same description text,
	 * meaning platform.
	 */
	@Column(columnSize=50,desc = "平台",defaultValue="00",sortId=-20,columnType="VARCHAR")
	public static final String platform_code = "platform_code";

	/**
	 * id is the INTEGER primary key, described as unique and incrementing. It has no columnSize,
	 * and its sortId of -21 is the lowest in the class, with the other columns running up to -4
	 * for net_type.
	 */
	@Column(columnType="INTEGER",desc = "表唯一ID、递增",primaryKey=true,sortId=-21)
	public static final String id = "id";
	public static final String id_desc = "表唯一ID、递增";

	@Column(columnSize=50,desc = "接入点",sortId=-19,columnType="VARCHAR")
	public static final String api_key = "api_key";
	public static final String api_key_desc = "接入点";

	@Column(columnSize=50,desc = "平台appId",sortId=-18,columnType="VARCHAR")
	public static final String appId = "appId";
	public static final String appId_desc = "平台appId";

	@Column(columnSize=50,desc = "用户openId",sortId=-17,columnType="VARCHAR")
	public static final String openId = "openId";
	public static final String openId_desc = "用户openId";

	@Column(columnSize=50,desc = "设备ticketIdID",sortId=-16,columnType="VARCHAR")
	public static final String ticketId = "ticketId";
	public static final String ticketId_desc = "设备ticketIdID";

	@Column(columnSize=50,desc = "用户ID",sortId=-15,columnType="VARCHAR")
	public static final String user_id = "user_id";
	public static final String user_id_desc = "用户ID";

	@Column(columnSize=50,desc = "手机号码",sortId=-14,columnType="VARCHAR")
	public static final String phone = "phone";
	public static final String phone_desc = "手机号码";

	/**
	 * buriedpoint_id, described as the batch upload ID for tracking points, has sortId -12 yet is
	 * declared before upload at -13, so declaration order and sortId order differ here.
	 */
	@Column(columnSize=50,desc = "埋点批次上传ID",sortId=-12,columnType="VARCHAR")
	public static final String buriedpoint_id = "buriedpoint_id";
	public static final String buriedpoint_id_desc = "埋点批次上传ID";

	/**
	 * upload is an INTEGER flag per its description, with 0 meaning not uploaded and 1 meaning
	 * uploaded, and its declared default is "0".
	 */
	@Column(columnType="INTEGER",desc = "上传状态,0未上传1已上传",defaultValue="0",sortId=-13)
	public static final String upload = "upload";
	public static final String upload_desc = "上传状态,0未上传1已上传";

	/**
	 * uploadtime and createtime are BIGINT, described as modification (upload) time and creation
	 * time; neither the descriptions nor the annotations give a unit.
	 */
	@Column(columnType="BIGINT",desc = "修改时间（上传时间）",sortId=-11)
	public static final String uploadtime = "uploadtime";
	public static final String uploadtime_desc = "修改时间（上传时间）";

	@Column(columnType="BIGINT",desc = "创建时间",sortId=-10)
	public static final String createtime = "createtime";
	public static final String createtime_desc = "创建时间";

	@Column(columnSize=50,desc = "会话Id",sortId=-9,columnType="VARCHAR")
	public static final String sessionId = "sessionId";
	public static final String sessionId_desc = "会话Id";

	@Column(columnSize=50,desc = "当前版本号",sortId=-8,columnType="VARCHAR")
	public static final String version = "version";
	public static final String version_desc = "当前版本号";

	/**
	 * versionCode is a BIGINT internal version number, while version above holds the current
	 * version number as VARCHAR(50).
	 */
	@Column(columnType="BIGINT",desc = "内部版本号",sortId=-7)
	public static final String versionCode = "versionCode";
	public static final String versionCode_desc = "内部版本号";

	@Column(columnSize=50,desc = "手机sim卡串号",sortId=-6,columnType="VARCHAR")
	public static final String imsi = "imsi";
	public static final String imsi_desc = "手机sim卡串号";

	@Column(columnSize=50,desc = "当前客户端IP地址",sortId=-5,columnType="VARCHAR")
	public static final String ip = "ip";
	public static final String ip_desc = "当前客户端IP地址";

	@Column(columnSize=50,desc = "网络接入点类型",sortId=-4,columnType="VARCHAR")
	public static final String net_type = "net_type";
	public static final String net_type_desc = "网络接入点类型";

	public static final String area_code_desc = "平台";

	public static final String srouce_desc = "来源 1：app  2:网页";

	public static final String username_desc = "用户名或昵称";
	
	public static final String type_id_desc = "订购类型ID";

	public static final String type_desc = "登录登出类型  1：登录  2：登出";

	public static final String time_desc = "停留时间,毫秒";
	
	public static final String activity_desc = "当前activity";

	public static final String page_index_desc = "页面标识";

	public static final String folder_code_desc = "栏目代码";

	public static final String folder_name_desc = "栏目名称";

	public static final String parent_folder_code_desc = "父级栏目代码";
	
	public static final String self_med_person_desc = "自媒体人";

	public static final String parent_content_code_desc = "父内容代码";

	public static final String parent_content_name_desc = "父内容名称";
	
	public static final String parent_activity_desc = "上级activity";

	public static final String page_name_desc = "页面类型";
	
	public static final String content_url_desc = "内容url";

	public static final String content_name_desc = "内容名称";

	public static final String content_code_desc = "内容代码";
	
	public static final String content_type_name_desc = "内容类型名称";

	public static final String content_desc = "内容";

	public static final String choose_name_desc = "选择项名称";

	public static final String choose_code_desc = "选择项代码";

	public static final String page_ws_desc = "位数";

	public static final String product_id_desc = "产品编码";

	public static final String product_name_desc = "产品名称";

	public static final String type_code_desc = "分类代码";

	public static final String type_name_desc = "分类名称";

	public static final String order_id_desc = "订购流水ID";

	public static final String unsubscribetime_desc = "退订时间";

	public static final String order_type_desc = "订单类型  1:订购  2:退订";

	public static final String order_type_name_desc = "订购类型名称（包月 包年 、、、、、）";

	public static final String detail_no_desc = "流水号";

	public static final String tag_id_desc = "流媒体标记ID";
	
	public static final String classify_one_desc = "一级分类";
	
	public static final String classify_two_desc = "二级分类";


}
