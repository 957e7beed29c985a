package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;

/**
 * The entries of one page of an entry list, in order.
 */
public class EntryArray extends ArrayElement<Entry> {

	/** Wraps the decoded entry list. */
	public EntryArray(List<Map<String, Object>> list) {
		super(list);
	}

	@Override
	protected Entry createElement(Map<String, Object> values) {
		return new Entry(values);
	}

}
