package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The device info; each part is null when absent.
 */
public class GetDeviceInfoResponseBody extends Element implements ResponseBody {

    /**
     * The nested classes share these keys; each one reads only the keys at its own level of the
     * JSON tree.
     */
    private static final String KEY_DEVICE_DESCRIPTION = "deviceDescription";
    private static final String KEY_PLOTTER = "plotter";
    private static final String KEY_SCANNER = "scanner";
    private static final String KEY_PAPER_SIZE_TYPE = "paperSizeType";
    private static final String KEY_FEED_TRAY_INFO = "feedTrayInfo";
    private static final String KEY_CONNECTED_FEED_TRAY_CONFIG_INFOS = "connectedFeedTrayConfigInfos";
    private static final String KEY_NAME = "name";
    private static final String KEY_KIND = "kind";

    /**
     * @param node Raw JSON data.
     */
    public GetDeviceInfoResponseBody(Map<String, Object> node) {
        // The same class also wraps the deviceRoot part of the start-up info.
        super(node);
    }

    /** @return the device description */
    public DeviceDescription getDeviceDescription() {
        // Each part may be absent and then gives null, so chained calls such as
        // getPlotter().getFeedTrayInfo() need a null check at each step.
        Map<String, Object> value = getObjectValue(KEY_DEVICE_DESCRIPTION);
        return value == null ? null : new DeviceDescription(value);
    }

    /** @return the plotter (printing part) */
    public Plotter getPlotter() {
        Map<String, Object> value = getObjectValue(KEY_PLOTTER);
        return value == null ? null : new Plotter(value);
    }

    /** @return the scanner part */
    public Scanner getScanner() {
        Map<String, Object> value = getObjectValue(KEY_SCANNER);
        return value == null ? null : new Scanner(value);
    }

    /**
     * The device description.
     */
    public static class DeviceDescription extends Element {

        /**
         * @param node Raw JSON data.
         */
        public DeviceDescription(Map<String, Object> node) {
            super(node);
        }

        /** @return "japan", "north_america", "europe" or "china" */
        public String getPaperSizeType() {
            return getStringValue(KEY_PAPER_SIZE_TYPE);
        }
    }

    /**
     * The scanner part of the device info.
     */
    public static class Scanner extends Element {

        /**
         * @param node Raw JSON data.
         */
        public Scanner(Map<String, Object> node) {
            // Scanner only wraps its map; it reads no keys itself.
            super(node);
        }
    }

    /**
     * The plotter part of the device info.
     */
    public static class Plotter extends Element {

        /**
         * @param node Raw JSON data.
         */
        public Plotter(Map<String, Object> node) {
            super(node);
        }

        /** @return the feed trays, or null */
        public FeedTrayInfo getFeedTrayInfo() {
            Map<String, Object> value = getObjectValue(KEY_FEED_TRAY_INFO);
            return value == null ? null : new FeedTrayInfo(value);
        }
    }

    /**
     * The feed trays of the plotter.
     */
    public static class FeedTrayInfo extends Element {

        /**
         * @param node Raw JSON data.
         */
        public FeedTrayInfo(Map<String, Object> node) {
            super(node);
        }

        /** @return the connected trays, or null */
        public ConnectedFeedTrayConfigInfosArray getConnectedFeedTrayConfigInfos() {
            // The full path is plotter, then feedTrayInfo, then connectedFeedTrayConfigInfos, and
            // any level may be missing.
            List<Map<String, Object>> list = getArrayValue(KEY_CONNECTED_FEED_TRAY_CONFIG_INFOS);
            return list == null ? null : new ConnectedFeedTrayConfigInfosArray(list);
        }
    }

    /**
     * The connected trays.
     */
    public static class ConnectedFeedTrayConfigInfosArray extends ArrayElement<ConnectedFeedTrayConfigInfo> {

        /**
         * @param list Raw JSON data.
         */
        public ConnectedFeedTrayConfigInfosArray(List<Map<String, Object>> list) {
            super(list);
        }

        /**
         * Builds one ConnectedFeedTrayConfigInfo for each map of the tray list.
         */
        @Override
        protected ConnectedFeedTrayConfigInfo createElement(Map<String, Object> values) {
            return new ConnectedFeedTrayConfigInfo(values);
        }
    }

    /**
     * One connected tray.
     */
    public static class ConnectedFeedTrayConfigInfo extends Element {

        /**
         * @param node Raw JSON data.
         */
        public ConnectedFeedTrayConfigInfo(Map<String, Object> node) {
            super(node);
        }

        /** @return the tray, e.g. "tray1" */
        public String getName() {
            return getStringValue(KEY_NAME);
        }

        /** @return its kind, e.g. "standard_tray" */
        public String getKind() {
            return getStringValue(KEY_KIND);
        }
    }
}
