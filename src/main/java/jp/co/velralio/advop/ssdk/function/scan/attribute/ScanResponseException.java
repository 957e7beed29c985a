/*
 * Wraps an InvalidResponseException as a scan exception that keeps the HTTP status code and, when
 * the response has a body, a map of error message IDs to messages plus the restriction panel IDs.
 * The constructor also sets two flags while it reads the errors. hasSkipError then combines the
 * status code with one of those flags, or with the map, to tell whether the failure is a
 * system-busy or cannot-accept-now case.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;

public class ScanResponseException extends ScanException {

    /**
     * Message ID when System busy.
     */
    public static final String SYSTEM_BUSY_KEY = "error.system_busy";

    /**
     * Message ID when cannot accept.
     */
    public static final String CANNOT_ACCEPT_NOW_KEY = "error.cannot_accept_now";

    /**
     * Message ID when no indispensable parameter.
     */
    public static final String NO_INDISPENSABLE_PARAM_KEY = "error.no_indispensable_param";

    /**
     * Message when no original.
     */
    public static final String NO_ORIGINAL_MSG = "no_original";

    /**
     * Message when print job suspend.
     */
    public static final String PRINT_JOB_SUSPEND_MSG = "print_job_suspend";

    /**
     * Message Id of senderEntryId.
     */
    public static final String SENDER_ENTRY_ID_MSG = "senderEntryId";

    private Map<String, String> mErrors;

    private List<String> mRestrictionPanelId;

    private boolean mErrorSystemBusy = false;

    private boolean mErrorSenderEntryId = false;

    private int status;

    public ScanResponseException(InvalidResponseException ex) {
        super(ex.getMessage());
        if (ex.hasBody() == true) {
            // The map is created only when a body exists, so hasErrors returning false means no
            // body was sent; if a message ID repeats, the last message wins.
            mErrors = new HashMap<String, String>();

            for (ErrorResponseBody.Errors errors : ex.getBody().getErrors()) {
                mErrors.put(errors.getMessageId(), errors.getMessage());
                if (SYSTEM_BUSY_KEY.equals(errors.getMessageId())) {
                    mErrorSystemBusy = true;
                }
                if (NO_INDISPENSABLE_PARAM_KEY.equals(errors.getMessageId())) {
                    // This flag is set by the no-indispensable-parameter ID, and
                    // isSenderEntryIdErr reports it.
                    mErrorSenderEntryId = true;
                }
            }
            // Without a body this also stays null.
            mRestrictionPanelId = ex.getBody().getRestrictionPanelId();
        }
        status = ex.getStatusCode();
    }

    public boolean hasErrors() {
        return mErrors != null;
    }

    public Map<String, String> getErrors() {
        return mErrors;
    }

    public int getStatusCode() {
        return status;
    }

    public List<String> getRestrictionPanelId() {
        return mRestrictionPanelId;
    }

    public boolean hasSkipError() {
        boolean flag = false;
        // Example: status 503 with error.system_busy in the body gives true, while status 400
        // needs error.cannot_accept_now among the keys; any other status gives false.
        if (status == 503) {
            flag = mErrorSystemBusy;
        } else if (status == 400) {
            flag = mErrors != null && mErrors.containsKey(CANNOT_ACCEPT_NOW_KEY);
        }
        return flag;
    }

    public boolean isSenderEntryIdErr() {
        return mErrorSenderEntryId;
    }
}
