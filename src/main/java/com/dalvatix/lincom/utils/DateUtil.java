/*
 * Formats and parses dates with SimpleDateFormat patterns and builds the time label shown above
 * chat messages. Each formatter is created inside the call that uses it, with the default locale
 * and time zone, so callers never share formatter state. getConverstionTimeStr runs the
 * relative-time helpers in a fixed order. It tests rolling 24-hour and 48-hour windows first, then
 * calendar year, week and month boundaries computed from the current time.
 */
package com.dalvatix.lincom.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms. All the factors are int, but the product stays below
	 * Integer.MAX_VALUE.
	 */
	public static final long DAY_MILLSEC =  24 * 60 * 60 * 1000;
	
	 private static final String yyyy_MM_dd = "yyyy-MM-dd";
	    private static final String yyyyMMdd = "yyyyMMdd";
	    private static final String yyyyMMddHHmmss = "yyyyMMddHHmmss";
	    private static final String yyyyMMddHHmmss1 = "yyyy-MM-dd HH:mm:ss";
	    private static final String yyyyMMddHHmm = "yyyy-MM-dd HH:mm";
	    private static final String MMddHHmm = "MM-dd HH:mm";
	    
	    private static final String HHmm = "HH:mm";
	    
	    /**
	     * 转成MM-dd HH:mm格式
	     * @param date
	     * @return
	     */   
	    public static String fortmat2MMddHHmm( Date date ) {   
	      SimpleDateFormat format = new SimpleDateFormat(MMddHHmm);   
	      return format.format(date);   
	    }  
	    
	    /** 获得当前日期，yyyy-MM-dd格式*/
	    public static String getCurrentDate() {   
	    	Calendar c = Calendar.getInstance();
	    	
	    	SimpleDateFormat dateFormat = new SimpleDateFormat(yyyy_MM_dd);
	    	
	    	return dateFormat.format(c.getTime());
	    }  
	    
	    /**
	     * 转成HH:mm格式
	     * @param date
	     * @return
	     */   
	    public static String fortmat2HHmm( Date date ) {   
	      SimpleDateFormat format = new SimpleDateFormat(HHmm);   
	      return format.format(date);   
	    }  
	    
	    /**
	     * 转成yyyy-MM-dd HH:mm格式
	     * @param date
	     * @return
	     */   
	    public static String fortmat2yyyyMMddHHmm( Date date ) {   
	      SimpleDateFormat format = new SimpleDateFormat(yyyyMMddHHmm);   
	      return format.format(date);   
	    }  
	    
	    /**
	     * 转成yyyyMMdd格式
	     * @param date
	     * @return
	     */   
	    public static String fortmat2yyyyMMdd( Date date ) {   
	      SimpleDateFormat format = new SimpleDateFormat(yyyyMMdd);   
	      return format.format(date);   
	    }  
	    
	    /**
	     * 转成yyyy-MM-dd格式
	     * @param date
	     * @return
	     */   
	    public static String fortmat2yyyy_MM_dd( Date date ) {   
	      SimpleDateFormat format = new SimpleDateFormat(yyyy_MM_dd);   
	      return format.format( date);   
	    }  
	    
	    /**
	     * 转成yyyyMMddHHmmss格式
	     * @param date
	     * @return
	     */   
	    public static String fortmat2yyyyMMddHHmmss( Date date ) {   
	      SimpleDateFormat format = new SimpleDateFormat(yyyyMMddHHmmss);   
	      return format.format(date);   
	    } 
	    
	    /**
	     * 转成yyyy-MM-dd HH:mm:ss格式
	     * @param date
	     * @return
	     */   
	    public static String fortmat2yyyyMMddHHmmss1( Date date ) {   
	      SimpleDateFormat format = new SimpleDateFormat(yyyyMMddHHmmss1);   
	      return format.format(date);   
	    } 
	    
	    /**
	     * 转成yyyyMMddHHmmss 格式的Date
	     * @param date
	     * @return
	     */   
	    public static Date parse2yyyyMMddHHmmss( String date ) {   
	      Date d = null;
	      try {
	        SimpleDateFormat format = new SimpleDateFormat(yyyyMMddHHmmss);   
	        // On a ParseException the method prints a message and returns null, so callers must
	        // check for null. Parsing starts at the beginning of the string and does not require
	        // the whole string to match.
	        d = format.parse( date );
	      } catch (ParseException e) {
	        System.out.println("parse2yyyyMMddHHmmss error");
	      }
	      return d;
	    } 
	    
	    /** 将元转成分*/
	    public static String formaFee2Fen(double a) {
	    	// The "#" pattern drops the fraction using DecimalFormat's default half-even rounding.
	    	// For example, 0.125 becomes 12.5 and prints "12", while 1.5 prints "150".
	    	DecimalFormat df = new DecimalFormat("#");
	    	return df.format(a*100);
	    }
	    
	    /** 获取当前时间秒单位 10位 */
	    public static String timestamp2string() {
	    	// Integer division drops the milliseconds; 12345678 ms gives "12345".
	    	return String.valueOf(System.currentTimeMillis() / 1000);
	    }
	    
	    /** 获取时间字符串, 用于显示在对话消息上方 */
	    public static String getConverstionTimeStr(long pointTime) {
	    	String returnStr = "";
	    	// The first matching test wins, so a time 23 hours old shows as HH:mm even if it fell
	    	// on the previous calendar day.
	    	if (isToday(pointTime)) {//24小时内显示HH:mm
	    		returnStr = fortmat2HHmm( new Date(pointTime));
	    	} else if (isYestoday(pointTime)) {//昨天显示昨天21:14
	    		String hhmm = fortmat2HHmm( new Date(pointTime));
	    		returnStr = "昨天 " +hhmm;
	    	} else if (isLastYearTime(pointTime)) {//今年以前显示yyyy-MM-dd HH:mm
	    		returnStr = fortmat2yyyyMMddHHmm( new Date(pointTime));
	    	} else if (isThisWeek(pointTime) && !isLastmonth(pointTime)) {//这个礼拜里面显示星期六 16:30
	    		String xinqi = getXinqi(pointTime);
	    		String hhmm = fortmat2HHmm( new Date(pointTime));
	    		returnStr = xinqi+" "+hhmm;
	    	} else {//其余显示MM-dd HH:mm
	    		returnStr = fortmat2MMddHHmm( new Date(pointTime));
	    	}
			return returnStr;
		}
	    public static boolean isToday(long pointTime) {
	    	// A rolling window rather than a calendar day. A future pointTime gives a negative
	    	// difference, so it also counts as today.
	    	return System.currentTimeMillis() - pointTime < DAY_MILLSEC;
	    }
	    public static boolean isYestoday(long pointTime) {
	    	if (isToday(pointTime)) return false;
	    	// True from exactly 24 hours old up to just under 48 hours old.
	    	return System.currentTimeMillis() - pointTime < 2 * DAY_MILLSEC;
	    }
	    
	    /** 是否早于今年 */
	    public static boolean isLastYearTime(long time) {
	    	// 当前年
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTimeInMillis(System.currentTimeMillis());
	    	int currentYear = cal.get(Calendar.YEAR);
	    	
	    	// 今年1月1日零点
	    	cal.set(currentYear, Calendar.JANUARY, 1, 0, 0, 0);
	    	long lastYearTime = cal.getTimeInMillis();
	    	if (time < lastYearTime) return true;
	    	
	    	return false;
	    }
	    
	    /** 是否是这周的 */
	    public static boolean isThisWeek(long time) {
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTimeInMillis(System.currentTimeMillis());
	    	// Moves to the Sunday of the current week as Calendar's week fields define it, which
	    	// depends on the default locale's first day of the week.
	    	cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
	    	cal.set(Calendar.HOUR_OF_DAY, 0);
	    	cal.set(Calendar.MINUTE, 0);
	    	cal.set(Calendar.SECOND, 0);
	    	return time >= cal.getTimeInMillis();
	    }
	    
	    /** 是否早于本月 */
	    public static boolean isLastmonth(long time) {
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTimeInMillis(System.currentTimeMillis());
	    	cal.set(Calendar.DAY_OF_MONTH, 1);
	    	cal.set(Calendar.HOUR_OF_DAY, 0);
	    	cal.set(Calendar.MINUTE, 0);
	    	cal.set(Calendar.SECOND, 0);
	    	return time < cal.getTimeInMillis();
	    }
	    
	    /** 获取星期几 */
	    public static String getXinqi(long pointTime) {
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTimeInMillis(pointTime);
			int day = cal.get(Calendar.DAY_OF_WEEK);
			String xingqi = "";
			// Calendar.DAY_OF_WEEK is always 1 to 7, so one of the seven cases always sets the
			// name.
			switch (day) {
			case Calendar.SUNDAY:
				xingqi = "星期天";
				break;

			case Calendar.MONDAY:
				xingqi = "星期一";
				break;

			case Calendar.TUESDAY:
				xingqi = "星期二";
				break;

			case Calendar.WEDNESDAY:
				xingqi = "星期三";
				break;

			case Calendar.THURSDAY:
				xingqi = "星期四";
				break;

			case Calendar.FRIDAY:
				xingqi = "星期五";
				break;

			case Calendar.SATURDAY:
				xingqi = "星期六";
				break;

			}
			return xingqi;
		}
}
