/*
 * Fetches the remote app configuration as JSON through the shared Volley queue, writes the raw
 * response to a private file, and then hands the parsed object to Config to apply. Nothing happens
 * without a network connection, and request errors are ignored.
 */
package com.solbevia.ugmate.upgrade;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solbevia.ugmate.SimoApp;
import com.solbevia.ugmate.SimoGmateAPI;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.config.Config;
import com.solbevia.ugmate.service.SimoMateService;

import java.io.FileOutputStream;

import org.json.JSONObject;

public class CheckConfigUpdateManager {
    protected static final String TAG = "CheckConfigUpdateManager";
    private static CheckConfigUpdateManager mCheckUpdateManager = null;
	/**
	 * Built once when the single instance is created, so later changes to CONFIG_URL or
	 * environmentConfig do not affect the request URL.
	 */
	private String JsnSrv = Config.shareInstance().CONFIG_URL + "?scheme="
			+ Config.environmentConfig;

	public static CheckConfigUpdateManager getInstance() {
		if (null == mCheckUpdateManager) {
            mCheckUpdateManager = new CheckConfigUpdateManager();
		}
        return mCheckUpdateManager;
	}
		
	public void saveLocalConfig(String result) {
		try {
			// MODE_PRIVATE replaces the file's previous contents on each save; any write failure
			// is only printed.
			FileOutputStream fout = SimoApp.getAppContext().openFileOutput(
					"localConfigFile.json", Context.MODE_PRIVATE);
			fout.write(result.getBytes());
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void startCheckConfigUpdate(){
        doCheckUpdate();
    }

    private void doCheckUpdate(){
        if (!SimoGmateAPI.getInstance().isConnectedNetWork()) {
            return;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                JsnSrv, null,
                new Response.Listener<JSONObject>() {
                    // The response is saved before it is applied, so the file holds the new config
                    // even if applyConfigJson throws.
                    @Override
                    public void onResponse(JSONObject response) {
                    	//获取 资源文件。
                        saveLocalConfig(response.toString());
                        // 设置config信息（自动解析处理）。
                        Config.shareInstance().applyConfigJson(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

		RequestQueue mVolleyQueue = SimoMateService.getVolleyQueue();
		LogHelper.d(TAG, "mVolleyQueue:"+mVolleyQueue);
        mVolleyQueue.add(jsonObjectRequest);
    }

}
