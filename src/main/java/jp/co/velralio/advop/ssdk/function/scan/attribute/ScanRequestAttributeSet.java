package jp.co.velralio.advop.ssdk.function.scan.attribute;

import jp.co.velralio.advop.ssdk.function.attribute.AttributeSet;

/**
 * An interface enabling to acquire a variety of scan request attributes bundled as a set.
 *
 * @see ScanRequestAttribute ScanRequestAttribute
 */
public interface ScanRequestAttributeSet extends AttributeSet<ScanRequestAttribute> {

}
