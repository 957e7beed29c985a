package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.ssdk.function.attribute.Severity;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetScannerStatusResponseBody;

/**
 * The reasons of the scanner state, each with its severity. Reasons with an unknown device string
 * are left out; an unknown severity is held as null.
 */
public final class ScannerStateReasons implements ScanServiceAttribute {

	/**
	 * The map is keyed by reason. A reason repeated in the response keeps its first position but
	 * takes its last severity.
	 */
	private final Map<ScannerStateReason, Severity> reasons =
			new LinkedHashMap<ScannerStateReason, Severity>();

	/**
	 * Converts the status reasons of a scanner status response.
	 *
	 * @param values The status reasons.
	 * @return The reasons, in the order of the response.
	 */
	public static ScannerStateReasons convertFrom(GetScannerStatusResponseBody.ScannerStatusReasons values) {
		ScannerStateReasons ret = new ScannerStateReasons();
		// values must not be null; iterating a null list throws NullPointerException here.
		for (GetScannerStatusResponseBody.ScannerStatusReason value : values) {
			ScannerStateReason reason = ScannerStateReason.fromString(value.getReason());
			if (reason != null) {
				ret.reasons.put(reason, Severity.fromString(value.getSeverity()));
			}
		}
		return ret;
	}

	/**
	 * Returns all reasons.
	 *
	 * @return The reasons, in the order of the response.
	 */
	public Set<ScannerStateReason> getReasons() {
		// This returns a live key view, not a copy. Removing from it removes the reason and its
		// severity here.
		return reasons.keySet();
	}

	/**
	 * Returns the reasons of one severity.
	 *
	 * @param severity The severity.
	 * @return A new set of the reasons with that severity, in the order of the response.
	 */
	public Set<ScannerStateReason> scannerStateReasonSet(Severity severity) {
		// A new set is built per call, so changing it does not affect this object.
		Set<ScannerStateReason> set = new LinkedHashSet<ScannerStateReason>();
		for (Map.Entry<ScannerStateReason, Severity> entry : reasons.entrySet()) {
			// Identity comparison suits enum constants. Passing null selects the reasons stored
			// with a null severity.
			if (entry.getValue() == severity) {
				set.add(entry.getKey());
			}
		}
		return set;
	}

	@Override
	public Class<?> getCategory() {
		return ScannerStateReasons.class;
	}

	@Override
	public String getName() {
		return ScannerStateReasons.class.getSimpleName();
	}
}
