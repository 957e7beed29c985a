/*
 * Request attribute carrying a user code string under the fixed name userCode. The value is stored
 * and returned as given without validation, so null passes through.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

final public class UserCode implements ScanRequestAttribute {

	private static final String USERCODE = "userCode";

	private final String userCode;

	public UserCode(String userCode) {
		this.userCode = userCode;
	}

	@Override
	public Class<?> getCategory() {
		return UserCode.class;
	}

	@Override
	public String getName() {
		return USERCODE;
	}

	@Override
	public Object getValue() {
		return userCode;
	}
}
