/*
 * Wraps one shared Jackson 1.x ObjectMapper to turn JSON arrays into typed lists and lists back
 * into JSON text. Both directions swallow failures: parseList falls back to an empty list and
 * toJson to an empty string.
 */
package com.velbeno.alpha.ningxia.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;

/**
 * JSON序列化 反序列化工具
 *  
 */
public class JsonUtils {
	private static JsonUtils instance = null;
	private JsonGenerator generator = null;
	private ObjectMapper mapper = null;

	protected JsonUtils() {

		mapper = new ObjectMapper();
		try {
			generator = mapper.getJsonFactory().createJsonGenerator(
					System.out, JsonEncoding.UTF8);
			// JSON fields that the target class lacks are ignored instead of failing the whole
			// parse.
			mapper.getDeserializationConfig().set(
					DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取JsonUtils单例对象
	 * 
	 * @return JsonUtils对象
	 */
	public static JsonUtils getInstance() {
		if (instance == null) {
			synchronized (JsonUtils.class) {
				instance = new JsonUtils();
			}
		}
		return instance;
	}

	public <T extends Object> List<T> parseList(String json, Class<T> tCls) {
		List<T> ts;
		if (TextUtils.isEmpty(json)) {
		    ts = new ArrayList<T>();
		    return ts;
		}
		
		try {
			TypeFactory typeFactory = mapper.getTypeFactory();
			// Building the type ArrayList<tCls> makes Jackson create tCls elements rather than
			// generic maps.
			JavaType type = typeFactory.constructParametricType(
					java.util.ArrayList.class, tCls);
			ts = mapper.readValue(json, type);
		} catch (Exception e) {
			// A malformed string yields the same empty list as an empty one, so callers cannot
			// tell the two apart.
			ts = new ArrayList<T>();
		}

		return ts;
	}
	
	/**
	 * List<T>转json
	 * @param list
	 */
	public <T> String toJson(List<T> list) {
		if(list == null || list.size() == 0){
			return "";
		}
		
		String json = "";
		try {
			json = mapper.writeValueAsString(list);
		} catch (Exception e) {
		    
		}
		
		return json;
	}
}
