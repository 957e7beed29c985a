package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;

/**
 * The reasons of the scan job state. Reasons with an unknown device string are left out.
 */
public final class ScanJobStateReasons implements ScanJobAttribute, Iterable<ScanJobStateReason> {

	/**
	 * A list keeps the status's order and keeps duplicates.
	 */
	private final List<ScanJobStateReason> reasons = new ArrayList<ScanJobStateReason>();

	/**
	 * Converts the job state reasons of a job status.
	 *
	 * @param values The device strings of the reasons.
	 * @return The reasons, in the order given; none for null.
	 */
	public static ScanJobStateReasons convertFrom(List<String> values) {
		ScanJobStateReasons ret = new ScanJobStateReasons();
		// A null list gives an empty object, not null, so callers can always iterate.
		if (values != null) {
			for (String value : values) {
				ScanJobStateReason reason = ScanJobStateReason.fromString(value);
				// Unknown strings are skipped. For example, ["cover_open",
				// "wait_for_next_original"] yields only WAIT_FOR_NEXT_ORIGINAL.
				if (reason != null) {
					ret.reasons.add(reason);
				}
			}
		}
		return ret;
	}

	@Override
	public Iterator<ScanJobStateReason> iterator() {
		// The iterator comes from the backing list, so its remove() changes this object.
		return reasons.iterator();
	}

	@Override
	public Class<?> getCategory() {
		return ScanJobStateReasons.class;
	}

	@Override
	public String getName() {
		return ScanJobStateReasons.class.getSimpleName();
	}
}
