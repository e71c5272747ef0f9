/*
 * Passes the async HTTP library's file download events on to an UpgradeDownloadTaskWithAsyncHttp:
 * progress to updateView, failure to reportFail and success to reportSuccess. The superclass
 * writes the response body into the file given to the constructor.
 */
package com.solbevia.ugmate.upgrade.tools;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.solbevia.ugmate.common.LogHelper;

import java.io.File;

import org.apache.http.Header;

public class OtaFileAsyncHttpResponseHandler extends FileAsyncHttpResponseHandler {

    private static final String TAG = "OtaFileAsyncHttpResponseHandler";
	private UpgradeDownloadTaskWithAsyncHttp downloadTask;

	/**
	 * Every callback dereferences the task without a null check, so it must be non-null.
	 */
	public OtaFileAsyncHttpResponseHandler(File file, UpgradeDownloadTaskWithAsyncHttp downloadTaskWithAsyncHttp) {
		super(file);
		this.downloadTask = downloadTaskWithAsyncHttp;
	}

    @Override
    public void onStart(){
        LogHelper.d(TAG,"onStart");
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {
        downloadTask.updateView(bytesWritten, totalSize);
        }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
	    downloadTask.reportFail();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File file){
        downloadTask.reportSuccess();
    }
}
