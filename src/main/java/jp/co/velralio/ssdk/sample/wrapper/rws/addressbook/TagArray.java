package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;

/**
 * The tags of a tag list, in order.
 */
public class TagArray extends ArrayElement<Tag> {

	/** Wraps the decoded tag list. */
	public TagArray(List<Map<String, Object>> list) {
		super(list);
	}

	/**
	 * Builds the Tag for one decoded map of the list.
	 */
	@Override
	protected Tag createElement(Map<String, Object> values) {
		return new Tag(values);
	}

}
