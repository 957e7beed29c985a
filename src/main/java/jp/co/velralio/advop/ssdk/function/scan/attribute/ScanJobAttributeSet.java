package jp.co.velralio.advop.ssdk.function.scan.attribute;

import jp.co.velralio.advop.ssdk.function.attribute.AttributeSet;

/**
 * An interface enabling to acquire a variety of scan job attributes bundled as a set.
 *
 * @see ScanJobAttribute ScanJobAttribute
 */
public interface ScanJobAttributeSet extends AttributeSet<ScanJobAttribute> {

}
