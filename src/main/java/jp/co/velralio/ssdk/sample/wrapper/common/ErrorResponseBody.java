package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The body of an error answer: its error list and the restriction panels that apply.
 */
public class ErrorResponseBody extends Element implements ResponseBody {

    /**
     * These are the keys of the error object. The two message keys are read by the nested Errors
     * class.
     */
    private static final String KEY_ERRORS = "errors";
    private static final String KEY_RESTRICTION_PANEL_ID = "restrictionPanelId";
    private static final String KEY_MESSAGE_ID = "messageId";
    private static final String KEY_MESSAGE = "message";

    /**
     * Wraps a decoded error answer.
     *
     * @param values decoded JSON object
     */
    public ErrorResponseBody(Map<String, Object> values) {
        super(values);
    }

    /**
     * @return the errors, empty when none are given
     */
    public List<Errors> getErrors() {
        // A fresh list is built on each call. An absent "errors" key gives an empty list, never
        // null.
        List<Errors> errors = new ArrayList<Errors>();
        List<Map<String, Object>> list = getArrayValue(KEY_ERRORS);
        if (list != null) {
            for (Map<String, Object> map : list) {
                errors.add(new Errors(map));
            }
        }
        return errors;
    }

    /**
     * @return the restriction panel ids, or null when absent
     */
    public List<String> getRestrictionPanelId() {
        // Unlike getErrors, an absent key comes back as null here, and the item type is not
        // checked.
        return getArrayValue(KEY_RESTRICTION_PANEL_ID);
    }

    /**
     * One error: its message id and message.
     */
    public static class Errors extends Element {

        /**
         * Wraps one error object.
         *
         * @param values decoded JSON object
         */
        public Errors(Map<String, Object> values) {
            super(values);
        }

        /**
         * @return the message id, e.g. "error.system_busy"
         */
        public String getMessageId() {
            // The value is read through getStringValue, so a numeric id comes back in its string
            // form.
            return getStringValue(KEY_MESSAGE_ID);
        }

        /**
         * @return the message text
         */
        public String getMessage() {
            return getStringValue(KEY_MESSAGE);
        }
    }
}
