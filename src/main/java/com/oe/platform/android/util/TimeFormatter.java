/*
 * Formats millisecond durations as zero-padded clock text.
 */
package com.oe.platform.android.util;

public class TimeFormatter {

	/**
	 * 将毫秒数格式化为 HH:MM:SS 的形式
	 */
	public static String formatDurationHms(long duration){
		long oneDay = 24 * 60 * 60 * 1000;
		// Whole days are dropped first: 90,061,000 ms is one day plus 3,661,000 ms, and it prints
		// 01:01:01.
		long daysLeave = duration % oneDay;
		//计算差多少小时
		long hours = daysLeave / (60 * 60 * 1000);
		long hoursLeave = daysLeave % (60 * 60 * 1000);
		//计算差多少分钟
		long minutes = hoursLeave / (60 * 1000);
		long minutesLeave = hoursLeave % (60 * 1000);
		//计算差多少秒
		long seconds = minutesLeave / 1000;

		StringBuilder sb = new StringBuilder();
		String hourStr = String.valueOf(hours);
		// One leading zero is added below 10, so 5 gives 05, while values of 10 or more print as
		// they are.
		if(hours < 10){
			sb.append("0");
		}
		sb.append(hourStr);

		sb.append(":");

		String minuteStr = String.valueOf(minutes);
		if(minutes < 10){
			sb.append("0");
		}
		sb.append(minuteStr);

		sb.append(":");

		String secondStr = String.valueOf(seconds);
		if(seconds < 10){
			sb.append("0");
		}
		sb.append(secondStr);

		return sb.toString();
	}

	/**
	 * 将毫秒格式化为 HH:MM 的形式
	 */
	public static String formatDurationHm(long duration){
		//计算差多少小时
		long hours = duration / (60 * 60 * 1000);
		// Hours are not wrapped at a day here, so 90,000,000 ms gives 25:00; leftover seconds are
		// truncated, not rounded.
		long hoursLeave = duration % (60 * 60 * 1000);
		//计算差多少分钟
		long minutes = hoursLeave / (60 * 1000);

		StringBuilder sb = new StringBuilder();
		String hourStr = String.valueOf(hours);
		if(hours < 10){
			sb.append("0");
		}
		sb.append(hourStr);
		sb.append(":");

		String minuteStr = String.valueOf(minutes);
		if(minutes < 10){
			sb.append("0");
		}
		sb.append(minuteStr);

		return sb.toString();
	}
}
