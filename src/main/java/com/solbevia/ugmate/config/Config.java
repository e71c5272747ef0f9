/*
 * Holds the app's adjustable URLs, config refresh interval and log-level flags in one lazily built
 * singleton, whose concrete subclass is chosen by environmentConfig. On the first shareInstance
 * call the instance loads its JSON settings. A previously downloaded file in app-private storage
 * is used first; otherwise the raw resource named by packagedConfigFileID is read. Both paths feed
 * applyConfigJson, which is public, so callers can also apply newly fetched JSON to the live
 * instance. Static helpers expose the log flags and build version strings from the package info.
 */
package com.solbevia.ugmate.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solbevia.ugmate.SimoApp;
import com.solbevia.ugmate.common.LogHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {
	private static final String TAG = "Config";
	
	private final static int ENVIRONMENT_RELEASE = 1;
	private final static int ENVIRONMENT_BETA = 2;
	private final static int ENVIRONMENT_DEVELOP = 3;
	
	/**
	 * Read only when shareInstance first builds the singleton, so changing it later does not swap
	 * the instance; getDisplayVersion, however, reads it on every call.
	 */
	public static int environmentConfig = ENVIRONMENT_RELEASE;
	
	private static String SvnVersion  = "39576";
	
	//用于从服务器拉取配置文件后,保存json数据的文件。
	private static final String CONFIG_FILE_NAME = "localConfigFile.json";
	
	//配置文件检测时间间隔（1小时）。
	public static int TIME_DELAY_BETWEEN_CHECK_UPDATA =3600000;
	
	//可由配置文件控制的url
    public String BASE_LOGIN_PATH;
    public String WEB_LOGIN_PATH;
    public String ACCOUNT_TAB_URL;
    public String EHALL_BASE_URL;
    public String STATIC_WEBPAGE_URL_PREFIX;
    public String FAQ_UPDATE_URL_BASE;
    public String CLIENT_UPDATE_URL_BASE;
	public String GMATE_UPDATE_URL;
	public String CONFIG_URL;
	/**
	 * Filled from "update_timer" and separate from TIME_DELAY_BETWEEN_CHECK_UPDATA, which
	 * applyConfigJson never changes.
	 */
	public int CONFIG_UPDATE_INTERVAL;
    
	//配置对应的配置文本资源位置
	public int packagedConfigFileID;
	
    /**
	 * 变量：mConfig
	 * 说明：私有的Config变量。
	 */
	private static Config mConfig;
    
	/**
	 * 功能：用于创建各种环境下的Config单例。
	 */
    public static Config shareInstance()
    {
		// The object is built once, and later calls return the same instance; any
		// environmentConfig value other than release or beta selects DevelopConfig.
		if(mConfig==null){
			if(environmentConfig==ENVIRONMENT_RELEASE){
				mConfig=new ReleaseConfig();
			}else if(environmentConfig==ENVIRONMENT_BETA){
				mConfig=new BetaConfig();
			}else{
				mConfig=new DevelopConfig();
			}
			mConfig.loadConfig();
		}
		        
        return mConfig;
    }
    
    /**
     * 用于保存当前配置文件是否允许系统详细打印日志（子类可以重写也可以完全继承）
     */
    public boolean debug = true;
    /**
     * applyConfigJson does not touch these flags, so JSON config cannot change log levels.
     */
    public boolean verbose = false;
    public boolean info = false;
    public boolean warn = false;
    public boolean error = true;

    /**
     * 功能：加载config文件。
     * 说明：此方法包含了System.err 形式 的配置文件更新值打印。
     */
    private void loadConfig()
    {
    	//从本地查看是不是有了在线从服务器去拉取的配置文件。
    	if(localConfigExists()){
			// When reading or parsing the downloaded file fails, loadLocalConfig itself falls back
			// to the packaged config.
			LogHelper.d(TAG, "载入本地已经下载的配置文件。");
			loadLocalConfig();
		}else{
			LogHelper.d(TAG, "载入打包的配置文件。");
			loadPackagedConfig();
		}
    	
    }
    
    /**
     * 功能：用于加载打包到程序内部的配置文件。
     * 说明：此方法从packagedConfigFileID 对应的raw资源中读取json文本并应用。
     */
    private void loadPackagedConfig(){
    	Context context = SimoApp.getAppContext();
    	
    	//通过加载res/...  资源目录文件的方法获取到InputStream。
    	InputStream myFile = context.getResources().openRawResource(packagedConfigFileID);
    	
    	//解析JSON格式。
    	String configFileContent = new String();
    	// Lines are rejoined with "\n", so a resource holding the lines "{" and "}" becomes
    	// "{\n}\n", which JSON parsing treats as whitespace; on IOException nothing is applied and
    	// the fields keep their defaults.
    	BufferedReader br = new BufferedReader(new InputStreamReader(myFile));
        String line;
		try {
			while ((line = br.readLine()) != null) {
				configFileContent = configFileContent+line+"\n";
			}
			br.close();
			System.err.println("loadPackagedConfig,即将应用配置文件JSON："+configFileContent);
			// The String overload logs and swallows malformed JSON, so a broken packaged file
			// leaves the URL fields unset.
			applyConfigJson(configFileContent);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
    }
    
    /**
     * 功能：从程序自身的目录读取本地保留的配置文件。
     * 说明：此方法从"localConfigFile.json"配置文件中读取配置参数。
     * 
     */
    private void loadLocalConfig(){
    	try {
    		// Reads from app-private storage under the same name that localConfigExists looks for.
    		FileInputStream fin = SimoApp.getAppContext().openFileInput(CONFIG_FILE_NAME);
    		BufferedReader br = new BufferedReader(new InputStreamReader(fin));
			String line;
			String configFileContent = "";
			while ((line = br.readLine()) != null) {
				configFileContent = configFileContent+line+"\n";
			}
			br.close();
			System.err.println("loadLocalConfig,即将应用配置文件JSON："+configFileContent);
			// new JSONObject throws here on malformed text, which the catch turns into the
			// packaged fallback; a missing key is caught inside applyConfigJson instead and does
			// not trigger that fallback.
			applyConfigJson(new JSONObject(configFileContent));
		} catch (Exception fnf) {
			// A file that cannot be read or parsed falls back to the packaged config.
			loadPackagedConfig();
		}
    }
    
    /**
     * 功能：解析JSON字符串的重载。
     * 说明：参见重载函数的功能描述。
     * 
     */
    public void applyConfigJson(String configJSONStr){
    	try {
    		JSONObject jsonObj = new JSONObject(configJSONStr);
    		applyConfigJson(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
			System.err.println("等解析的数据："+configJSONStr);
		}
    }
    
    public void applyConfigJson(JSONObject jsonObj){
    	// Keys are read in order, and getString/getInt throw on a missing key, so a missing
    	// "account_url" leaves BASE_LOGIN_PATH and WEB_LOGIN_PATH updated while ACCOUNT_TAB_URL
    	// through CONFIG_UPDATE_INTERVAL keep their previous values.
    	try {
			//读取了全部需要可以控制的url内容。
			BASE_LOGIN_PATH = jsonObj.getString("login_url");
		    WEB_LOGIN_PATH = jsonObj.getString("login_page_action");
		    ACCOUNT_TAB_URL = jsonObj.getString("account_url");
		    EHALL_BASE_URL = jsonObj.getString("account_base_url");
		    STATIC_WEBPAGE_URL_PREFIX = jsonObj.getString("user_doc_url");
		    FAQ_UPDATE_URL_BASE = jsonObj.getString("faq_update_url");
		    CLIENT_UPDATE_URL_BASE = jsonObj.getString("app_update_url");
			GMATE_UPDATE_URL = jsonObj.getString("ota_url");
			CONFIG_URL = jsonObj.getString("config_url");
			
			LogHelper.d(TAG, "配置文件更新地址："+CONFIG_URL);
			
			//配置文件更新频率。
			CONFIG_UPDATE_INTERVAL = jsonObj.getInt("update_timer");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 检查配置文件是否存在的方法
     * 
     */
	private boolean localConfigExists() {
		boolean result = false;
		Context context = SimoApp.getAppContext();
		String[] fileNameArray = context.fileList();
		// Uses an exact, case-sensitive name match; the loop does not stop early, but the result
		// is the same.
		for (int i = 0; i < fileNameArray.length; i++) {

			if (fileNameArray[i].equals(CONFIG_FILE_NAME)) {
				result = true;
			}
		}
		return result;
	}
    
    /**
     * Each accessor goes through shareInstance, so whichever is called first builds the singleton
     * and loads the config.
     */
    public static boolean verbose()
    {
        return shareInstance().verbose;
    }

    public static boolean debug()
    {
        return shareInstance().debug;
    }
    
    public static boolean info()
    {
        return shareInstance().info;
    }
    
    public static boolean error()
    {
        return shareInstance().error;
    }
    
    public static boolean warn()
    {
        return shareInstance().warn;
    }

    public static String getVersion() {
        Context context = SimoApp.getAppContext();

        // Returned when the package lookup fails.
        String version = "0.0.0";
        try {
        	PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return version;
    }

    public static String getDisplayVersion() {
    	String version;
    	// With versionName "2.1", a release build gives "2.1(R39576)"; beta and develop both get
    	// the "B" marker.
    	if(environmentConfig == ENVIRONMENT_RELEASE)
    		version = getVersion() + "(R" + SvnVersion + ")";
    	else
    		version = getVersion() + "(B" + SvnVersion + ")";
        return version;
    }
}
