/*
 * Wraps a scan service attribute set for delivery to ScanServiceAttributeListener.attributeUpdate.
 */
package jp.co.velralio.advop.ssdk.function.scan.event;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;

public final class ScanServiceAttributeEvent {
    /**
     * Package-private rather than private, so classes in this package can read or replace it
     * directly without the getter.
     */
    ScanServiceAttributeSet mAttributes = null;

    public ScanServiceAttributeEvent(ScanServiceAttributeSet attributes) {
        this.mAttributes = attributes;
    }

    public ScanServiceAttributeSet getAttributes() {
        return this.mAttributes;
    }
}
