package jp.co.velralio.advop.ssdk.function.attribute;

import java.util.Locale;

/**
 * An enum class representing the severity of a state reason; the device string is the constant's
 * name in lower case ("error"); other severities are not represented.
 */
public enum Severity {
    /**
     * The reason is an error.
     */
    ERROR;

    @Override
    public String toString() {
        // Locale.ROOT keeps the device string independent of the device's default locale.
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Returns the severity of a device string.
     *
     * @param value The device string.
     * @return The severity, or null for null or an unknown string.
     */
    public static Severity fromString(String value) {
        for (Severity e : values()) {
            // value is the argument of equals, so a null value matches nothing and the method
            // returns null.
            if (e.toString().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
