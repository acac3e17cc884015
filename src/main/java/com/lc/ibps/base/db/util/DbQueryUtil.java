/*
 * Turns a query parameter's type code into the parameter key, the comparison operator and a typed
 * value for a database query. getField and getCompare check the same code lists. So "LL" yields
 * key "begin_x" with GREAT_EQUAL, and "LG" yields "end_x" with LESS_EQUAL. getObjValue then
 * converts the raw text to the Java type its code names. All methods are static and keep no state.
 */
package com.lc.ibps.base.db.util;

import cn.hutool.core.util.RandomUtil;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.base.core.util.time.DateUtil;
import com.lc.ibps.base.core.util.time.TimeUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

public class DbQueryUtil {
	/**
	 * 获取查询的字段名称
	 * @param type
	 * @param paramName
	 * @return
	 */
	public static  String getField(String type,String paramName){
		// paramName must be non-null. Only the text after the first dot is kept, so "t.age"
		// becomes "age" and "a.b.c" becomes "b.c".
		if(paramName.indexOf(".")>-1){
			paramName=paramName.substring(paramName.indexOf(".")+1);
		}
		
		if("LL".equals(type) || "NL".equals(type) || "DBL".equals(type) || "BDL".equals(type) || "FTL".equals(type) || "SNL".equals(type) || "DL".equals(type)){
			return "begin_"+paramName;
		}	
		else if("LG".equals(type) || "NG".equals(type) || "DBG".equals(type) || "BDG".equals(type) || "FTG".equals(type) || "SNG".equals(type) || "DG".equals(type)){
			return "end_"+paramName;
		}
		else{
			// Codes that are neither lower nor upper bounds, including null, go to
			// getMultipleValueField.
			return getMultipleValueField(type,paramName);
		}
	}
	
	public static  String getMultipleValueField(String type,String paramName){
		if("SMV".equals(type) || "SLMV".equals(type) || "SLLMV".equals(type) || "SLRMV".equals(type)
				|| "LMV".equals(type) || "NMV".equals(type) || "DBMV".equals(type)
				|| "BDMV".equals(type) || "FTMV".equals(type) || "SNMV".equals(type) || "DMV".equals(type)){
			// A random int is appended, e.g. "name_123456"; any other code keeps the name as
			// given.
			return paramName+"_"+ RandomUtil.randomInt();
		}
		return paramName;
	}
	
	/**
	 * 获取比较的方式
	 * @param type
	 * @return
	 */
	public static  QueryOP getCompare(String type){		
		if("S".equals(type) || "D".equals(type)){
			return QueryOP.EQUAL;
		}
		else if("SL".equals(type) || "SLR".equals(type) || "SLL".equals(type)  ){
			return QueryOP.LIKE;
		}
		else if("SIN".equals(type) ){
			return QueryOP.IN;
		}
		else if("LL".equals(type) || "NL".equals(type) || "DBL".equals(type) || "BDL".equals(type) || "FTL".equals(type) || "SNL".equals(type) || "DL".equals(type)){
			return QueryOP.GREAT_EQUAL;
		}			
		else if("LG".equals(type) || "NG".equals(type) || "DBG".equals(type) || "BDG".equals(type) || "FTG".equals(type) || "SNG".equals(type) || "DG".equals(type)){
			return QueryOP.LESS_EQUAL;
		}
		else{
			// Any code not listed, including null, plain "L" or "N" and every multi-value code,
			// compares with EQUAL.
			return QueryOP.EQUAL;
		}
	}
    /**
     * 类型转换强化 强转的数据必须满足要求类型
     * @param type
     * @param paramValue
     * @return
     */
    public static Object getObjValue(String type, String paramValue) {
    	// Without a format, the date codes use the one-argument parse.
    	return getObjValue(type, paramValue, null);
    }
	/**
     * 类型转换强化 强转的数据必须满足要求类型
     * @param type
     * @param paramValue
     * @param datefmt
     * @return
     */
    public static Object getObjValue(String type, String paramValue, String datefmt) {
    	Object value = null;
        if("S".equals(type)){
        	value = paramValue;    			
		}else if("SL".equals(type)){
			value = "%" + paramValue + "%";		
		}else if("SLR".equals(type)){
			value = paramValue + "%";
		}else if("SLL".equals(type)){
			value = "%" + paramValue;
		}else if("SIN".equals(type)){
			value = paramValue;
		}else if("L".equals(type) || "LL".equals(type) || "LG".equals(type)){
			// Number codes throw NumberFormatException for non-numeric text, e.g. "12a" with "L".
			// The plain, lower and upper variants convert the same way.
			value = new Long(paramValue);			
		}else if("N".equals(type) || "NL".equals(type) || "NG".equals(type)){
			value = new Integer(paramValue);
		}else if("DB".equals(type) || "DBL".equals(type) || "DBG".equals(type)){
			value = new Double(paramValue);
		}else if("BD".equals(type) || "BDL".equals(type) || "BDG".equals(type)){
			value = new BigDecimal(paramValue);
		}else if("FT".equals(type) || "FTL".equals(type) || "FTG".equals(type)){
			value = new Float(paramValue);
		}else if("SN".equals(type) || "SNL".equals(type) || "SNG".equals(type)){
			value = new Short(paramValue);
		}else if("B".equals(type)){			
			if(StringUtil.isNumeric(paramValue)) {
				// Numeric text is true only when it equals 1, so "2" gives false. Other text goes
				// through Boolean, where only "true" in any case gives true.
				value = Integer.parseInt(paramValue)==1;
			}else {
				value = new Boolean(paramValue);
			}
			
		}else if("D".equals(type) || "DL".equals(type)){//类型注意格式问题
			// A value that does not match the given format is refused, as the number codes refuse
			// non-numeric text.
			if(StringUtil.isNotEmpty(datefmt)) {
				try {
					value = DateFormatUtil.parse(paramValue, datefmt);
				} catch (ParseException e) {
					// The checked ParseException is rethrown unchecked, so a bad date surfaces as
					// IllegalArgumentException. That is the supertype of the NumberFormatException
					// thrown for bad numbers.
					throw new IllegalArgumentException(e);
				}
			}else {
				value =DateFormatUtil.parse(paramValue);
			}
		}else if("DG".equals(type)){ // 加一天后仍为同一天时取加后的时间，否则取原日期
			Date date = null;
			if(StringUtil.isNotEmpty(datefmt)) {
				try {
					date = DateFormatUtil.parse(paramValue, datefmt);
				} catch (ParseException e) {
					throw new IllegalArgumentException(e);
				}
			}else {
				date = DateFormatUtil.parse(paramValue);
			}
			
			Date addDate = TimeUtil.getNextDaysMillis(date, 1);
			if(DateUtil.isSameDay(date, addDate)) {
				value = addDate;
			}else {
				value = date;
			}
		}else{
			// Unknown codes, including null, return the text unchanged, as "S" does.
			value = paramValue;
		}
        return value;
    }
}
