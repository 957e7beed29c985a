package jp.co.velralio.advop.ssdk.function.scan.attribute;

import jp.co.velralio.advop.ssdk.function.attribute.HashAttributeSet;

/**
 * A set of scan request attributes keyed by category; getList gives them in order of addition.
 */
public class HashScanRequestAttributeSet extends HashAttributeSet<ScanRequestAttribute>
        implements ScanRequestAttributeSet {
}
