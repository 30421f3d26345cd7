package com.dalvetec.utils;

import java.util.Calendar;
import java.util.TimeZone;

public class WeekCalendar {
    private Calendar calendar = Calendar.getInstance();

    public WeekCalendar(long utcTs) {
        this(utcTs, TimeZone.getDefault().getID());
    }

    /**
     * The instant is set while in GMT, then the zone is switched, so fields like weekday are read
     * in tz for the same moment.
     */
    public WeekCalendar(long utcTs, String tz) {
        // Set to use the GMT timezone
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Set the utc timestamp to calendar
        calendar.setTimeInMillis(utcTs);

        // Change to the given timezone
        calendar.setTimeZone(TimeZone.getTimeZone(tz));

    }

    /**
     * Uses the current time in the default zone.
     */
    public WeekCalendar() {
    }
    
    public int getDayOfYear() {
        return calendar.get(Calendar.DAY_OF_YEAR);
    }
    
    public int getWeekday() {
        // Calendar uses Sunday=1 ... Saturday=7; convert to Monday=0 ... Sunday=6.
        int weekday = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;   
        // Sunday gives 1-2 = -1, which wraps to 6.
        if (weekday < 0) {
            weekday += 7;
        }
        return weekday;
    }
}
