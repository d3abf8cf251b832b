/*
 * Converts between JSON text and Java objects by reflection, using org.json trees as the middle
 * form. On parsing, the text becomes a JSONObject or JSONArray, and jsonToActualTypeObject picks a
 * route by target class: base types go through string conversion, arrays are filled element by
 * element, Collection and Map targets go to jsonToMapOrCollection with their type arguments, and
 * other classes are filled field by field up the superclass chain. toJson goes the other way
 * through toJsonObject, building the tree recursively. Both directions share skip and fieldName,
 * so they handle the same fields under the same keys.
 */
package com.netease.loginapi.util.json;

import com.netease.loginapi.annotation.SerializedKey;
import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.util.ReflectUtil;
import com.netease.loginapi.util.json.reflect.TypeToken;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * A utility to parse object between Object and a Json String
 * </p>
 */
public class SJson implements Reserved {

	/**
	 * 查找泛型参数
	 */
	private static Type[] findAcutalTypes(Type klass) {
		// Climbs generic superclasses and stops at the first non-Class type. For a class declared
		// as extending ArrayList<String>, this returns [String]. If the chain ends past Object,
		// klass becomes null and the method returns null.
		while (klass instanceof Class) {
			klass = ((Class<?>) klass).getGenericSuperclass();
		}
		if (klass instanceof ParameterizedType) {
			ParameterizedType pt = (ParameterizedType) klass;
			return pt.getActualTypeArguments();
		}
		return null;
	}

    /**
     * 从String解析到指定类型的的对象，支持泛型类型
     */
    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        try {
            Object jsonObj = null;
            // The raw type picks the JSON root, so collection targets need array text and map
            // targets need object text.
            if (Collection.class.isAssignableFrom(typeToken.getRawType())) {
                jsonObj = new JSONArray(json);
            } else if (Map.class.isAssignableFrom(typeToken.getRawType())) {
                jsonObj = new JSONObject(json);
            } else {
                throw new JsonParseException("暂不支持除了Map和Collection之外类型的解析");

            }
            // mapObj is null here, so jsonToMapOrCollection creates the container itself.
            return (T) jsonToMapOrCollection(null, typeToken.getType(), jsonObj);
        } catch (Exception e) {
            JsonParseException.throwError(e);
        }
        return null;
    }

    private static Object jsonToMapOrCollection(Object mapObj,
			Type genericType, Object json) throws Exception {
		Type[] actualTypes = null;
		Class<?> mklass = null;
		// Parameterized types carry their own arguments; a plain Class has them looked up from its
		// generic superclass.
		if (genericType instanceof ParameterizedType) {
			ParameterizedType pt = (ParameterizedType) genericType;
			mklass = (Class<?>) pt.getRawType();
			actualTypes = pt.getActualTypeArguments();
		} else if(genericType instanceof Class<?>){
			mklass = (Class<?>) genericType;
			actualTypes = findAcutalTypes(genericType);
		}
		
		// An existing container, such as a field's current value, is filled in place; otherwise a
		// new one is made by reflection.
		if(mapObj == null){
			mapObj = ReflectUtil.newInstance(mklass);
		} 
		
		if(actualTypes != null){
			if(actualTypes.length == 0){
				return mapObj;
			}
			// If the container kind and the JSON node kind differ, the container is returned empty
			// without an error.
			if (mapObj instanceof Collection && json instanceof JSONArray) {
				Collection cmap = (Collection) mapObj;
				JSONArray jarray = (JSONArray) json;
				for (int i = 0; i < jarray.length(); i++) {
					Object item = jarray.isNull(i)? null: jarray.opt(i);
					Object wrapItem = jsonToObject(null, actualTypes[0], item);
					// Elements that convert to null are dropped, so the collection never gains
					// null entries.
					if(wrapItem != null){
						cmap.add(wrapItem);
					}
				}
			} else if (mapObj instanceof Map && json instanceof JSONObject) {
				JSONObject jobj = (JSONObject) json;
				Map<Object, Object> map = (Map<Object, Object>) mapObj;
				Type k = actualTypes[0];
				Type v = actualTypes[1];
				// JSON object keys are always strings, so only a String key type is accepted.
				if(!(k instanceof Class)){
					throw new JsonException("Complex map key is not supported currently");
				}
				if(!String.class.equals((Class<?>) k)){
					throw new JsonException("Complex map key is not supported currently");
				}
				for(Iterator<String> iterator = jobj.keys(); iterator.hasNext();){
					String key = iterator.next().toString();
					Object value = opt(jobj, key);
					// When an existing map is reused, entries with the same key are overwritten.
					map.put(key, jsonToObject(null, v, value));
				}
			}
		}
		return mapObj;
	}
	
	/**
	 * 从String解析到指定类型的的对象，支持泛型类型
	 */
	public static <T> T fromJson(String json, Class<T> klass) {
		Object jsonObj;
		try {
			// Input is always parsed as a JSONObject, so top-level array text ends in the
			// JSONException branch.
			jsonObj = new JSONObject(json);
			jsonObj = jsonToActualTypeObject(null, klass, jsonObj);
			// The callback runs only after every field has been set.
			if (jsonObj instanceof PostParseCallback) {
				((PostParseCallback) jsonObj).postParse();
			}
		} catch (JSONException e) {
			JsonParseException.throwError(e);
			return null;
		}
		return (T) jsonObj;
	}

	/**
	 * 生成对应类型的对象
	 */
	private static Object jsonToActualTypeObject(Object mapObj,
			Class<?> klass, Object json) throws JsonParseException {
		try {
			// Base types are checked first, so boxed numbers and strings never reach the container
			// or field paths.
			if (ReflectUtil.isBaseType(klass)) {
				return jsonToBaseType(klass, json, mapObj);
			} else if(klass.isArray()) {
				if(!(json instanceof JSONArray)){
					throw new JsonParseException("Can not parse array with " + json);
				}
				Class<?> cStr = klass.getComponentType();
				JSONArray jarray = (JSONArray) json;
				int len = jarray.length();
				// Array.set unwraps boxed values when the component type is primitive.
				Object array = Array.newInstance(cStr, len);
				for(int i = 0; i < len; i++) {
					Object item = jarray.isNull(i) ? null : jarray.opt(i);
					Object wrapItem = jsonToActualTypeObject(null, cStr, item);
					Array.set(array, i, wrapItem);
				}
				return array;
			} else if (Collection.class.isAssignableFrom(klass)
					|| Map.class.isAssignableFrom(klass)) {
				return jsonToMapOrCollection(mapObj, klass, json);
			} else if(klass.isEnum()) {
				// enums are not parsed and yield null
			} else if (json instanceof JSONObject) {
				// An existing value is reused only on an exact class match; a subclass instance is
				// replaced with a new klass instance.
				if(mapObj == null || !mapObj.getClass().equals(klass)){
					mapObj = ReflectUtil.newInstance(klass);
				}
				if(mapObj == null) return mapObj;
				JSONObject jo = (JSONObject) json;
				Class<?> c = klass;
				// Fields are visited from klass up to, but not including, Object, with subclass
				// fields first.
				for (;;) {
					if (Object.class.equals(c)) {
						break;
					}
					Field[] fields = c.getDeclaredFields();
					for (Field f : fields) {
						if (skip(f)) {
							continue;
						}
						f.setAccessible(true);
						String key = fieldName(f);
						// Missing keys and JSON nulls leave the field untouched, so it keeps its
						// default or existing value.
						Object value = opt(jo, key);
						if(value != null){
							Type genericType = f.getGenericType();
							if(ReflectUtil.isParameterizedType(genericType)){
								// The field's current value is passed on, so an existing
								// collection or map is filled rather than replaced.
								value = resolveGenericTypeObject(f.get(mapObj), (ParameterizedType) f.getGenericType(), value);
							} else if(genericType instanceof Class){
								Object originValue = f.get(mapObj);
								value = jsonToActualTypeObject(originValue, f.getType(), value);
							} else {
								throw new JsonParseException("Unsupported type " + f.getType().getCanonicalName());
							}
							
							f.set(mapObj, value);
						}
					}
					c = c.getSuperclass();
				}
				return mapObj;
			}
		} catch (Exception e) {
			JsonParseException.throwError(e);
		}

		// Enums, and object targets whose JSON is not a JSONObject, end here with null.
		return null;
	}
	
	/**
	 * 生成对应类型的对象
	 */
	private static Object jsonToObject(Object mapObj,
			Type type, Object json) throws JsonParseException {
		if (type instanceof ParameterizedType) {
			return resolveGenericTypeObject(mapObj, (ParameterizedType) type, json);
		} else if(type instanceof Class){
			return jsonToActualTypeObject(mapObj, (Class<?>) type, json); 
		}else{
			throw new JsonParseException("Unsupported generic type");
		}
	}
	
	/**
	 * Treats a missing key and a JSON null the same way, returning null for both.
	 */
	private static Object opt(JSONObject jobj, String key){
		if(jobj == null || key == null || jobj.isNull(key)){
			return null;
		}
		return jobj.opt(key);
	}

	/**
	 * 解析泛型类型对象
	 * @throws JsonParseException 
	 */
	private static Object resolveGenericTypeObject(Object mapObj, ParameterizedType value, Object json) throws JsonParseException {
		try {
			Type type = value.getRawType();
			if(!(type instanceof Class)){
				throw new JsonParseException("Can not parse type " + value + " while the raw type is not a actual type");
			}
			Class<?> klass = (Class<?>) type;
			if(!Collection.class.isAssignableFrom(klass) && !Map.class.isAssignableFrom(klass)
					&& !Iterator.class.isAssignableFrom(klass)){
				throw new JsonParseException("Unsupported generic type");
			}
			return jsonToMapOrCollection(mapObj, value, json);
		} catch (Exception e) {
			JsonParseException.throwError(e);
		}
		return null;
	}

	/**
	 * 字符串类型基础数据转换
	 */
	private static Object jsonToBaseType(Class<?> klass, Object json, Object mapObj) {
		// Conversion goes through the string form, so both 3 and "3" become int 3. Text that does
		// not parse, such as "3.5" for an int, yields 0.
		String value = json.toString();
		if (int.class.equals(klass) || Integer.class.equals(klass)) {
			mapObj = strToInt(value);
		} else if (long.class.equals(klass) || Long.class.equals(klass)) {
			mapObj = strToLong(value);
		} else if (double.class.equals(klass) || Double.class.equals(klass)) {
			mapObj = strToDouble(value);
		} else if(float.class.equals(klass) || Float.class.equals(klass)) {
			mapObj = strToFloat(value);
		} else if (boolean.class.equals(klass) || Boolean.class.equals(klass)) {
			mapObj = strToBool(value, false);
		} else {
			mapObj = value;
		}
		return mapObj;
	}


	/**
	 * Boolean.valueOf gives true only for "true" in any letter case, and false for anything else.
	 */
	private static boolean strToBool(String s, boolean def) {
		try {
			return Boolean.valueOf(s);
		} catch (Exception e) {
			return def;
		}
	}
	
	private static double strToDouble(String s) {
		try {
			return Double.valueOf(s);
		} catch (Exception e) {

		}
		return 0d;
	}
	
	private static float strToFloat(String s) {
		try {
			return Float.valueOf(s);
		} catch (Exception e) {

		}
		return 0f;
	}

	private static int strToInt(String s) {
		try {
			return Integer.valueOf(s);
		} catch (Exception e) {

		}
		return 0;
	}

	private static long strToLong(String s) {
		try {
			return Long.valueOf(s);
		} catch (Exception e) {

		}
		return 0;
	}

	/**
	 * Final, static and transient fields are ignored both when parsing and when serializing.
	 */
	private static boolean skip(Field f) {
		int mod = f.getModifiers();
		return Modifier.isFinal(mod) || Modifier.isStatic(mod)
				|| Modifier.isTransient(mod);
	}

	/**
	 * A SerializedKey annotation replaces the field name as the JSON key.
	 */
	private static String fieldName(Field f) {
		SerializedKey n = f.getAnnotation(SerializedKey.class);
		if (n != null) {
			return n.value();
		}
		return f.getName();
	}

	/**
	 * Returns "{}" whenever toJsonObject yields null: for a null argument, for an empty map, or
	 * after an exception.
	 */
	public static String toJson(Object object) {
		try {
			Object obj = toJsonObject(object);
			if (obj != null) {
				return obj.toString();
			}
		} catch (Exception e) {
			JsonEncodeException.throwError(e);
		}
		return "{}";
	}

	private static Object toJsonObject(Object object) {
		Object ret = null;
		try {
			Class<?> c = object.getClass();
			// Base-type values are put into the tree as they are.
			if (ReflectUtil.isBaseType(c)) {
				ret = object;
			} else if (Collection.class.isAssignableFrom(c)) {
				ret = new JSONArray();
				Collection<?> collection = (Collection<?>) object;
				for (Object o : collection) {
					((JSONArray) ret).put(toJsonObject(o));
				}
			} else if (Map.class.isAssignableFrom(c)) {
				Map<?, ?> map = ((Map<?, ?>) object);
				Iterator<?> iterator = map.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
					Object k = entry.getKey();
					Object v = entry.getValue();
					Object jsonKey = toJsonObject(k);
					v = toJsonObject(v);
					// The first entry fixes the result shape. A base-type key gives a JSONObject
					// keyed by its string, so {1:"a"} becomes {"1":"a"}. Any other key gives an
					// array of [key, value] pairs.
					if (ReflectUtil.isBaseType(k.getClass())) {
						if (ret == null) {
							ret = new JSONObject();
						}
						((JSONObject) ret).put(jsonKey.toString(), v);
					} else {
						if (ret == null) {
							ret = new JSONArray();
						}
						JSONArray item = new JSONArray();
						item.put(jsonKey);
						item.put(v);
						((JSONArray) ret).put(item);
					}
				}
			} else if (c.isArray()) {
				ret = new JSONArray();
				int len = Array.getLength(object);
				for (int i = 0; i < len; i++) {
					((JSONArray) ret).put(toJsonObject(Array.get(object, i)));
				}
			} else {			
				// Plain objects are written from their own and inherited fields, using the same
				// field rules as parsing.
				ret = new JSONObject();
				for (Class<?> k = c;; k = k.getSuperclass()) {
					if (Object.class.equals(k)) {
						break;
					}
					Field[] fields = k.getDeclaredFields();
					for (Field field : fields) {
						if (skip(field)) {
							continue;
						}
						field.setAccessible(true);
						String key = fieldName(field);
						((JSONObject) ret).put(key,
								toJsonObject(field.get(object)));
					}

				}
			}
		} catch (Exception e) {
			// Any exception drops everything built at this level. A caller that is nesting this
			// result still puts the null as the value.
			ret = null;
		}
		return ret;
	}
}
