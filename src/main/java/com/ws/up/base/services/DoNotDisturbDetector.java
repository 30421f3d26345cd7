/*
 * Holds an on/off flag and a start and end time of day, 07:30 and 22:00 in GMT by default, and
 * saves and restores them through a state map under fixed keys.
 */
package com.ws.up.base.services;

import com.dalvetec.utils.ISRUtil;
import com.dalvetec.utils.ISaveRestore;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

public class DoNotDisturbDetector implements ISaveRestore{
  private static final String TAG = "DoNotDisturbDetector";
  /**
   * The set arguments are year, month, day, hour, minute, second; only the time of day, 07:30:00,
   * is non-zero.
   */
  private Calendar startClock = new GregorianCalendar(TimeZone.getTimeZone("GMT"))
                               {{
                                 set(0, 0, 0, 7, 30, 0);
                               }};
  private Calendar endClock   = new GregorianCalendar(TimeZone.getTimeZone("GMT"))
                               {{
                                 set(0, 0, 0, 22, 0, 0);
                               }};
  private boolean enabled;

  public DoNotDisturbDetector(boolean enabled) {
    this.enabled = enabled;
  }
  @Override
  public void save(Map<String,Object> state) {
    ISRUtil.put(enabled, "isOn", state);
    ISRUtil.put(startClock.getTime(), "startClock", state);
    ISRUtil.put(endClock.getTime(), "endClock", state);
  } /* save */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  @Override
  public Object restore(Map<String,Object> state){
    enabled = ISRUtil.restore(enabled, "isOn", state);
    // Times are stored as Date values and put back with setTime, so each calendar keeps its GMT
    // zone.
    startClock.setTime(ISRUtil.restore(startClock.getTime(), "startClock", state));
    endClock.setTime(ISRUtil.restore(endClock.getTime(), "endClock", state));
    return this;
  } /* restore */
}
