/*
 * Callback contract that delivers authentication results as string-keyed maps: boolean settings,
 * string states and boolean setting details.
 */
package jp.co.velralio.advop.ssdk.function.scan.event;

import java.util.LinkedHashMap;

public interface ScanAuthEventListener {

    /**
     * LinkedHashMap iterates in insertion order, so listeners see keys in the order the sender
     * added them.
     */
    public void onAuthSettingResultChange(LinkedHashMap<String, Boolean> setting);

    public void onAuthStateResultChange(LinkedHashMap<String, String> auth);

    public void onAuthSettingDetailResultChange(LinkedHashMap<String, Boolean> settingDetail);
}
