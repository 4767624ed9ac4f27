package com.eltevel.useritemsrv.tool;

import com.eltevel.useritemsrv.common.Constants;

/**
 * Which environment this runs in: the system property "env", else the setting "env" of the
 * constants bundle ("test", "wwwtest", anything else for production).
 */
public class Tool {

	public static boolean isTest() {
		return "test".equals(env());
	}

	public static boolean isWwwTest() {
		return "wwwtest".equals(env());
	}

	private static String env() {
		return System.getProperty("env", Constants.getConstants("env"));
	}
}
