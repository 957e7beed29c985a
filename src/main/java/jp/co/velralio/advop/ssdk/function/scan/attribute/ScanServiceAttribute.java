package jp.co.velralio.advop.ssdk.function.scan.attribute;

import jp.co.velralio.advop.ssdk.function.attribute.Attribute;

/**
 * An interface representing scan service attributes.
 */
public interface ScanServiceAttribute extends Attribute {

}
