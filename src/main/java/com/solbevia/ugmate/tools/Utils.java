package com.solbevia.ugmate.tools;

import com.solbevia.ugmate.config.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers: the phone's language as the servers and the FAQ tables name it, the account page
 * URL, date text and the digits used to match phone numbers.
 */
public class Utils {

	/**
	 * @return "cn_zh" for Simplified Chinese, "cn_tw" for Traditional Chinese, else "en".
	 */
	public static String getLocalLanguage() {
		Locale locale = Locale.getDefault();
		if (!"zh".equals(locale.getLanguage())) {
			return "en";
		}
		String country = locale.getCountry();
		if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)
				|| "Hant".equals(locale.getScript())) {
			return "cn_tw";
		}
		return "cn_zh";
	}

	/**
	 * @return the FAQ language id: 1 = en, 2 = cn_zh, 3 = cn_tw.
	 */
	public static int getLocalLanguageID() {
		String lang = getLocalLanguage();
		if (lang.equals("cn_zh")) {
			return 2;
		} else if (lang.equals("cn_tw")) {
			return 3;
		}
		return 1;
	}

	public static String getAccountURL() {
		return Config.shareInstance().ACCOUNT_TAB_URL + "?lang=" + getLocalLanguage();
	}

	public static String dateFormat(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
	}

	/**
	 * @return the digits of number (at most its last 11), or null for null.
	 */
	public static String matchNumber(String number) {
		if (number == null) {
			return null;
		}
		String digits = number.replaceAll("[^0-9]", "");
		return digits.length() > 11 ? digits.substring(digits.length() - 11) : digits;
	}
}
