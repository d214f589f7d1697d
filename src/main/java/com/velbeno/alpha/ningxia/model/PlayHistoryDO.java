/*
 * Stores one playback-history row in tb_play_history: content and folder codes, name, picture, an
 * episode that defaults to -1, and position, duration and time values as longs.
 */
package com.velbeno.alpha.ningxia.model;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "tb_play_history")
public class PlayHistoryDO implements Serializable {
	
	public int id=0;
	
	public String history_id = "";
	
	public String cid = "";
	
	public String name = "";
	
	public String pic = "";
	
	public String folder_code = "";
	
	public int episode = -1;
	
	public long current_time = 0;
	
	public String date_time = "";
	
	public long duration = 0;
	
	public long time = 0;
	
	public String type = "";

	public String parent_folder_code;
}
