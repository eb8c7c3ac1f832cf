// Stand-in for cocos2d-android's org.cocos2d.utils.CCFormatter (only the members the app calls).
package org.cocos2d.utils;

public class CCFormatter {
	public static String format(String fmt, Object... args) {
		return String.format(fmt, args);
	}
}
