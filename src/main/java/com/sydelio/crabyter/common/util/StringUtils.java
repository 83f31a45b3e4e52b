/*
 * Adds string checks and friendly date and time wording to the parent StringUtils. getFriendlyDate
 * and getFriendlyTime parse with a new SimpleDateFormat on each call and fall back to the input or
 * an empty string when parsing fails. checkPhone and isMobileNO test phone numbers, isEmail
 * matches a whole address against a regular expression, and getFilterData strips the text null.
 */
package com.sydelio.crabyter.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils extends com.wy.utils.StringUtils{
	public static String getFilterData(String sourceStr){
		// Removes every occurrence of "null", inside words too, so "nullable" becomes "able"; a
		// null argument gives "".
		return sourceStr == null?"":sourceStr.replace("null", "");
	}
	/**
	 * 将日期转换为友好的日期 如：当天的yyyy-MM-dd -> 今天
	 * 
	 */
	public static String getFriendlyDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Calendar clanderd = Calendar.getInstance();
			// Both dates are parsed from yyyy-MM-dd text, so both sit at local midnight, and
			// rounding absorbs a day of 23 or 25 hours.
			clanderd.setTime(sdf.parse(date));
			Calendar clandert = Calendar.getInstance();
			clandert.setTime(sdf.parse(sdf.format(new Date())));
			// 和今天相比较
			int result = (int) Math.round((clandert.getTimeInMillis() - clanderd
					.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
			// result is today minus date in days: yesterday gives 1 and the day after tomorrow
			// gives -2. A value of 2, the day before yesterday, passes this test but matches no
			// branch and keeps its original text, as do farther dates and unparsable input.
			if (Math.abs(result) <= 2) {
				if (result == 0) {
					date = "今天";
				} else if (1 == result) {
					date = "昨天";
				} else if (-1 == result) {
					date = "明天";
				} else if (-2 == result) {
					date = "后天";
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * 将时间转换为友好的时间段 如：18:32:04 -> 傍晚
	 *
	 */
	public static String getFriendlyTime(String time) {
		StringBuffer sb = new StringBuffer();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		try {
			Date date1 = sdf.parse(time);
			Calendar c1 = Calendar.getInstance();
			c1.setTime(date1);
			Date date2 = sdf.parse("00:00:00");
			Calendar c2 = Calendar.getInstance();
			c2.setTime(date2);
			// Both times fall on the same epoch day, so the difference is the time of day in
			// milliseconds whatever the time zone.
			long mill = c1.getTimeInMillis() - c2.getTimeInMillis();
			// Each bound is one second before a whole hour, so 21599000 is 05:59:59. For example,
			// 18:32:04 is 66724000 ms, above 61199000 (16:59:59) and at most 71999000 (19:59:59),
			// which gives 傍晚; a parse failure gives an empty string.
			if (mill <= 21599000) {
				sb.append("凌晨");
			} else if (mill > 21599000 && mill <= 32399000) {
				sb.append("早上");
			} else if (mill > 32399000 && mill <= 39599000) {
				sb.append("上午");
			} else if (mill > 39599000 && mill <= 50399000) {
				sb.append("中午");
			} else if (mill > 50399000 && mill <= 61199000) {
				sb.append("下午");
			} else if (mill > 61199000 && mill <= 71999000) {
				sb.append("傍晚");
			} else if (mill > 71999000 && mill <= 86399000) {
				sb.append("晚上");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	/**
	 * 验证手机格式
	 */
	public static boolean checkPhone(String phone) {
		String telRegex = "^13/d{9}||15[8,9]/d{8}$";
		// matches用来做各种复杂的字符串格式匹配。要注意的是，都是对整个字符串作匹配，只要有一处不符合规则，就会导致匹配失败。
		Pattern pattern = Pattern.compile(telRegex);
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();

	}
	/*
	 * 判断电话号码
	 */
	public static boolean isMobileNO(String mobiles){
		// Only the length is checked: any string of 11 or more characters passes, and null throws.
		if(mobiles.length() >= 11 ){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isEmail(String email) {
		// Null and empty are rejected before matching; matches needs the whole string to fit, so
		// "a.b@c-d.com" passes while one with a trailing space fails.
		if (null == email || "".equals(email))
			return false;
		Pattern p = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");// 复杂匹配
		Matcher m = p.matcher(email);
		return m.matches();
	}
}
