/*
 * Typed read access to an address entry stored as a map: string fields are read by fixed keys, and
 * the nested maps for address-book and manual destinations are wrapped in small Element subclasses
 * that expose one field each.
 */
package jp.co.velralio.advop.simpleapp.common;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

public class InfoAddress extends Element {

    public static final String      INFO_ADDRESS                                 = "infoAddress";

    private static final String KEY_DESTINATION_TYPE                        = "destinationType";
    private static final String KEY_DESTINATION_KIND                        = "destinationKind";
    private static final String KEY_ADDRESSBOOK_DESTINATION_SETTING         = "addressbookDestinationSetting";
    private static final String KEY_MANUAL_DESTINATION_SETTING              = "manualDestinationSetting";

	public InfoAddress(Map<String, Object> values) {
		super(values);
	}

    public String getDestinationType() {
        return super.getStringValue(KEY_DESTINATION_TYPE);
    }

    public String getDestinationKind() {
        return super.getStringValue(KEY_DESTINATION_KIND);
    }

    /**
     * Wraps the nested map under addressbookDestinationSetting; returns null when getObjectValue
     * gives null, so callers must check before reading the entry id.
     */
    public InfoAddressbookDestinationSetting getAddressbookDestinationSetting() {
        Map<String, Object> value =  getObjectValue(KEY_ADDRESSBOOK_DESTINATION_SETTING);
        return value == null ? null : new InfoAddressbookDestinationSetting(value);
    }

    /**
     * Same null rule for the manual destination map.
     */
    public InfoManualDestinationSetting getManualDestinationSetting() {
        Map<String, Object> value = getObjectValue(KEY_MANUAL_DESTINATION_SETTING);
        return value == null ? null : new InfoManualDestinationSetting(value);
    }

	/**
	 * Read view over a manual destination map exposing only its mailAddress string.
	 */
	public static class InfoManualDestinationSetting extends Element {

	    private static final String KEY_MAIL_ADDRESS                                 = "mailAddress";

		public InfoManualDestinationSetting(Map<String, Object> values) {
			super(values);
		}

	    public String getMailAddress() {
	        return super.getStringValue(KEY_MAIL_ADDRESS);
	    }

	}

    /**
     * Read view over an address-book destination map exposing only its entryId string.
     */
    public static class InfoAddressbookDestinationSetting extends Element {

        private static final String KEY_ENTRY_ID                                     = "entryId";

        public InfoAddressbookDestinationSetting(Map<String, Object> values) {
            super(values);
        }

        public String getEntryId() {
            return super.getStringValue(KEY_ENTRY_ID);
        }

    }

}
