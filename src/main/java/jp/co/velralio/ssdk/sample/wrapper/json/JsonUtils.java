package jp.co.velralio.ssdk.sample.wrapper.json;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Access to the JSON encoder.
 */
public final class JsonUtils {

    /**
     * One encoder is shared by all callers. Each encode builds its own JSONStringer, so calls keep
     * no state between them.
     */
    private static final Encoder ENCODER = new Encoder();

    private JsonUtils() {
    }

    /**
     * @return the encoder
     */
    public static Encoder getEncoder() {
        return ENCODER;
    }

    /**
     * Writes maps, elements (as their maps), lists, strings, numbers, booleans, null and enums (as
     * their toString) as JSON text.
     */
    public static final class Encoder {

        private Encoder() {
        }

        /**
         * Encodes a value.
         *
         * @param value the value
         * @return its JSON text
         * @throws EncodedException when the value holds something JSON cannot carry
         */
        public String encode(Object value) throws EncodedException {
            try {
                // Written as the only item of an array, so any kind of value can be written.
                String text = new JSONStringer().array().value(toJson(value)).endArray().toString();
                // This strips the surrounding brackets, e.g. a string gives ["x"] and then "x",
                // and a map gives its plain object text.
                return text.substring(1, text.length() - 1);
            } catch (JSONException e) {
                throw new EncodedException(e);
            }
        }

        /**
         * Unlike JSONObject.wrap, keeps every Number (e.g. a decoded BigDecimal) a JSON number.
         */
        private static Object toJson(Object value) throws JSONException {
            if (value instanceof Map) {
                JSONObject object = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    // Keys go through String.valueOf, so a null key becomes "null".
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                }
                return object;
            }
            if (value instanceof Element) {
                // Elements are unwrapped to their maps, so a nested Element becomes a plain
                // object, and a null map becomes JSON null.
                return toJson(((Element) value).getValues());
            }
            if (value instanceof Enum) {
                // Enums are written with toString, not name, so an enum that overrides toString
                // controls its JSON text.
                return value.toString();
            }
            if (value instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object item : (Collection<?>) value) {
                    array.put(toJson(item));
                }
                return array;
            }
            // A Number is returned as it is so that JSONStringer writes it directly. A NaN or
            // infinite double makes it throw JSONException, which encode reports as
            // EncodedException.
            return value instanceof Number ? value : JSONObject.wrap(value);
        }
    }
}
