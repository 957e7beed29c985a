package jp.co.velralio.advop.ssdk.function.scan.attribute;

import jp.co.velralio.advop.ssdk.function.attribute.Attribute;

/**
 * An interface representing scan job attributes.
 */
public interface ScanJobAttribute extends Attribute {

}
