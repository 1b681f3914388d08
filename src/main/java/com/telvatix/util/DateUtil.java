/*
 * Wraps one mutable Calendar so a moment can be shifted, truncated to midnight or moved to another
 * time zone through chained calls, and adds static helpers that format timestamps as absolute or
 * relative text. Every instance method that returns DateUtil changes the wrapped calendar and
 * returns the same object.
 */
package com.telvatix.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    private Calendar cal = Calendar.getInstance();

    public DateUtil(){
        this(new Date());
    }

    public DateUtil(Date d){
        cal.setTime(d);
    }

    public void setTime(Date d){
        cal.setTime(d);
    }

    public Date getTime(){
        return cal.getTime();
    }

    public String getTZ(){
        return cal.getTimeZone().getID();
    }

    public DateUtil toMidnight(){
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return this;
    }
    
    public DateUtil removeDays(int days){
        Date d = cal.getTime();
        long time = d.getTime();
        // Casting to long before multiplying keeps large counts from overflowing int: 30 days is
        // 2,592,000,000 ms, above the int maximum. Days are fixed 24-hour spans, not calendar
        // days.
        time -= ((long) days*24*3600*1000);
        d.setTime(time);
        cal.setTime(d);
        return this;
    }
    
    public DateUtil addMinutes(int minutes){
        Date d = cal.getTime();
        long time = d.getTime();
        time += ((long) minutes*60*1000);
        d.setTime(time);
        cal.setTime(d);
        return this;
    }

    public DateUtil toGMT(){
        return toTZ("GMT");
    }

    public DateUtil toTZ(String tz){
        // Only the zone changes, not the instant; a later toMidnight then cuts to midnight in this
        // zone. Java maps an unknown zone ID to GMT.
        cal.setTimeZone(TimeZone.getTimeZone(tz));
        return this;
    }

    public int getDaysSince(java.util.Date date){
        long millisecs = date.getTime();
        Date d = cal.getTime();
        long time = d.getTime();
        // Integer division truncates, so 47 hours gives 1 day; a date after the wrapped time
        // yields a negative count.
        return (int) (((time - millisecs) / 1000 / 60 / 60) / 24);
    }

    public boolean isAfter(Date date){
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date);
        return cal.after(cal2);
    }
    
    public static String getDateStr(long timeStamp){
    	String s;
    	
    	long timeToNow = (System.currentTimeMillis() - timeStamp)/1000;
        long oneDay = 24 * 3600;
        long oneHour = 3600;
        long oneMinute = 60;
        
        // A future timestamp gives a negative difference and gets the just-now label. For 90
        // seconds the minute branch gives 90/60 = 1; from 8 days on the absolute date is shown.
        if(timeToNow<0){
        	s = "刚刚";
            
        }else if(timeToNow<oneMinute){
            s = timeToNow+"秒钟前";
        }else if (timeToNow<oneHour){
        	s = timeToNow/oneMinute + "分钟前";
        }else if(timeToNow<oneDay){
        	s = timeToNow/oneHour + "小时前";
        }else if(timeToNow < (oneDay * 8)){
        	s = timeToNow/oneDay + "天前";
        }else{
            SimpleDateFormat sp = new SimpleDateFormat("yyyy年MM月dd日");  
            s = sp.format(new Date(timeStamp));
        }
        return s; 
    }
    
    public static String getDateString(long timeStamp){
    	 SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
    	return sp.format(new Date(timeStamp));
    }
    
    public static String getCurDateString(){
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	return format.format(new Date());
    }
}
