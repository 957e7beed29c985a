/*
 * Extends the max/min/step range with two more strings, a continuous-wait value and an off value,
 * and builds instances from a RangeWaitElement.
 */
package jp.co.velralio.advop.ssdk.function.scan.supported;

import jp.co.velralio.ssdk.sample.wrapper.common.RangeWaitElement;

public final class MaxMinWaitSupported extends MaxMinSupported {

    private String continuousWait;
    private String off;

    public MaxMinWaitSupported(String maxValue, String minValue, String step, String continuousWait, String off) {
        super(maxValue, minValue, step);
        this.continuousWait = continuousWait;
        this.off = off;
    }

    /**
     * Copies all five strings from the element in constructor order; a null element yields null
     * instead of an object, so callers must check the result.
     */
    public static MaxMinWaitSupported getMaxMinWaitSupported(RangeWaitElement element) {
        if (element == null) {
            return null;
        }
        return new MaxMinWaitSupported(
                element.getMaxValue(),
                element.getMinValue(),
                element.getStep(),
                element.getContinuousWaitValue(),
                element.getOffValue());
    }

    public String getContinuousWaitValue() {
        return continuousWait;
    }

    public String getOffValue() {
        return off;
    }

}
