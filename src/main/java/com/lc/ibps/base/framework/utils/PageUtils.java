/*
 * Splits an array into consecutive copied chunks of a fixed size.
 */
package com.lc.ibps.base.framework.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 分批工具。
 */
public class PageUtils {

	/**
	 * 按size切分数组，如2500个元素、size为1000时得到1000、1000、500三段。
	 */
	public static <T> List<T[]> getAllPageDatas(int size, T[] array) {
		List<T[]> pages = new ArrayList<>();
		// size must be positive, since from advances only by size; an empty array gives an empty
		// list.
		for (int from = 0; from < array.length; from += size) {
			pages.add(Arrays.copyOfRange(array, from, Math.min(from + size, array.length)));
		}
		return pages;
	}
}
