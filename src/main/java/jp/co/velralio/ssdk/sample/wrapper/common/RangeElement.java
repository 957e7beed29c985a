package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Map;

/**
 * A supported range: maximum, minimum and step, each as text.
 */
public class RangeElement extends Element {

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
        return getStringValue("maxValue");
    }

    /**
     * @return the minimum value
     */
    public String getMinValue() {
        return getStringValue("minValue");
    }

    /**
     * @return the step between values
     */
    public String getStep() {
        return getStringValue("step");
    }
}
