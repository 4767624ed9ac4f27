/*
 * Stand-in for the maker's JSON helper: Jackson 1.9's ObjectMapper, failures as unchecked
 * exceptions.
 */
package com.eltevel.utils.json;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonTool {
	private static final ObjectMapper mapper = new ObjectMapper();

	public static <T> T readValue(String json, Class<T> type) {
		try {
			return mapper.readValue(json, type);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read " + type.getSimpleName() + " from " + json, e);
		}
	}

	public static String writeValueAsString(Object value) {
		try {
			return mapper.writeValueAsString(value);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot write " + value, e);
		}
	}
}
