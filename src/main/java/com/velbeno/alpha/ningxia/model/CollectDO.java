/*
 * Record for one collected item; the xUtils Table annotation maps it to the tb_collects table, and
 * Serializable lets the whole object be passed in one piece, for example as an Intent extra.
 */
package com.velbeno.alpha.ningxia.model;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "tb_collects")
public class CollectDO implements Serializable {

	public int id                       = 0;
	public String collection_id        = "";
	public String cid                   = "";          //栏目id
	public String name                  = "";          //栏目名称
	public String pic                   = "";          //图片
	public String folder_code           = "";          //唯一标识
	public String date_time             = "";          //时间
	public String type                  ="";          //是剧集还是
	public int episode=-1;
	public long time=0;
	public long current_time=0;
	public long duration=0;
	public String parent_folder_code;
}
