/*
 * A request attribute named jobStoppedTimeoutPeriod whose value is fixed at -1 by the constructor,
 * because the field is final and nothing else assigns it. getSupportedValue separately builds the
 * supported wait range from a RangeWaitElement.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxMinWaitSupported;
import jp.co.velralio.ssdk.sample.wrapper.common.RangeWaitElement;

/**
 * A class representing Jod Stopped time out period.
 */
public final class JobStoppedTimeoutPeriod implements ScanRequestAttribute {
    private static final String JOB_STOPPED_TIMEOUT_PERIOD = "jobStoppedTimeoutPeriod";

    private final int TIMEOUT_NONE = -1;

    /**
     * constructor.
     */
    public JobStoppedTimeoutPeriod() {
        this.mTimeoutPeriod = -1;
    }

    @Override
    public Class<?> getCategory() {
        return JobStoppedTimeoutPeriod.class;
    }

    @Override
    public String getName() {
        return JOB_STOPPED_TIMEOUT_PERIOD;
    }

    @Override
    public Object getValue() {
        // Returns the int boxed as an Integer, so callers reading it as an Object get Integer -1.
        return mTimeoutPeriod;
    }

    private final int mTimeoutPeriod;

    /**
     * Return MaxMinWaitSupported object.
     *
     * @param range the supported range value.
     */
    public static MaxMinWaitSupported getSupportedValue(RangeWaitElement range) {
        // Delegates to MaxMinWaitSupported and uses no instance state.
        return MaxMinWaitSupported.getMaxMinWaitSupported(range);
    }
}
