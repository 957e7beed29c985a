package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Map;

/**
 * A supported range: maximum, minimum and step, each as text.
 */
public class RangeElement extends Element {

    private static final String KEY_MAX_VALUE = "maxValue";
    private static final String KEY_MIN_VALUE = "minValue";
    private static final String KEY_STEP = "step";

    /**
     * Wraps a range object.
     *
     * @param values decoded JSON object
     */
    public RangeElement(Map<String, Object> values) {
        super(values);
    }

    /**
     * @return the maximum value
     */
    public String getMaxValue() {
        // The bounds are read as text whatever their JSON type, e.g. a numeric 100 reads "100", so
        // callers parse them themselves.
        return getStringValue(KEY_MAX_VALUE);
    }

    /**
     * @return the minimum value
     */
    public String getMinValue() {
        return getStringValue(KEY_MIN_VALUE);
    }

    /**
     * @return the step between values
     */
    public String getStep() {
        return getStringValue(KEY_STEP);
    }
}
