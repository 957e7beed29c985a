package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The class which processes the data of a reset timer event.
 */
public class GetResetTimerStatusResponseBody extends Element implements ResponseBody {

    private static final String KEY_RESET_TIMER_STATUS = "resetTimerStatus";

    /**
     * A constructor of Element class.
     *
     * @param node Raw JSON data.
     */
    public GetResetTimerStatusResponseBody(Map<String, Object> node) {
        super(node);
    }

    /**
     * Gets the reset timer status.
     *
     * @return "counting" or "not_counting"
     */
    public String getResetTimerStatus() {
        // Null when the event carries no status. Compare with equals, for example
        // "counting".equals(status), which also copes with null.
        return getStringValue(KEY_RESET_TIMER_STATUS);
    }
}
