/*
 * Tracks when sync attempts were made and how they ended, and decides through needsSync whether
 * another attempt is due. A check is refused within tryGap of the last attempt, allowed before the
 * first success, and afterwards allowed per syncType. recordSuccess and recordFailure supply the
 * timestamps and counts that the check reads.
 */
package com.dalvetec.utils;

import java.util.Map;

public class SyncStamps implements ISaveRestore {
	public long lastTry = 0;
	public long lastSucc = 0;
	
	// 15s
	public long tryGap = 15000;
	// type_periodically 的间隔时间
	public long perGapValue = 60 * 60 * 1000;
	
	// 同步类型
	public int syncType = 0;
	
	// 成功、失败次数，可以作为统计数据
	public int syncSuccTimes = 0;
	public int syncFailedTimes = 0;
	
	// pending count
	public int syncPending = 0;
	
	/**
	 * Consulted only by resetIfDue, and only when syncType is 0.
	 */
	Util.Gap gaper = new Util.Gap(15 * 1000 * 60);
	
	private boolean condition() {
		// With tryGap 15000, a try at t and a check at t+10000 gives false whatever the type.
		if (System.currentTimeMillis() - lastTry < tryGap) {
			return false;
		}
		
		if (syncSuccTimes == 0) {	// 总是会尝试同步一次
			return true;
		}
		
		switch (syncType) {
		case 3: {
			// 一天同步一次: sync when the last success was on another day
			WeekCalendar lastTime = new WeekCalendar(lastSucc);
			WeekCalendar nowTime = new WeekCalendar();
			
			if (lastTime.getDayOfYear() != nowTime.getDayOfYear()) {
				return true;
			}
			break;
		}
		case 4: {	// periodically
			// Default perGapValue is 3,600,000 ms, so a success 59 minutes ago gives false.
			if (System.currentTimeMillis() - lastSucc >= perGapValue) {
				return true;
			}
			break;
		}
		default: 	// do nothing
			break;
		}
		
		return false;
	}
	// ISaveRestore
	@SuppressWarnings("unchecked")
	@Override
	public void save(Map<String, Object> map) {
		ISRUtil.putInt(syncType, "syncType", map);
		ISRUtil.putLong(tryGap, "tryGap", map);
		ISRUtil.putLong(perGapValue, "perGapValue", map);
		
		// Below type 3 only settings are written, so restore leaves timestamps and counts at their
		// current values.
		if (syncType >= 3) {
			ISRUtil.putLong(lastTry, "lastTry", map);
			ISRUtil.putLong(lastSucc, "lastSucc", map);
			ISRUtil.putInt(syncSuccTimes, "syncSuccTimes", map);
			ISRUtil.putInt(syncFailedTimes, "syncFailedTimes", map);
		}
	}
	
	public boolean needsSync() {
		return condition();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object restore(Map<String, Object> map) {
		syncType = ISRUtil.optInt(syncType, "syncType", map);
		// putLong stored these as Strings, so they must be read with optLong.
		tryGap = ISRUtil.optLong(tryGap, "tryGap", map);
		perGapValue = ISRUtil.optLong(perGapValue, "perGapValue", map);
		
		// Uses the syncType just read from the map, matching the condition in save.
		if (syncType >= 3) {
			lastTry = ISRUtil.optLong(lastTry, "lastTry", map);
			lastSucc = ISRUtil.optLong(lastSucc, "lastSucc", map);
			syncSuccTimes = ISRUtil.optInt(syncSuccTimes, "syncSuccTimes", map);
			syncFailedTimes = ISRUtil.optInt(syncFailedTimes, "syncFailedTimes", map);
		}
		return this;
	}
	
	public void resetIfDue() {
		if (syncType == 0 && gaper.tryPass()) {
			reset();
		}
	}
	
	public void reset() {
		lastSucc = 0;
		lastTry = 0;
		
		// 成功、失败次数，可以作为统计数据
		syncFailedTimes = 0;
		syncSuccTimes = 0;
		
		// pending count
		syncPending = 0;
	}
	
	public void recordSuccess() {
		// Both outcomes set lastTry, so failed attempts are throttled by tryGap too.
		lastTry = System.currentTimeMillis();
		lastSucc = lastTry;
		++syncSuccTimes;
	}
	
	public void recordFailure() {
		lastTry = System.currentTimeMillis();
		++syncFailedTimes;
	}

}
