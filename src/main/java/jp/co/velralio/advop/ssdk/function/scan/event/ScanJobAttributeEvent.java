/*
 * Pairs a scan job with the attribute set updated for it, for delivery through
 * ScanJobAttributeListener.updateAttributes; there are no setters, so both values stay as given.
 */
package jp.co.velralio.advop.ssdk.function.scan.event;

import jp.co.velralio.advop.ssdk.function.scan.ScanJob;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttributeSet;

public final class ScanJobAttributeEvent {
    private ScanJob mEventSource = null;
    private ScanJobAttributeSet mScanJobAttributeSet = null;

    /**
     * Neither argument is checked, so either getter returns null when null was passed in.
     */
    public ScanJobAttributeEvent(ScanJob scanJob, ScanJobAttributeSet attr) {
        this.mEventSource = scanJob;
        this.mScanJobAttributeSet = attr;
    }

    public ScanJob getSource() {
        return this.mEventSource;
    }

    public ScanJobAttributeSet getUpdateAttributes() {
        return this.mScanJobAttributeSet;
    }
}
