package jp.co.velralio.advop.ssdk.function.scan.attribute;

import jp.co.velralio.advop.ssdk.function.attribute.HashAttributeSet;

/**
 * A set of scan service attributes keyed by category.
 */
public class HashScanServiceAttributeSet extends HashAttributeSet<ScanServiceAttribute>
        implements ScanServiceAttributeSet {
}
