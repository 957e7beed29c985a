/*
 * Copies a device range element's max, min and step strings into a holder; only the minimum has a
 * getter.
 */
package jp.co.velralio.advop.ssdk.function.scan.supported;

import jp.co.velralio.ssdk.sample.wrapper.common.RangeElement;

/**
 * A supported range: maximum, minimum and step, each as the device's text.
 */
public class MaxMinSupported {

    private String maxValue;
    private String minValue;
    private String step;

    public MaxMinSupported(String maxValue, String minValue, String step) {
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.step = step;
    }

    public static MaxMinSupported getMaxMinSupported(RangeElement element) {
        // A missing range yields null rather than a holder with null fields.
        if (element == null) {
            return null;
        }
        return new MaxMinSupported(element.getMaxValue(), element.getMinValue(), element.getStep());
    }

    public String getMinValue() {
        return minValue;
    }

}
