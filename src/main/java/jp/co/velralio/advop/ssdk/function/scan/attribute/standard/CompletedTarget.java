package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;

/**
 * An enum class representing job completed target state.
 */
public enum CompletedTarget implements ScanJobAttribute {

    /**
     * represents job completed target state. 'AUTO'
     */
    AUTO("auto"),

    /**
     * represents job completed target state. 'SCAN'
     */
    SCAN("scan"),

    /**
     * represents job completed target state. 'PREVIEW'
     */
    PREVIEW("preview");

    private final String value;

    private CompletedTarget(String name) {
        this.value = name;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public Class<?> getCategory() {
        return CompletedTarget.class;
    }

    @Override
    public String getName() {
        // Returns the enum's simple name, "CompletedTarget", not the constant's value.
        return CompletedTarget.class.getSimpleName();
    }

    /**
     * Volatile so another thread sees either null or the fully built map.
     */
    private static volatile Map<String, CompletedTarget> states = null;

    /**
     * The map is built lazily; two threads may both build it, which is harmless because both hold
     * the same entries.
     */
    private static Map<String, CompletedTarget> getStates() {
        if (states == null) {
            CompletedTarget[] values = CompletedTarget.values();
            Map<String, CompletedTarget> tmpMap = new HashMap<String, CompletedTarget>(
                    values.length);
            for (CompletedTarget state : values) {
                // Keyed by the lowercase string, so "scan" maps to SCAN and "SCAN" finds nothing.
                tmpMap.put(state.value, state);
            }
            states = tmpMap;
        }
        return states;
    }

    /**
     * Get job completed target from string.
     *
     * @param name job completed target string.
     * @return job completed target object.
     */
    public static CompletedTarget fromString(String name) {
        // Returns null for an unknown name or for null, since HashMap accepts a null key.
        return getStates().get(name);
    }
}
