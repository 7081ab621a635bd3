package cn.seldanix.process_utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts lists of plain objects to and from JSON arrays of objects. Each public field (int,
 * float or String) is a key of the same name; null fields are left out.
 */
public class JSONUtil {
    private static final String TAG = "JSONUtil";

    /** Returns a new mutable list; it is empty when the text is empty or not a valid array. */
    public static <T> List<T> parseArray(String json, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                T item = cls.newInstance();
                for (Field f : cls.getFields()) {
                    String key = f.getName();
                    if (!obj.has(key)) {
                        continue;
                    }
                    if (f.getType() == int.class) {
                        f.setInt(item, obj.getInt(key));
                    } else if (f.getType() == float.class) {
                        f.setFloat(item, (float) obj.getDouble(key));
                    } else {
                        f.set(item, obj.getString(key));
                    }
                }
                list.add(item);
            }
        } catch (Exception e) {
            Log.e(TAG, "parseArray(): " + e.getMessage());
            return new ArrayList<T>();
        }
        return list;
    }

    public static String compileArray(List<?> list) {
        JSONArray array = new JSONArray();
        try {
            for (Object item : list) {
                JSONObject obj = new JSONObject();
                for (Field f : item.getClass().getFields()) {
                    obj.put(f.getName(), f.get(item));
                }
                array.put(obj);
            }
        } catch (Exception e) {
            Log.e(TAG, "compileArray(): " + e.getMessage());
        }
        return array.toString();
    }
}
