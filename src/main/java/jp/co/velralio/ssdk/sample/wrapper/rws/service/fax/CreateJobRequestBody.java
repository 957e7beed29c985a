/*
 * Builds the JSON body of a fax job creation request. Flags are stored as Booleans under fixed
 * keys, and the job settings live in a nested map under their own key. getJobSetting creates that
 * nested map on first use, so settings written through the returned JobSetting go into the same
 * request map. toEntityString encodes the whole map as UTF-8 JSON.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class CreateJobRequestBody extends WritableElement implements RequestBody {
	private static final String KEY_VALIDATE_ONLY = "validateOnly";
	private static final String KEY_JOB_SETTING = "jobSetting";
	private static final String KEY_SOUND_BEEP_ON_GW_OWNER = "soundBeepOnGWOwner";

	private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

	public CreateJobRequestBody() {
		super(new HashMap<String, Object>());
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE_JSON;
	}

	@Override
	public String toEntityString() {
		String buf;
		try {
			// Encodes every key present, including the nested job setting map once getJobSetting
			// has created it.
			buf = JsonUtils.getEncoder().encode(values);
		} catch (EncodedException e) {
			// An EncodedException is only printed; the caller gets an empty JSON object instead of
			// an exception.
			e.printStackTrace();
			buf = "{}";
		}
		return buf;
	}

	public Boolean getValidateOnly() {
		return getBooleanValue(KEY_VALIDATE_ONLY);
	}

	/**
	 * 設定した実行条件により、出力が実行できるかどうかをリクエストできます。
	 * バリデーションのみを行いたい場合に使用します。
	 * @param validateOnly 設定した実行条件により、出力が実行できるかどうかをリクエストを行う場合はtrue
	 */
	public void setValidateOnly(Boolean validateOnly) {
		setBooleanValue(KEY_VALIDATE_ONLY, validateOnly);
	}

	public Boolean removeValidateOnly() {
		// Returns whatever value was stored under the key, so the key is left out of the next
		// encoding.
		return removeBooleanValue(KEY_VALIDATE_ONLY);
	}

	public JobSetting getJobSetting() {
		Map<String, Object> values = getObjectValue(KEY_JOB_SETTING);
		// With no job setting stored yet, a new map is made and stored under the key before it is
		// wrapped, so a second call finds that same map instead of making another.
		if (values == null) {
			values = Utils.createElementMap();
			setObjectValue(KEY_JOB_SETTING, values);
		}
		return new JobSetting(values);
	}

	public JobSetting removeJobSetting() {
		Map<String, Object> values = removeObjectValue(KEY_JOB_SETTING);
		// Gives null when no job setting was stored, for example when getJobSetting was never
		// called.
		return values != null ? new JobSetting(values) : null;
	}

	/**
	 * 本リクエストによる送信完了時、操作パネルを保持するアカウントへ送信完了を通知するブザー音を鳴らすかどうかを設定できます。
	 * @param soundBeepOnGWOwner 指定した場合は、送信完了後にブザー音を鳴らす
	 */
	public void setSoundBeepOnGWOwner(Boolean soundBeepOnGWOwner) {
		setBooleanValue(KEY_SOUND_BEEP_ON_GW_OWNER, soundBeepOnGWOwner);
	}

	public Boolean removeSoundBeepOnGWOwner() {
		return removeBooleanValue(KEY_SOUND_BEEP_ON_GW_OWNER);
	}
}
