package jp.co.velralio.advop.ssdk.function.scan.attribute;

import jp.co.velralio.advop.ssdk.function.attribute.Attribute;

/**
 * An interface representing scan request attributes.
 */
public interface ScanRequestAttribute extends Attribute {

    /**
     * Returns the attribute's value to be sent with the scan request; the concrete type depends on
     * the implementing class.
     */
    Object getValue();
}
