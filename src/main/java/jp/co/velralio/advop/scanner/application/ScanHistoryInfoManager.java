/*
 * Builds and restores scan job history records. registJobHistoryData() fills a Bundle with the
 * activity name, an optional login user, the start time and the job type. It also adds a JSON
 * record of the current scan and destination settings and a JSON display summary. Order matters:
 * createJobHistoryData() copies up to fifteen destinations into mDispDataDestList,
 * createJobListDsp() reads that list, and the list is then cleared. loadJobHistoryData() decodes a
 * stored record back into the application's setting holders and returns a message when either part
 * fails validation.
 */
package jp.co.velralio.advop.scanner.application;

import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.activity.LaunchActivity;
import jp.co.velralio.advop.simpleapp.common.InfoAddress;
import jp.co.velralio.advop.ssdk.function.common.impl.HistoryInfoManager;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class ScanHistoryInfoManager extends HistoryInfoManager{

    private static final String TAG = "KS:AP:SHIfMNG";

    /**
     * Limit in display units for checkDestDspLength, where a char up to 0xFF counts one and any
     * other counts two.
     */
    private static final int MAX_DEST_NAME_NUM = 60;
    private static final int MAX_DISP_DATA_NUM = 15;

    private static final String KEY_JOBSETTING = "JOB_SETTING";
    private static final String KEY_DESTSETTING = "DEST_SETTING";
    private ScanApplication mApplication = null;

    /**
     * Filled by createJobHistoryData() and read by createJobListDsp(). Only registJobHistoryData()
     * clears it, so a direct call to createJobHistoryData() leaves entries that the next call
     * appends to.
     */
    private List<Map<String, Object>> mDispDataDestList = new ArrayList<Map<String, Object>>();

    public String debugJson = null;

    /**
     * コンストラクタ
     * @param application
     */
    public ScanHistoryInfoManager(Application application) {
        super(application);
        // The cast requires getApplication() to return a ScanApplication; otherwise construction
        // throws ClassCastException.
        mApplication = (ScanApplication)getApplication();
    }

    /**
     * 指定したJsonデータの内部データ領域内容をJson形式のStringへ変換します。
     * @param data
     * @return 変換後のJson形式のString
     */
    private String getJsonData(Object data) {

        // If encoding fails, the error is logged and this empty JSON object is returned instead.
        String ret = "{}";
        try {
            ret = JsonUtils.getEncoder().encode(data);
        } catch (EncodedException e) {
            Log.e(TAG, "Json encode error");
        }

        return ret;
    }

    /**
     * 履歴情報として登録する履歴データを作成します。
     * @return 履歴情報として登録する履歴データ
     * @throws EncodedException
     */
    public String createJobHistoryData() throws EncodedException {

        Map<String, Object> settingDataMap = mApplication.getScanSettingDataHolder().createScanSettingMap();
        List<Map<String, Object>> addressDataList = mApplication.getDestinationSettingDataHolder().createDestinationSettingList("jobHistory", false);
        Log.i(TAG,"[HISTORY]settingData:" + settingDataMap);

        HashMap<String, Object> jobHistoryMap = new HashMap<String, Object>();
        jobHistoryMap.put(KEY_JOBSETTING, settingDataMap);
        jobHistoryMap.put(KEY_DESTSETTING, addressDataList);

        // Only the first fifteen non-null entries go to the display list; the full list is still
        // written to the history JSON.
        int length = addressDataList.size();
        if ( length > MAX_DISP_DATA_NUM) {
            length = MAX_DISP_DATA_NUM;
        }
        for(int i=0; i < length; i++) {
            if (null != addressDataList.get(i)) {
                mDispDataDestList.add(addressDataList.get(i));
            }
        }

        // The map is encoded twice, once for debugJson and once for the returned value.
        debugJson = getJsonData(jobHistoryMap);
        return getJsonData(jobHistoryMap);
    }

    /**
     * 一覧表示画面側で表示に使用するデータを作成します。
     * @return　一覧表示画面側で表示に使用するデータ
     */
    private String createJobListDsp() {
        HashMap<String, Object> jobListData = new LinkedHashMap<String, Object>();
        Resources resources = getApplication().getResources();

        // History Application name
        jobListData.put("item_title", resources.getString(R.string.txid_history_appname_scan));

        // Number of destinations
        jobListData.put("item_addr_cnt",
                createValueItem(resources.getString(R.string.txid_cmn_b_call_history_number_of_dest),
                        String.valueOf(mApplication.getDestinationCount())));

        // 一覧表示画面用にデータを編集
        List<Map<String, String>> destList = new ArrayList<Map<String, String>>();
        // Address-book entries get a folder or mail icon according to destinationKind, and other
        // kinds are skipped. Manual entries show their mail address with the mail icon, and all
        // other types are left out.
        for (Map<String, Object> destMap : mDispDataDestList) {
            Object destType = null;
            if (null != destMap) {
                destType = destMap.get("destinationType");
            }
            if (null != destType && destType.equals("addressbook")) {
                Object destKind = destMap.get("destinationKind");
                if (null != destKind && destKind.equals(HistoryInfoManager.JobListDisp.Icon.Address.FOLDER)) {
                    String name = (String) destMap.get("name");
                    destList.add(createIconItem(checkDestDspLength(name), HistoryInfoManager.JobListDisp.Icon.Address.FOLDER));
                } else if (null != destKind && destKind.equals(HistoryInfoManager.JobListDisp.Icon.Address.MAIL)) {
                    String name = (String) destMap.get("name");
                    destList.add(createIconItem(checkDestDspLength(name), HistoryInfoManager.JobListDisp.Icon.Address.MAIL));
                }
            } else if (destType != null && destType.equals("manual")) {
                // The value must be an InfoManualDestinationSetting or this cast throws.
                InfoAddress.InfoManualDestinationSetting manDest =
                        (InfoAddress.InfoManualDestinationSetting) destMap.get("manualDestinationSetting");

                if (null != manDest) {
                    String mailAddress = manDest.getMailAddress();
                    destList.add(createIconItem(checkDestDspLength(mailAddress), HistoryInfoManager.JobListDisp.Icon.Address.MAIL));
                }
            }
        }
        jobListData.put("item_addr_list", destList);
        return getJsonData(jobListData);
   }

    private void clearDispDataDestList() {
        mDispDataDestList.clear();
    }

    /**
     * 宛先名が最大長を超えている場合は、最大長以内で丸めます。
     * 長さは0xFF以下の文字を1、それ以外の文字を2として数えます。
     * @param destDsp 宛先名
     * @return 丸めた宛先名、宛先名がnullの場合はnull
     */
    private String checkDestDspLength(String destDsp) {
        String result = null;

        if (null != destDsp) {
            // The trimming loop runs only when the byte length in the default charset exceeds
            // sixty; otherwise the name is returned whole.
            int destDspLength = destDsp.getBytes().length;
            if (MAX_DEST_NAME_NUM <  destDspLength) {
                result = destDsp;
                int dstlen = 0;
                for (int i = 0; i < destDsp.length(); i++) {
                    dstlen += destDsp.charAt(i) <= 0xFF ? 1 : 2;
                    // 長さを数えながら、Stringの文字位置を同時に進める
                    if(MAX_DEST_NAME_NUM <= dstlen){
                        // 最大長を超えた分を切る
                        result = destDsp.substring(0, i+1-(dstlen - MAX_DEST_NAME_NUM));
                        break;
                    }
                }
            } else {
                result = destDsp;
            }
        }
        return result;
    }

    /**
     * 履歴情報として登録するデータを作成します。
     * @return　履歴情報に登録するため必要なデータが格納されているBundle
     */
    public Bundle registJobHistoryData() {

        Bundle result = new Bundle();
        AuthSettingDataHolder auth = mApplication.getAuthSettingDataHolder();
        try {
            result.putString("INFO_ACTIVITY_NAME", (LaunchActivity.class).getName());
            // The login user ID is recorded only when user authentication is set, user-code
            // authentication is off and scanner authentication is on.
            if (auth.isUserAuthSetting() && !auth.getUserCodeAuth() && auth.isScannerAuth()) {
                result.putString("INFO_LOGIN_USRID", auth.getLoginUserID());
            }
            result.putLong("INFO_JOB_START_TIME", System.currentTimeMillis());
            result.putString("INFO_JOB_TYPE", "send_job");
            // These three calls must stay in this order: the first fills mDispDataDestList, the
            // second reads it and the third empties it.
            result.putString("INFO_JOB_DATA", createJobHistoryData());
            result.putString("INFO_JOB_LIST_DSP", createJobListDsp());
            clearDispDataDestList();

            Log.i(TAG, "[HISTORY]KEY_INFO_ACTIVITY_NAME:" + result.getString("INFO_ACTIVITY_NAME"));
            Log.i(TAG, "[HISTORY]KEY_INFO_JOB_START_TIME:" + result.getLong("INFO_JOB_START_TIME"));
        } catch (EncodedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 履歴情報として登録されていたデータを、スキャン機能としてセットします。
     * データの整合性に問題があった場合、メッセージを返します。
     * @param json　登録された履歴データ
     * @return エラーメッセージまたはnull
     */
    public String loadJobHistoryData(String json) {
        String errMsg = null;

        // 登録されていたデータをスキャン機能としてセットします。
        Log.i(TAG, "[HISTORY]json:" + json);

        Map<String, Object> settingData = GenericJsonDecoder.decodeToMap(json);
        // A record without these keys yields null, which is passed to the holders as is.
        Map<String, Object> settingDataMap = (Map)settingData.get(KEY_JOBSETTING);
        List<Map<String, Object>> addressDataList = (List)settingData.get(KEY_DESTSETTING);
        Log.i(TAG, "[HISTORY]settingData:" + settingDataMap);
        boolean loadSetting=false;
        int errMsgID = 0;

        // データの妥当性をチェックしつつ、スキャン設定をセットします。
        loadSetting = mApplication.getScanSettingDataHolder().loadScanSettingData(settingDataMap, mApplication.getConfigurationDataHolder().getScanConfig());

        // データの妥当性をチェックしつつ、宛先設定をセットします。
        errMsgID = mApplication.getDestinationSettingDataHolder().loadDestinationSettingData(addressDataList);

            // A destination error together with a failed scan-setting load gives message 5, and a
            // destination error alone gives the message for its ID. A scan-setting failure alone
            // gives message 4, and null means both loaded.
            if (0 != errMsgID) {
                // エラーメッセージを表示します。
                if(!loadSetting){
                    errMsg = DestinationSettingDataHolder.histErrMsgMap.get(5);
                } else {
                    errMsg = DestinationSettingDataHolder.histErrMsgMap.get(errMsgID);
                }
                Log.i(TAG, "[HISTORY]errMsg:" + errMsg);
            } else if (!loadSetting) {
            errMsg = DestinationSettingDataHolder.histErrMsgMap.get(4);
            }
        return errMsg;
    }

}
