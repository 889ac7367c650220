/*
 * Typed getters over a map of loosely typed server values. Each getter first goes through value(),
 * which treats a JSON null like a missing key, then converts what it finds. The numeric and
 * boolean getters share number(), which accepts numbers, booleans and numeric strings, so a
 * missing or unreadable key gives 0 or false. getString, getArray and getDictionary give null
 * instead, unless a default is passed.
 */
package com.belratix.base;

import java.util.HashMap;
import java.util.List;

/** Server data: a map of the JSON object's keys to numbers, strings, lists, nested maps and model objects. */
public class StormHashMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 2410836124773640157L;

	public static final StormHashMap EMPTY_MAP = new ImmutableStormHashMap();

	public StormHashMap() {
	}

	private Object value(String key) {
		Object value = get(key);
		// Folding JSONObject.NULL into null lets every getter fall back to its default for an
		// explicit null, the same as for an absent key.
		return (value == null || value == org.json.JSONObject.NULL) ? null : value;
	}

	private double number(String key) {
		Object value = value(key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		if (value instanceof String) {
			try {
				// Trimming lets " 12.5 " read as 12.5; text such as "abc" lands in the catch and
				// counts as 0.
				return Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public int getInt(String key) {
		Object value = value(key);
		// A Number is converted directly rather than through double, so a large long keeps all its
		// digits.
		return (value instanceof Number) ? ((Number) value).intValue() : (int) number(key);
	}

	public long getLong(String key) {
		Object value = value(key);
		return (value instanceof Number) ? ((Number) value).longValue() : (long) number(key);
	}

	public float getFloat(String key) {
		return (float) number(key);
	}

	public boolean getBoolean(String key) {
		Object value = value(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String) {
			String s = ((String) value).trim();
			// "yes" and "TRUE" give true; otherwise the text must parse to a nonzero number, so
			// "2" is true while "0" and "no" are false.
			return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || (number(key) != 0);
		}
		return number(key) != 0;
	}

	public String getString(String key) {
		Object value = value(key);
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			// Whole doubles print without a fraction, so 3.0 gives "3" and 2.5 stays "2.5".
			// Infinity and NaN fail this test and keep toString().
			if (d == Math.rint(d) && !Double.isInfinite(d)) {
				return String.valueOf((long) d);
			}
		}
		return value == null ? null : value.toString();
	}

	/** A name to show: the string, trimmed, or "" when there is none. */
	public String getName(String key) {
		String name = getString(key);
		return name == null ? "" : name.trim();
	}

	@SuppressWarnings("rawtypes")
	public List getArray(String key) {
		Object value = value(key);
		return (value instanceof List) ? (List) value : null;
	}

	@SuppressWarnings("rawtypes")
	public List getArray(String key, List defaultValue) {
		List list = getArray(key);
		return list == null ? defaultValue : list;
	}

	public StormHashMap getDictionary(String key) {
		Object value = value(key);
		return (value instanceof StormHashMap) ? (StormHashMap) value : null;
	}

	public StormHashMap getDictionary(String key, StormHashMap defaultValue) {
		StormHashMap map = getDictionary(key);
		return map == null ? defaultValue : map;
	}
}
