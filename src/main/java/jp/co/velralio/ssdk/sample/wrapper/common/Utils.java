package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers for building elements.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * @return a new empty map for a JSON object, keeping key order
     */
    public static Map<String, Object> createElementMap() {
        // The map keeps insertion order, so decoded and built objects hold their keys in the order
        // they were put.
        return new LinkedHashMap<String, Object>();
    }
}
