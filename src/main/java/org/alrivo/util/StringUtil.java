/*
 * Text checks for blank, mainland mobile number and email address; each check answers false for
 * null except isEmpty, which answers true.
 */
package org.alrivo.util;

import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * A 1, then a digit 3 to 9, then nine more digits: 11 digits in all, with nothing before or
	 * after.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * Not null and not blank.
	 */
	public static boolean isValid(String s) {
		// trim drops surrounding whitespace, so "  " is not valid.
		return s != null && s.trim().length() > 0;
	}

	public static boolean isEmpty(String s) {
		return !isValid(s);
	}

	/**
	 * An 11-digit mainland mobile number, e.g. 13812345678.
	 */
	public static boolean isPhoneNumber(String s) {
		return s != null && PHONE.matcher(s).matches();
	}

	public static boolean isEmailAddress(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}
}
