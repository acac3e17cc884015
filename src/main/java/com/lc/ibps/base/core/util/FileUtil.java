/*
 * Reads a whole classpath file into one string through hutool's ResourceUtil.
 */
package com.lc.ibps.base.core.util;

import cn.hutool.core.io.resource.ResourceUtil;

public class FileUtil {

	/**
	 * 以UTF-8读取类路径下的文件；文件不存在时抛出异常。
	 */
	public static String readByClassPath(String path) {
		return ResourceUtil.readUtf8Str(path);
	}
}
