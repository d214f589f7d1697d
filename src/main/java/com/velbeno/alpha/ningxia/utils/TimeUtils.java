/*
 * Formats epoch milliseconds and millisecond durations as clock strings and counts whole days
 * between two yyyyMMdd strings, all in the device's default time zone.
 */
package com.velbeno.alpha.ningxia.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/**
	 * 获取当前时间
	 * @return
	 */
	public static String currentTime() {
    	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss"); 
    	Date curDate = new Date(System.currentTimeMillis());//获取当前时间 	
    	String str = formatter.format(curDate);
    	return str;
	}
	public static String formatDate(long time) {
		SimpleDateFormat format = new SimpleDateFormat("",Locale.SIMPLIFIED_CHINESE);  
		format.applyPattern("yyyyMMdd");
		return format.format(time);
	}
	public static String formatHourMinute(long time) {
		SimpleDateFormat format = new SimpleDateFormat("",Locale.SIMPLIFIED_CHINESE);  
		format.applyPattern("HH:mm");
		return format.format(time);
	}
	
	/**
	 * 时间格式 时分秒 
	 * 例子 :184523
	 * @param time
	 * @return hhmmss
	 */
	public static int formatHourMinuteSecondAsInt(long time) {
		SimpleDateFormat format = new SimpleDateFormat("",Locale.SIMPLIFIED_CHINESE);  
		format.applyPattern("HHmmss");
		// Leading zeros drop once the text is parsed as an int, so 09:05:07 gives 90507 rather
		// than 090507.
		return Integer.parseInt(format.format(time));
	}
	
	
	/**
	 * Hours do not wrap at a day: 3,725,000 ms gives 01:02:05 and 90,000 seconds gives 25:00:00;
	 * negative input is not clamped here.
	 */
	public static String formatDuration(int duration) {
		int totalSeconds = duration / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
	}

	public static String formatDurationLong(long duration) {
		// Negative durations are shown as 00:00:00.
		duration = duration < 0 ? 0 : duration;
		long totalSeconds = duration / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
	}
    
    public static int daysBetween(String startDateStr, String endDateStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date startDate = format.parse(startDateStr, new ParsePosition(0));
        Date endDate = format.parse(endDateStr, new ParsePosition(0));
        // The millisecond gap is divided by 86,400,000 and truncated, so a 47-hour gap counts as 1
        // day; a string that fails to parse gives a null date, which then fails at getTime.
        return (int) ((endDate.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24));
    }
}
