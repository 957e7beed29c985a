package jp.co.velralio.advop.ssdk.function.scan.attribute;

import jp.co.velralio.advop.ssdk.function.attribute.AttributeSet;

/**
 * An interface enabling to acquire a variety of scan service attributes bundled as a set.
 *
 * @see ScanServiceAttribute ScanServiceAttribute
 */
public interface ScanServiceAttributeSet extends AttributeSet<ScanServiceAttribute> {

}
