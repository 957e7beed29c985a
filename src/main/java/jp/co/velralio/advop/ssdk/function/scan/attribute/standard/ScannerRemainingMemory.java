/*
 * Wraps the scanner's remaining memory as a scan service attribute whose category is this class
 * and whose name is the simple class name.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttribute;

/**
 * The scanner's remaining memory in percent, as the scanner status reports it.
 */
public final class ScannerRemainingMemory implements ScanServiceAttribute {

	/**
	 * Boxed, so it can hold null, and the getter returns it unchanged.
	 */
	private final Integer remainingMemory;

	public ScannerRemainingMemory(Integer remainingMemory) {
		this.remainingMemory = remainingMemory;
	}

	public Integer getRemainingMemory() {
		return remainingMemory;
	}

	@Override
	public Class<?> getCategory() {
		return ScannerRemainingMemory.class;
	}

	@Override
	public String getName() {
		return ScannerRemainingMemory.class.getSimpleName();
	}
}
