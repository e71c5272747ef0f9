/*
 * Defines the integer result codes that the upgrade check, download and send steps pass around,
 * and turns a code into a message for the user. The codes fall into ranges: 0 to 5 for general and
 * socket errors, 10 to 14 for the upgrade check, 20 to 23 for downloads, 30 to 32 for file
 * sending, and 10001 to 10005 for server answers. getErrorText maps a code to a string resource,
 * or returns an empty string when the code has no message.
 */
package com.solbevia.ugmate.upgrade.tools;

import android.content.Context;

import com.solbevia.ugmate.R;
import com.solbevia.ugmate.common.LogHelper;

public class UpgradeException {
    private static final String TAG = "UpgradeException";

    /**
     * getErrorText uses these constants as switch case labels, so they must all stay distinct; two
     * equal values there would not compile.
     */
    public static final int UPGREDE_EXCEPTION_NETWORK_INVALID = 0;  // 网络错误
    public static final int UPGREDE_EXCEPTION_UNKNOWN = 1;          // 未知异常

    public static final int SOCKET_MESSAGE_SERVER_BREAK = 2;        // 共用 服务器中断
    public static final int SOCKET_MESSAGE_WRITE_EXCEPTION = 5;     // 共用 写数据的异常

    public static final int UPGREDE_EXCEPTION_SEND_FILE_NEXT_TIME = 30; // 下次再自动执行
    public static final int UPGREDE_EXCEPTION_SEND_FILE_FAILED = 31;    // 升级失败
    public static final int UPGREDE_EXCEPTION_SEND_FILE_OVER = 32;      // 数据传输完毕


    public static final int UPGREDE_EXCEPTION_CHECK_SUCCESS = 10;                   // 升级检测成功
    public static final int UPGREDE_EXCEPTION_CHECK_FAILED  = 11;                   // 升级检测成功后返回错误码
    public static final int UPGREDE_EXCEPTION_CHECK_RESULT_PARAMETER_INVALID = 12;  // 升级检测参数无效
    public static final int UPGREDE_EXCEPTION_CHECK_EDITE_SN = 13;                  // SN号需要再确认
    public static final int UPGREDE_EXCEPTION_CHECK_START = 14;                     // 马上进行远程更新

    public static final int UPGREDE_EXCEPTION_ALREADY_LATEST_VERSION = 10001;       // 当前已经是最新的版本
    public static final int UPGREDE_EXCEPTION_NO_VERSION_UPGRADED = 10002;          // 当前没有可升级的版本
    public static final int UPGREDE_EXCEPTION_PARAMETER_INVALID = 10003;            // 升级参数无效
    public static final int UPGREDE_EXCEPTION_NO_MATCHED_CVERSION = 10004;          // 服务器无匹配的客户端版本
    public static final int UPGREDE_EXCEPTION_TEST_SN_REQUEST_TVERSION = 10005;    // 用了试验sn获取验证版本

    public static final int UPGREDE_EXCEPTION_DOWNLOAD_SUCCESS = 20;                // 下载成功
    public static final int UPGREDE_EXCEPTION_DOWNLOAD_STORAGE_INVALID = 21;        // 存储空间无效
    public static final int UPGREDE_EXCEPTION_DOWNLOAD_SIZE_OVERFLOW = 22;          // 存储空间不足
    public static final int UPGREDE_EXCEPTION_DOWNLOAD_FILE_EXIST = 23;             // 本地文件已经存在

    /**
     * Returns the localized text for errCode, or an empty string when the code has no message, is
     * unknown, or the lookup throws.
     */
    public static String getErrorText(Context context, int errCode) {
        String showTxt = "";
        try {
            LogHelper.d(TAG, "errCode = " + errCode);
            // -1 marks that no resource was chosen, and then no lookup is made.
            int idErr = -1;
            switch (errCode) {
                // 网络异常
                case UPGREDE_EXCEPTION_NETWORK_INVALID:
                    // 写数据中心返回异常
                case SOCKET_MESSAGE_SERVER_BREAK:
                    // 写数据异常
                case SOCKET_MESSAGE_WRITE_EXCEPTION:
                    // 未知异常
                case UPGREDE_EXCEPTION_UNKNOWN:
                    // 远程升级检测失败后，返回异常
                case UPGREDE_EXCEPTION_CHECK_FAILED:
                    // 远程升级检测失败后，解析返回参数异常
                case UPGREDE_EXCEPTION_CHECK_RESULT_PARAMETER_INVALID:
                    // 下载文件大小超出
                case UPGREDE_EXCEPTION_DOWNLOAD_SIZE_OVERFLOW:
                    // 下载存储器无效
                case UPGREDE_EXCEPTION_DOWNLOAD_STORAGE_INVALID:
                    // Eight codes share this one generic check-error message: network, server
                    // break, write exception, unknown, check failure, bad check result, size
                    // overflow and invalid storage.
                    idErr = R.string.update_check_error;
                    break;
                // 下次自动更新
                case UPGREDE_EXCEPTION_SEND_FILE_NEXT_TIME:
                    idErr = R.string.update_run_nexttime;
                    break;
                // 传送数据失败
                case UPGREDE_EXCEPTION_SEND_FILE_FAILED:
                    idErr = R.string.update_send_error;
                    break;
                // 传送数据完毕
                case UPGREDE_EXCEPTION_SEND_FILE_OVER:
                    idErr = R.string.update_send_over_alert;
                    break;
                // 当前已经是最新的版本
                case UPGREDE_EXCEPTION_ALREADY_LATEST_VERSION:
                    idErr = R.string.update_current_is_latest;
                    break;
                // 当前没有可升级的版本
                case UPGREDE_EXCEPTION_NO_VERSION_UPGRADED:
                    idErr = R.string.update_no_version_upgraded;
                    break;
                // 升级参数无效
                case UPGREDE_EXCEPTION_PARAMETER_INVALID:
                    idErr = R.string.update_url_param_invalid;
                    break;
                // 服务器无匹配的客户端版本
                case UPGREDE_EXCEPTION_NO_MATCHED_CVERSION:
                    idErr = R.string.update_client_not_matched_gmate;
                    break;
                // 用了试验sn获取验证版本
                case UPGREDE_EXCEPTION_TEST_SN_REQUEST_TVERSION:
                    idErr = R.string.update_sn_is_for_test;
                    break;
                // 升级检测成功
                case UPGREDE_EXCEPTION_CHECK_SUCCESS:
                    // Check success, download success and check start leave idErr at -1, so the
                    // method returns an empty string for them.
                    break;
                // 下载成功
                case UPGREDE_EXCEPTION_DOWNLOAD_SUCCESS:
                    break;
                // 已存在，是否重新下载
                case UPGREDE_EXCEPTION_DOWNLOAD_FILE_EXIST:
                    idErr = R.string.update_new_exist;
                    break;
                // SN号需要再确认
                case UPGREDE_EXCEPTION_CHECK_EDITE_SN:
                    idErr = R.string.update_sn_7;
                    break;
                // 马上进行远程更新
                case UPGREDE_EXCEPTION_CHECK_START:
                    break;
                default:
                    // Unknown codes also return an empty string rather than failing.
                    break;
            }
            // For example, errCode 10001 picks update_current_is_latest and returns its text,
            // while 20 leaves idErr at -1 and skips getString.
            if (idErr != -1) {
                showTxt = context.getString(idErr);
            }
        } catch (Exception e) {
            // Any exception, such as one from a null context, is printed and then swallowed, and
            // the text stays empty.
            e.printStackTrace();
        }
        return showTxt;
    }
}
