/*
 * Date helpers built on java.util.Calendar in the default time zone: current time, minute offsets,
 * next month, and splitting a range at monthly steps.
 */
package com.jalnovia.logger.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期工具类
 */
public class LoggerDateUtils {

	private LoggerDateUtils(){}
	
	/**
	 * 获取当前时间
	 * @return
	 */
	public static Date getCurrentDate(){
		return new Date();
	}
	
	/**
	 * 基于给定时间偏移若干分钟，可以取过去时间也可以未来
	 * @param date
	 * @param internal
	 * @return
	 */
	public static Date offsetMinutes(Date date, int internal){
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// A negative internal moves back, e.g. -5 gives five minutes earlier.
		cal.add(Calendar.MINUTE, internal);
		
		return cal.getTime();
	}
	
	/**
	 * 将日期按月逐次偏移拆分，两个时间为断点
	 * @param begin
	 * @param end
	 * @return
	 */
	public static Date[] dividedByMonth(Date begin, Date end){
		
		Calendar beginCal = Calendar.getInstance();
		beginCal.setTime(begin);
		
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(end);
		
		int beginYear = beginCal.get(Calendar.YEAR);
		int endYear = endCal.get(Calendar.YEAR);
		
		int beginMonth = beginCal.get(Calendar.MONTH);
		int endMonth = endCal.get(Calendar.MONTH);
		
		List<Date> list = new ArrayList<Date>();
		// The result starts with begin and ends with end; between them come begin plus 1, 2, ...
		// months, stopping at the first step past end or in end's month, e.g. Jan 15 to Mar 20
		// gives Jan 15, Feb 15, Mar 20.
		list.add(begin);
		
		//同月内不需要拆分
		if(beginYear == endYear && beginMonth == endMonth){
			list.add(end);
			return list.toArray(new Date[0]);
		}
		
		Date temp = begin;
		
		//需要拆分
		while(true){
			
			// Stepping from the previous step lets a clamped day carry forward: Jan 31 gives Feb
			// 28, then Mar 28.
			temp = nextMonth(temp);
			if(temp.after(end)){
				break;
			}else{
				
				Calendar tempCal = Calendar.getInstance();
				tempCal.setTime(temp);
					
				if(tempCal.get(Calendar.YEAR) == endYear && tempCal.get(Calendar.MONTH) == endMonth)
					break;
				
				list.add(temp);
			}
			
		} 
		
		list.add(end);
		
		return list.toArray(new Date[0]);
	}
	
	/**
	 * 返回下个月
	 * @param date
	 * @return
	 */
	public static Date nextMonth(Date date){
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.add clamps the day to the length of the month, e.g. Jan 31 gives Feb 28 or 29.
		cal.add(Calendar.MONTH, 1);
		
		return cal.getTime();
	}
	
	/**
	 * Prints the split of two sample times in the same month, which come back as just begin and
	 * end.
	 */
	public static void main(String[] args) throws ParseException{
		
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		Date begin = format.parse("2014-8-30 12:00:00");
		Date end = format.parse("2014-08-31 11:30:00");
		
		Date[] dates = dividedByMonth(begin, end);
		
		for(Date t : dates){
			
			System.out.println(format.format(t));
			
		}
	}
	
}
