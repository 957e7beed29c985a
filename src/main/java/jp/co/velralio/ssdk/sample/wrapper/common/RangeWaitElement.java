package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Map;

/**
 * A supported waiting-time range, with the values meaning "wait without end" and "do not wait".
 */
public class RangeWaitElement extends RangeElement {

    private static final String KEY_CONTINUOUS_WAIT_VALUE = "continuousWaitValue";
    private static final String KEY_OFF_VALUE = "offValue";

    /**
     * Wraps a waiting-time range object.
     *
     * @param values decoded JSON object
     */
    public RangeWaitElement(Map<String, Object> values) {
        super(values);
    }

    /**
     * @return the value that means waiting without end
     */
    public String getContinuousWaitValue() {
        // Both special values are read as text, like the bounds, so compare them in the same form
        // used for getMinValue and getMaxValue.
        return getStringValue(KEY_CONTINUOUS_WAIT_VALUE);
    }

    /**
     * @return the value that means no waiting
     */
    public String getOffValue() {
        return getStringValue(KEY_OFF_VALUE);
    }
}
