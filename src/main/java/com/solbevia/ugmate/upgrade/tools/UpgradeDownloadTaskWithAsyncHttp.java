/*
 * Downloads an upgrade file over HTTP and reports the outcome to an observer as result codes from
 * UpgradeException. run checks storage, then the URL, then the network, and stops at the first
 * failed check with a matching code. Otherwise it picks the local file by action and starts the
 * request on a response handler that receives this task. updateView, reportSuccess and reportFail
 * post messages to a Handler, so the observer is called on the thread that built the task.
 */
package com.solbevia.ugmate.upgrade.tools;

import android.app.DownloadManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.solbevia.ugmate.common.LogHelper;

import java.io.File;
import java.net.URL;

public class UpgradeDownloadTaskWithAsyncHttp {
    public static final String TAG = "UpgradeDownloadTaskWithAsyncHttp";
    /**
     * Static, so every task instance issues its requests through this same client.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Pending, running and paused count as in progress; any other status, including failed and
     * successful, gives false.
     */
    public static boolean isDownloading(int status) {
        if (status == DownloadManager.STATUS_RUNNING
                || status == DownloadManager.STATUS_PAUSED
                || status == DownloadManager.STATUS_PENDING) {
            return true;
        } else {
            return false;
        }
    }
    private RequestHandle downloadHandle;

    private String fileName;
    /**
     * Holds the status of the previous handled message and is updated after each one, so a
     * repeated success is not reported twice.
     */
    public int lastReportedStatus;
    private int mAction;
    private File mFile;
    private MyHandler handler;
    private IUpgradeDownloadTaskCallbackWithAsyncHttp mDownloadObserver;
    private String mUrl;
    public void updateView(int progress, int fileSize) {
        Log.d(TAG, "updateView");
        // Puts progress in arg1, size in arg2 and the running status in obj; the handler drops the
        // update when the size is negative.
        handler.sendMessage(handler.obtainMessage(0, progress, fileSize, DownloadManager.STATUS_RUNNING));
    }

    public UpgradeDownloadTaskWithAsyncHttp(int action, String url, IUpgradeDownloadTaskCallbackWithAsyncHttp observer) {
        mAction = action;
        mUrl = url;
        mDownloadObserver = observer;
        // An empty name tells run to take the name from the last path segment of the URL.
        fileName = "";
        // The no-arg Handler constructor binds to the Looper of the current thread, so the task
        // must be built on a thread that has one, and observer callbacks run there.
        handler = new MyHandler();
    }

    public void cancel() {
        // Until run has issued the request there is no handle, so this call does nothing.
        if (downloadHandle != null)
            downloadHandle.cancel(true);
    }

    public void setFileName(String name) {
        fileName = name;
    }

    public void run() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 判断sd卡是否存在
            mDownloadObserver.downloadCallBack(mAction, UpgradeException.UPGREDE_EXCEPTION_DOWNLOAD_STORAGE_INVALID);
            return;
        }
        // An empty URL is reported as a successful download and nothing is fetched.
        if ("".equals(mUrl)) {
            mDownloadObserver.downloadCallBack(mAction, UpgradeException.UPGREDE_EXCEPTION_DOWNLOAD_SUCCESS);
            return ;
        }

        if (!mDownloadObserver.networkIsAvailable()) {
            mDownloadObserver.downloadCallBack(mAction, UpgradeException.UPGREDE_EXCEPTION_NETWORK_INVALID);
            return ;
        }

        try {

            // Parsing checks the URL's form; a MalformedURLException reaches the catch and is
            // reported as an unknown error.
            URL url = new URL(mUrl);
            if ("".equals(fileName)) {
                // A URL ending in /path/fw.bin gives fw.bin; a URL with no slash keeps the whole
                // string, since lastIndexOf returns -1 and substring starts at 0.
                fileName = mUrl.substring(mUrl.lastIndexOf("/") + 1);
            }
            LogHelper.r(TAG, "url:" + url);

            // Action 0 stores into the software location and action 1 into the firmware location;
            // any other action leaves mFile unchanged.
            switch (mAction) {

                case 0:
                    mFile = FirmwareManager.getSoftwareFile(fileName);
                    break;
                case 1:
                    mFile = FirmwareManager.getFirmwareFile(fileName);
                    break;
                default:
                    break;
            }

            FileAsyncHttpResponseHandler responseHandler = new OtaFileAsyncHttpResponseHandler(mFile,this);
            downloadHandle = client.get(mUrl,responseHandler);

        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.d("downloadCallBack", "downloadCallBack UPGREDE_EXCEPTION_UNKNOWN= ");
            mDownloadObserver.downloadCallBack(mAction, UpgradeException.UPGREDE_EXCEPTION_UNKNOWN);
            return ;
        }
    }

    public void start() {
        run();
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "handleMessage," + "msg.what:" + msg.what + ",obj:" + msg.obj + ",arg1:" + msg.arg1 + ",arg2:" + msg.arg2);
            // Every message posted by this class carries a boxed Integer status in obj, and this
            // cast relies on that.
            int status = (Integer) msg.obj;
            switch (msg.what) {
                case 0: {
                    if (isDownloading(status)) {
                        if (msg.arg2 >= 0) {
                            // arg1 is passed as what, current and value alike.
                            mDownloadObserver.updateProgressView(
                                    mAction,
                                    msg.arg1, msg.arg1, msg.arg2, msg.arg1);
                        }
                    } else {
                        if (status == DownloadManager.STATUS_FAILED) {
                            mDownloadObserver.downloadCallBack(
                                    mAction, UpgradeException.UPGREDE_EXCEPTION_UNKNOWN);
                        } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            // Skips the success report when the previous message was also a
                            // success.
                            if (status != lastReportedStatus) {
                                mDownloadObserver.downloadCallBack(
                                        mAction, UpgradeException.UPGREDE_EXCEPTION_DOWNLOAD_SUCCESS);
                            }
                        }
                    }
                }
                break;

                default:
                    break;
            }
            lastReportedStatus = status;
        }
    }

    public void reportSuccess() {

        handler.sendMessage(handler.obtainMessage(0, 0, 0,DownloadManager.STATUS_SUCCESSFUL));
    }

    public void reportFail() {

        handler.sendMessage(handler.obtainMessage(0, 0, 0,DownloadManager.STATUS_FAILED));
    }

    public interface IUpgradeDownloadTaskCallbackWithAsyncHttp {
        public void downloadCallBack(int action, int code);

        // for progressbar
        public void updateProgressView(int action, int what,
                                       int current, int total, int value);

        public boolean networkIsAvailable();
    }
}
