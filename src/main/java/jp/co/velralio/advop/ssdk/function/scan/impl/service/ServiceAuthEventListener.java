/*
 * Callback contract for authentication updates: setting results arrive as string-keyed boolean
 * maps, while state results map each key to a string.
 */
package jp.co.velralio.advop.ssdk.function.scan.impl.service;

import java.util.LinkedHashMap;

public interface ServiceAuthEventListener {

    void onAuthSettingResultChange(LinkedHashMap<String, Boolean> result);

    void onAuthSettingDetailResultChange(LinkedHashMap<String, Boolean> result);

    void onAuthStateResultChange(LinkedHashMap<String, String> result);
}
