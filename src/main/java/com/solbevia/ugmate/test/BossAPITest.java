/*
 * Android test that logs in through SimoDataParser.parseAync, passing the configured login path, a
 * map of user name, password and csystem, and a LoginParseStratergy, then checks the result in the
 * completion callback.
 */
package com.solbevia.ugmate.test;

import android.test.AndroidTestCase;

import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.config.Config;
import com.solbevia.ugmate.network.LoginParseStratergy;
import com.solbevia.ugmate.network.SimoDataParser;

import java.util.HashMap;

public class BossAPITest extends AndroidTestCase {

    private static final String TAG = "BossAPITest";
    private SimoDataParser mDataParser;
    private LoginParseStratergy mLoginParser;
    
    
	public void testLogin() throws Throwable{
        HashMap<String, String> urlParams = new HashMap<String,String>();
        urlParams.put("userName", "tester@mail.example");
        urlParams.put("pwd", "PASSWORD_PLACEHOLDER");
        urlParams.put("csystem", "2");
        startLogin(Config.shareInstance().BASE_LOGIN_PATH, urlParams);
    }
    
    private void startLogin(String xmlPath,HashMap<String, String> urlParams){
        mDataParser = new SimoDataParser();
        mLoginParser = new LoginParseStratergy();
        mDataParser.parseAync(xmlPath, urlParams,mLoginParser, new SimoDataParser.OnCompletionListener() {

            @Override
            public void onCompleted(SimoDataParser.ParseResult result) {
                // assert only takes effect when assertions are enabled for the runtime, so the
                // explicit check below is what logs a failed result.
                assert result.success;
                if (!result.success) {
                    getNetWorkDatasfailToast(result);
                }
            }
        });
    }
    
    private void getNetWorkDatasfailToast(SimoDataParser.ParseResult result) {
        // Relies on a failed result carrying a non-null error; if getMessage returns null, string
        // concatenation logs the text null.
        String mNetWorkError = result.error.getMessage();
        LogHelper.e(TAG, "mNetWorkError = " + mNetWorkError);
    }
}
