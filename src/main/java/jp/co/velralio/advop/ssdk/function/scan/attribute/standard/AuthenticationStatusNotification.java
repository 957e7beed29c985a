/*
 * Holds the authentication status notification setting as a boolean, reported under the name
 * authenticationStatusNotification, and fromBoolean turns a Boolean back into the matching
 * constant.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttribute;

/**
 * An enum class representing 'Authentication status notification' attribute.
 */
public enum AuthenticationStatusNotification implements ScanServiceAttribute {
    /**
     * Authentication status notification. ON
     */
    ON(true),

    /**
     * Authentication status notification. OFF
     */
    OFF(false);

    private static final String AUTH_STATUS_NOTIFICATION = "authenticationStatusNotification";

    private final boolean value;

    private AuthenticationStatusNotification(boolean value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return AuthenticationStatusNotification.class;
    }

    @Override
    public String getName() {
        return AUTH_STATUS_NOTIFICATION;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Compares each constant's boxed value with the argument, so Boolean.TRUE gives ON and
     * Boolean.FALSE gives OFF, while null matches neither and returns null.
     */
    public static AuthenticationStatusNotification fromBoolean(Boolean value) {
        for (AuthenticationStatusNotification type : AuthenticationStatusNotification
                .values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }
        return null;
    }
}
