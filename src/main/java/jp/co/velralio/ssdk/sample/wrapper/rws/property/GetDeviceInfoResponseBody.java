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
     * @param node Raw JSON data.
     */
    public GetDeviceInfoResponseBody(Map<String, Object> node) {
        super(node);
    }

    /** @return the device description */
    public DeviceDescription getDeviceDescription() {
        Map<String, Object> value = getObjectValue("deviceDescription");
        return value == null ? null : new DeviceDescription(value);
    }

    /** @return the plotter (printing part) */
    public Plotter getPlotter() {
        Map<String, Object> value = getObjectValue("plotter");
        return value == null ? null : new Plotter(value);
    }

    /** @return the scanner part */
    public Scanner getScanner() {
        Map<String, Object> value = getObjectValue("scanner");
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
            return getStringValue("paperSizeType");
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
            Map<String, Object> value = getObjectValue("feedTrayInfo");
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
            List<Map<String, Object>> list = getArrayValue("connectedFeedTrayConfigInfos");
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
            return getStringValue("name");
        }

        /** @return its kind, e.g. "standard_tray" */
        public String getKind() {
            return getStringValue("kind");
        }
    }
}
