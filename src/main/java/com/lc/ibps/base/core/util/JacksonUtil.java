/*
 * Wraps one preconfigured ObjectMapper for writing JSON, reading JSON into maps or typed objects,
 * and checking its shape. Jackson's checked JsonProcessingException is rethrown as BaseException,
 * except in isJson, which answers false.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.lc.ibps.base.core.exception.BaseException;

public class JacksonUtil {
	/**
	 * Configured once and shared by every call. Beans with no properties serialize as {} instead
	 * of failing, and unknown JSON properties are ignored when reading into a class.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
			.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

	public static String toJsonString(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new BaseException(e);
		}
	}

	/**
	 * 是否为JSON对象或数组文本。
	 */
	public static boolean isJson(String text) {
		if (text == null || text.trim().isEmpty()) {
			return false;
		}
		try {
			JsonNode node = MAPPER.readTree(text);
			// Only objects and arrays count: "{}" and "[1]" give true, while valid scalars such as
			// "42" give false.
			return node != null && node.isContainerNode();
		} catch (JsonProcessingException e) {
			return false;
		}
	}

	public static Map<String, Object> toMap(String json) {
		try {
			return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {
			});
		} catch (JsonProcessingException e) {
			throw new BaseException(e);
		}
	}

	/**
	 * Applies the same rule as BeanUtils.isNotEmpty, so a blank string or an empty map counts as
	 * empty.
	 */
	public static boolean isNotEmpty(Object obj) {
		return BeanUtils.isNotEmpty(obj);
	}

	public static <T> T getDTO(String json, Class<T> clazz) {
		try {
			return MAPPER.readValue(json, clazz);
		} catch (JsonProcessingException e) {
			throw new BaseException(e);
		}
	}
}
