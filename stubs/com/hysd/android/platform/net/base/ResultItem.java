// Stand-in for the hysd app framework: read access to one JSON object of a response. A key may be a
// path "a|b"; an object value comes back as a ResultItem, an array as a List of ResultItem (or of plain
// values), a missing key as null; keys match without regard to case when no exact key exists.
package com.hysd.android.platform.net.base;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResultItem {
    private final JSONObject json;

    public ResultItem(JSONObject json) {
        this.json = json;
    }

    public Object get(String key) {
        Object value = json;
        for (String part : key.split("\\|")) {
            if (!(value instanceof JSONObject)) {
                return null;
            }
            value = opt((JSONObject) value, part);
        }
        return wrap(value);
    }

    private static Object opt(JSONObject object, String key) {
        if (object.has(key)) {
            return object.opt(key);
        }
        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            String name = it.next();
            if (name.equalsIgnoreCase(key)) {
                return object.opt(name);
            }
        }
        return null;
    }

    private static Object wrap(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return new ResultItem((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(wrap(array.opt(i)));
            }
            return list;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public List<ResultItem> getItems(String key) {
        Object value = get(key);
        return value instanceof List ? (List<ResultItem>) value : null;
    }

    public String getString(String key) {
        Object value = get(key);
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && !Double.isInfinite((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? null : value.toString();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        try {
            return (int) Double.parseDouble(getString(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    public float getFloat(String key, float def) {
        try {
            return Float.parseFloat(getString(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
