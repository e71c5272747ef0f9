/*
 * Static getters and setters over the app's default SharedPreferences, reached through
 * SimoApp.getAppContext. They keep FAQ versions per language, the FAQ init flag, temporary serial
 * and version strings, login flags and credentials, the set of matched account names,
 * service-start and account-match status, and the login page origin. Every setter writes with
 * commit, which saves synchronously before returning, so a getter called afterwards reads the new
 * value. Each getter passes its own default for a key that was never written.
 */
package com.solbevia.ugmate.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solbevia.ugmate.SimoApp;
import com.solbevia.ugmate.common.LogHelper;

import java.lang.reflect.Type;
import java.util.Set;

public class PreferenceManagerUtil {
	private static final String TAG = "PreferenceManagerUtil";

	// 按语言保存faq的版本
	public static void saveFAQVersionWithLangKey(String version, String langkey) {
		Context ct = SimoApp.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		// langkey is used directly as the preference key, so it must not equal any of the fixed
		// keys used elsewhere in this class, or it overwrites that entry.
		sp.edit().putString(langkey, version).commit();
	}

	public static String getFAQVersionByLangKey(String langkey) {
		Context ct = SimoApp.getAppContext();
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		// Returns null, not an empty string, when no version has been saved for that language.
		return sp.getString(langkey, null);
	}

	// 保存faq的初始化状态
	public static void saveHasFAQInit(Boolean hasInit) {
		Context ct = SimoApp.getAppContext();
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		// hasInit is a Boolean and is unboxed here, so passing null throws NullPointerException.
		sp.edit().putBoolean("is_faq_init_local_data", hasInit).commit();
	}

	public static boolean isFAQInit() {
		Context ct = SimoApp.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		return sp.getBoolean("is_faq_init_local_data", false);
	}

	public static String getTempSN() {
		Context ct = SimoApp.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		// An empty string, not null, comes back when no serial has been stored.
		return sp.getString("PREF_TEMP_SN", "");
	}

	public static void setTempSN(String sn) {
		Context ct = SimoApp.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		sp.edit().putString("PREF_TEMP_SN", sn).commit();
	}

	public static String getTempVersion() {
		Context ct = SimoApp.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		return sp.getString("PREF_TEMP_VERSION", "");
	}

	public static void setTempVersion(String version) {
		Context ct = SimoApp.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		sp.edit().putString("PREF_TEMP_VERSION", version).commit();
	}

	// 是否登录成功过
	public static boolean hasBeanLoginSuccess() {
		Context ct = SimoApp.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		return sp.getBoolean("has_bean_login_success", false);
	}

	public static void setHasBeanLoginSuccess(boolean login) {
		Context ct = SimoApp.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		sp.edit().putBoolean("has_bean_login_success", login).commit();
	}

	// 是否点击过loging按钮。
	/**
	 * Utilize the SharedPreferences to saving something, if you would like
	 * know, use this method to get the status.
	 */
	public static boolean hasBeanClickLogin() {
		Context ct = SimoApp.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		return sp.getBoolean("has_bean_click_loging_btn", false);
	}

	/**
	 * Utilize the SharedPreferences to saving something, if you would like
	 * define yourself, use this method to set the status.
	 * @param click
	 */
	public static void setHasBeanClickLogin(boolean click) {
		// The new value is logged before it is written.
		LogHelper.d(TAG, "设置状态，hasbeanclicklogin:" + click);
		Context ct = SimoApp.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		sp.edit().putBoolean("has_bean_click_loging_btn", click).commit();
	}

	public static void setLoginUserName(String name) {
		Context ct = SimoApp.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		sp.edit().putString("PREF_LOGIN_USER_NAME", name).commit();
	}

	public static String getLoginUserName() {
		Context ct = SimoApp.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		return sp.getString("PREF_LOGIN_USER_NAME", "");
	}
	
	public static void setMatchAccountNames(Set<String> names){
	    Context ct = SimoApp.getAppContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
        Gson gson = new Gson();
        // SharedPreferences cannot store an arbitrary set, so the names are kept as a JSON array
        // string; for example a set of a and b is saved as ["a","b"], in the set's iteration
        // order.
        String namesJson = gson.toJson(names);
        sp.edit().putString("match_account_names_json", namesJson).commit();
	}
	
	public static Set<String> getMatchAccountNames(){
	    Context ct = SimoApp.getAppContext();
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
	    Gson gson = new Gson();
	    // The anonymous TypeToken subclass keeps the generic Set<String> type available at
	    // runtime, so Gson builds a set of strings instead of a raw collection.
	    Type setStringType = new TypeToken<Set<String>>(){}.getType();
	    String namesJson = sp.getString("match_account_names_json", "");
	    // When nothing has been saved the empty default gives Gson no JSON to read and it returns
	    // null, so callers must handle a null set.
	    return gson.fromJson(namesJson, setStringType);
	}

	public static void setLoginPassword(String pwd) {
		Context ct = SimoApp.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		sp.edit().putString("PREF_LOGIN_USER_PWD", pwd).commit();
	}

	public static String getLoginPassword() {
		Context ct = SimoApp.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		return sp.getString("PREF_LOGIN_USER_PWD", "");
	}

	public static void setIsServiceStart(Boolean hasStart) {
		Context ct = SimoApp.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		// hasStart is unboxed like hasInit above, so a null argument throws NullPointerException.
		sp.edit().putBoolean("is_service_has_bean_start", hasStart).commit();
	}

	public static boolean getIsServiceStart() {
		Context ct = SimoApp.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		return sp.getBoolean("is_service_has_bean_start", false);
	}

	/**
	 * @param matchStatu register match account status
	 */
	public static void setAccountMatchStatus(int matchStatu) {
		Context ct = SimoApp.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		sp.edit().putInt("match_account_with_gmate", matchStatu).commit();
	}

	/**
	 * @return register match account status
	 */
	public static int getAccountMatchStatus() {
		Context ct = SimoApp.getAppContext();
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		// The log message is literal source text, so it prints no stored value.
		LogHelper.d(TAG, "return sp.getInt(Constants.Common.MATCH_ACCOUNT_WITH_GMATE_KEY, Constants.ACCOUNT_VALIDITY.ACCOUNT_VALIDITY_UNDEFINED_TYPE);");
		// Returns 6 when no match status has ever been stored.
		return sp.getInt("match_account_with_gmate", 6);
	}

	/**
	 * Clean up the unused keys.
	 */
	public static void cleanUnusedKeys() {
		Context ct = SimoApp.getAppContext();
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		SharedPreferences.Editor editor = sp.edit();
		// Both removals go into one editor and are saved by a single commit; match_account_names
		// differs from the match_account_names_json key used by the match-name methods, so the
		// saved name set is kept.
		editor.remove("admin_loging_status_key");
		editor.remove("match_account_names");
		editor.commit();
	}
	
	public static void setLoginPageHeadingFrom(int headingFrom){
		Context ct = SimoApp.getAppContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
        sp.edit().putInt("loginActivityHeadingFrom", headingFrom).commit();
	}
	
	public static int getLoginPageHeadingFrom(){
		Context ct = SimoApp.getAppContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
        // Returns 1 when no login page origin has been stored.
        return sp.getInt("loginActivityHeadingFrom", 1);
	}

}
