package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * The destinations of a scan job, in the order they were added.
 */
public final class DestinationSetting implements ScanRequestAttribute {

	private static final String DESTINATION_SETTING = "destinationSetting";

	private final List<DestinationSettingItem> items = new ArrayList<DestinationSettingItem>();

	public void add(DestinationSettingItem item) {
		items.add(item);
	}

	public void remove(DestinationSettingItem item) {
		// This removes only the first equal item, so an item added twice is still held once.
		items.remove(item);
	}

	public void clear() {
		items.clear();
	}

	public int size() {
		return items.size();
	}

	/**
	 * Returns the held list itself, so changes to the setting show in it.
	 */
	public List<DestinationSettingItem> getItems() {
		return items;
	}

	@Override
	public Class<?> getCategory() {
		return DestinationSetting.class;
	}

	@Override
	public String getName() {
		return DESTINATION_SETTING;
	}

	/**
	 * Returns a new list of each item's getValue for the job request.
	 */
	@Override
	public Object getValue() {
		// A new list is built on each call, in the order of addition. An empty setting gives an
		// empty list.
		List<Object> list = new ArrayList<Object>();
		for (DestinationSettingItem item : items) {
			list.add(item.getValue());
		}
		return list;
	}
}
