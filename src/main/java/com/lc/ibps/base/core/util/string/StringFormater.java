/*
 * Regex helpers for placeholder text: one collects the matches, the other substitutes them from a
 * map.
 */
package com.lc.ibps.base.core.util.string;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 按正则取出/替换文本中的占位片段。
 */
public class StringFormater {

	/**
	 * 文本中regex的每个匹配，按出现顺序映射为其自身。
	 */
	public static Map<String, String> transferKeyAndToReplace(String text, String regex) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		Matcher matcher = Pattern.compile(regex).matcher(text);
		while (matcher.find()) {
			// A repeated match collapses into one entry at its first position, because re-putting
			// a key keeps the LinkedHashMap order.
			map.put(matcher.group(), matcher.group());
		}
		return map;
	}

	/**
	 * 将regex的每个匹配替换为map中整个匹配对应的值；没有时取第一个分组对应的值；都没有则保留原文。
	 */
	public static String replaceByMap(String text, Map<String, String> map, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String whole = matcher.group();
			String value = map.get(whole);
			// Example: regex \{(\w+)\} on "Hi {name}" with map {name=Bob}. "{name}" is absent from
			// the map, so group 1, "name", supplies Bob, and the result is "Hi Bob".
			if (value == null && matcher.groupCount() > 0 && matcher.group(1) != null) {
				value = map.get(matcher.group(1));
			}
			if (value == null) {
				value = whole;
			}
			// quoteReplacement keeps $ and \ in the value literal; without it they would be read
			// as group references.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		// Copies the text after the last match; with no match the result equals the input.
		matcher.appendTail(sb);
		return sb.toString();
	}
}
