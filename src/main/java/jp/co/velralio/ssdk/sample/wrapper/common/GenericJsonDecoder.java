package jp.co.velralio.ssdk.sample.wrapper.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decodes JSON text into maps and lists: objects become maps, arrays lists, integral numbers
 * Integer (Long when too large), other numbers BigDecimal, and JSON null becomes null.
 */
public final class GenericJsonDecoder {

    private GenericJsonDecoder() {
    }

    /**
     * Decodes a JSON object.
     *
     * @param json JSON text
     * @return the object's map, or null when the text is null or not a JSON object
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> decodeToMap(String json) {
        try {
            // Text that parses but is not an object, e.g. "[1]", makes the JSONObject constructor
            // throw JSONException, so it also yields null.
            return json == null ? null : (Map<String, Object>) convert(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Decodes a JSON array of objects.
     *
     * @param json JSON text
     * @return the array's list, or null when the text is null or not a JSON array
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> decodeToList(String json) {
        try {
            // The cast is unchecked, and items keep whatever type convert gives them.
            return json == null ? null : (List<Map<String, Object>>) convert(new JSONArray(json));
        } catch (JSONException e) {
            return null;
        }
    }

    private static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // The map keeps insertion order, so keys follow the order JSONObject.keys yields,
            // which need not be the order in the text.
            Map<String, Object> map = Utils.createElementMap();
            for (Iterator<String> it = object.keys(); it.hasNext();) {
                String key = it.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        }
        if (value instanceof Double) {
            // Going through the double's string form keeps its short decimal, so 0.1 becomes
            // BigDecimal 0.1 and not the long binary expansion that new BigDecimal(0.1) gives.
            return new BigDecimal(value.toString());
        }
        // JSON null arrives as the JSONObject.NULL sentinel. Turning it into Java null lets
        // Element report such keys as absent.
        return value == JSONObject.NULL ? null : value;
    }
}
