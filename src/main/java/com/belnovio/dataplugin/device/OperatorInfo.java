/*
 * Maps the ro.tv.operator system property to one of two operator constants, comparing without
 * regard to case; any other value, including an unset property, gives -1.
 */
package com.belnovio.dataplugin.device;

import android.os.SystemProperties;

/** The TV's operator, as its system properties name it. */
public final class OperatorInfo {
	public static final int OPERATOR_ICNTV = 0;
	public static final int OPERATOR_GITV = 1;

	/** The system property, "" when unset. */
	public static String getSystemProperty(String key) {
		// An unset property reads as "", so getOperatorId never compares against null.
		return SystemProperties.get(key, "");
	}

	/** 0 for ICNTV, 1 for GITV, -1 when unknown. */
	public static int getOperatorId() {
		String operator = getSystemProperty("ro.tv.operator");
		if ("icntv".equalsIgnoreCase(operator)) {
			return OPERATOR_ICNTV;
		}
		return "gitv".equalsIgnoreCase(operator) ? OPERATOR_GITV : -1;
	}
}
