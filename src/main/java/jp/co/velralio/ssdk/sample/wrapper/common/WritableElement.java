package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Map;

/**
 * A JSON object that request bodies fill before it is encoded.
 */
public class WritableElement extends Element {

    /**
     * Wraps the map the setters write into.
     *
     * @param values map that receives the values
     */
    public WritableElement(Map<String, Object> values) {
        // values must be non-null for the setters, because writes do not treat a null map as empty
        // the way reads do.
        super(values);
    }

    /**
     * Sets a text value.
     *
     * @param key JSON key
     * @param value the text
     */
    public void setStringValue(String key, String value) {
        // Putting null stores the key with a null value, which the encoder writes as JSON null.
        // Use a remove method to drop the key.
        values.put(key, value);
    }

    /**
     * Sets a boolean value.
     *
     * @param key JSON key
     * @param value the value
     */
    public void setBooleanValue(String key, Boolean value) {
        values.put(key, value);
    }

    /**
     * Sets a nested JSON object.
     *
     * @param key JSON key
     * @param value the object's map
     */
    public void setObjectValue(String key, Map<String, Object> value) {
        values.put(key, value);
    }

    /**
     * Removes a text value.
     *
     * @param key JSON key
     * @return the removed text, or null
     */
    public String removeStringValue(String key) {
        // The cast applies to whatever was stored. A key holding a non-String throws
        // ClassCastException, and the key is already gone by then.
        return (String) values.remove(key);
    }

    /**
     * Removes a boolean value.
     *
     * @param key JSON key
     * @return the removed value, or null
     */
    public Boolean removeBooleanValue(String key) {
        return (Boolean) values.remove(key);
    }

    /**
     * Removes a nested JSON object.
     *
     * @param key JSON key
     * @return the removed map, or null
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> removeObjectValue(String key) {
        return (Map<String, Object>) values.remove(key);
    }
}
