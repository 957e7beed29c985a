package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.List;
import java.util.Map;

/**
 * Read access to one decoded JSON object. A null map reads as an object without keys.
 */
public class Element {

    /**
     * The decoded JSON object (key to String, Boolean, Number, Map, List or null).
     */
    protected final Map<String, Object> values;

    /**
     * Wraps the given map without copying it.
     *
     * @param values decoded JSON object
     */
    public Element(Map<String, Object> values) {
        // The map may be null. Every read goes through getValue, which treats a null map as empty,
        // while getValues still returns that null.
        this.values = values;
    }

    /**
     * Gets the raw value of a key.
     *
     * @param key JSON key
     * @return the value, or null when absent
     */
    public Object getValue(String key) {
        return values == null ? null : values.get(key);
    }

    /**
     * Gets the wrapped map itself.
     *
     * @return the map given to the constructor
     */
    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * Gets a value as text; numbers and booleans give their string form.
     *
     * @param key JSON key
     * @return the text, or null when absent
     */
    public String getStringValue(String key) {
        Object value = getValue(key);
        // This is the value's toString, e.g. Integer 2 reads "2" and Boolean true reads "true".
        return value == null ? null : value.toString();
    }

    /**
     * Gets a boolean value.
     *
     * @param key JSON key
     * @return the value, or null when absent
     */
    public Boolean getBooleanValue(String key) {
        // The value must be a Boolean or absent. Any other type throws ClassCastException.
        return (Boolean) getValue(key);
    }

    /**
     * Gets a number as an Integer.
     *
     * @param key JSON key
     * @return the value, or null when absent
     */
    public Integer getIntValue(String key) {
        Object value = getValue(key);
        // Any Number is narrowed, so BigDecimal 2.9 gives 2 and Long 4294967297 keeps its low 32
        // bits and gives 1.
        return value == null ? null : Integer.valueOf(((Number) value).intValue());
    }

    /**
     * Gets a nested JSON object.
     *
     * @param key JSON key
     * @return the object's map, or null when absent
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getObjectValue(String key) {
        return (Map<String, Object>) getValue(key);
    }

    /**
     * Gets a JSON array.
     *
     * @param key JSON key
     * @return the array's list, or null when absent
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getArrayValue(String key) {
        // The cast is unchecked, so a wrong item type fails only where an item is used.
        return (List<T>) getValue(key);
    }
}
