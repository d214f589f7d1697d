/*
 * Maps one row of tb_live_program through the xUtils table annotation. It holds a program's
 * channel, schedule and descriptive text plus numeric start fields, and orders programs by their
 * start date and time strings.
 */
package com.velbeno.alpha.ningxia.model;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "tb_live_program")
public class LiveProgramDO implements Comparable {

	public int id = 0;
	
	public String sortIndex = "1";
	
	public String folderID;
	
	public String code;
	
	public String url;
	
	public String source;
	
	public String nameTVStation;
	
	public String nameSchedule;
	
	public String beginDateString;
	
	public String beginTimeString;
	
	public int beginDate;
	
	public String duration;
	
	public int beginTime;
	
	public String description;
	
	public String updateItems;

	public String thumbnail;
	
	public String createTime;
	
	public String tags;
	
	public String type;
	
	public String imageFilesType;
	
	public String imageFilesUrl;
	
	public String viewPoints;
	
	public String actors;
	
	public String originalCountry;
	
	public String director;
	
	public String producedYear;

	public int isBooking = 0;

	public LiveProgramDO() {
	}

	@Override
	public int compareTo(Object o) {
		// A null argument ranks after this object.
		if (o == null) {
			return -1;
		}

		LiveProgramDO otherDO = (LiveProgramDO) o;
		// Joins the date and time text before parsing, so date "123" and time "0456" give 1230456.
		// Both must be digit strings whose joined value fits in a long, or parseLong throws.
		long thisTime = Long.parseLong(this.beginDateString + this.beginTimeString);
		long otherTime = Long.parseLong(otherDO.beginDateString + otherDO.beginTimeString);
		return thisTime < otherTime ? -1 : (thisTime == otherTime ? 0 : 1);
	}

}
