package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * An enum class representing 'Auto correct job setting' attribute: the device corrects job
 * settings it cannot apply instead of refusing the job.
 */
public enum AutoCorrectJobSetting implements ScanRequestAttribute {
	/**
	 * There is a single constant. Adding the attribute sends autoCorrectJobSetting true, and
	 * leaving it out sends no such key.
	 */
	AUTO_CORRECT_ON;

	private static final String AUTO_CORRECT_JOB_SETTING = "autoCorrectJobSetting";

	@Override
	public Class<?> getCategory() {
		return AutoCorrectJobSetting.class;
	}

	@Override
	public String getName() {
		return AUTO_CORRECT_JOB_SETTING;
	}

	@Override
	public Object getValue() {
		return Boolean.TRUE;
	}
}
