/*
 * Sends app-local broadcasts through LocalBroadcastManager, so only receivers registered with that
 * manager in this process get them. Each public method builds an Intent with a fixed action
 * string, and some methods add an extra under a fixed key; receivers must use the same strings.
 * The charging, signal, connection-status and battery methods first call notifyAppSilent on the
 * service's NotificationCtl when one exists. This refreshes the notification before the broadcast
 * goes out.
 */
package com.solbevia.ugmate.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.solbevia.ugmate.SimoApp;
import com.solbevia.ugmate.common.LogHelper;

public class BroadCastCenter {

    private static final String TAG = "BroadCastCenter";

    public BroadCastCenter() {
    }

    /**
     * Every broadcast goes through here. The manager is fetched again on each call from SimoApp's
     * application context.
     */
    private void sendBroadCast(Intent intent) {
        LocalBroadcastManager lclBrdcstMngr = LocalBroadcastManager
                .getInstance(SimoApp.getAppContext());
        lclBrdcstMngr.sendBroadcast(intent);

    }

    public void broadCastChargging() {

        // shareInstance returns the service's static field. getNotificationCtl is null until the
        // service's onCreate has run, so the null check is needed.
        if (SimoMateService.shareInstance().getNotificationCtl() != null) {
            SimoMateService.shareInstance().getNotificationCtl()
                    .notifyAppSilent();
        }

        Intent intent = new Intent("NOTIFY_CHARGGING_STEP");
        sendBroadCast(intent);
    }

    public void broadCastGmateSignal() {

        if (SimoMateService.shareInstance().getNotificationCtl() != null) {
            SimoMateService.shareInstance().getNotificationCtl()
                    .notifyAppSilent();
        }

        Intent intent = new Intent("notifySignal");
        sendBroadCast(intent);
    }

    public void broadCastConnectionStatus() {
        if (SimoMateService.shareInstance().getNotificationCtl() != null) {
            LogHelper
                    .d(TAG, "CAlling SimoMateService.shareInstance().getNotificationCtl().notifyAppSilent()");
            SimoMateService.shareInstance().getNotificationCtl()
                    .notifyAppSilent();
        }

        LogHelper.d(TAG, "即将发送广播，连接状态变化");
        Intent intent = new Intent("notifyConnectionStatusChange");
        sendBroadCast(intent);
    }

    /**
     * 广播apn设置响应状态
     *
     * @param status
     */
    public void broadCastApnResponseStatus(boolean status) {
        Intent intent = new Intent("notifyApnResponseStatus");
        // The extra key is the same as the action name, and it carries the boolean exactly as the
        // caller gave it.
        intent.putExtra("notifyApnResponseStatus", status);
        sendBroadCast(intent);
    }

    public void broadCastReadGmateLog(String m_sn) {
        Intent intent = new Intent("notifyReadGmateLog");
        // The serial goes under notifyReadGmateLogSn, a key that differs from the action name.
        intent.putExtra("notifyReadGmateLogSn", m_sn);
        sendBroadCast(intent);
    }

    public void broadCastReadGmateLogStatus(int statue,long logLength) {
        Intent intent = new Intent("reportLogState");
        // Log state travels as an int and length as a long. Receivers must read logLength with
        // getLongExtra, or they only get the default value.
        intent.putExtra("logState", statue);
        intent.putExtra("logLength", logLength);
        sendBroadCast(intent);
    }

    /**
     * The device asks for the SIM's PIN (action "reportPin") or PUK ("reportPuk"); the bundle
     * holds the tries left as a short under "times".
     */
    public void broadCastSimPinPuk(String action, Bundle bundle) {
        // The caller picks the action, so one method serves both reportPin and reportPuk.
        // putExtras adds all of the bundle's entries, including the short under times.
        Intent intent = new Intent(action);
        intent.putExtras(bundle);
        sendBroadCast(intent);
    }

    public void broadCastWifiInfoChangeStatus(int status) {
        Intent intent = new Intent("notifyWifiResponseStatus");
        // Here the status is an int under the action's own name, unlike the boolean used for the
        // APN status.
        intent.putExtra("notifyWifiResponseStatus", status);
        sendBroadCast(intent);
    }

    public void broadCastBattery() {
        // 更新Notification Bar的进度
        if (SimoMateService.shareInstance().getNotificationCtl() != null) {
            SimoMateService.shareInstance().getNotificationCtl()
                    .notifyAppSilent();
        }

        Intent intent = new Intent("notifyBattery");
        sendBroadCast(intent);
    }

    public void broadWifiInfoChange() {
        LogHelper.d(TAG, "broadWifiInfoChange,going to broadcast wlan information change");
        Intent intent = new Intent("notifyWifiConnNum");
        sendBroadCast(intent);
    }

    public void broadAdminAccountValidityCode(int validity_code) {
        LogHelper.d(TAG,
                "正在发送广播，账户匹配状态发生变化，匹配代码：" + validity_code);
        Intent intent = new Intent("notify_admin_account_validity_code");
        // The code goes under match_account_with_gmate, not under the action name.
        intent.putExtra("match_account_with_gmate", validity_code);
        sendBroadCast(intent);
    }

    public void broadLogout() {
        Intent intent = new Intent("notify_log_out");
        sendBroadCast(intent);
    }

    public void broadAdminLoginFail() {
        Intent intent = new Intent("notify_admin_login_fail");
        sendBroadCast(intent);
    }

    public void broad3GmateWifiChange() {
        // 发广播通知APP刷新
        Intent intent = new Intent("notify_3gmate_wifi_cahnge");
        LogHelper.d(TAG, "Sending ordered broadcast:notify_3gmate_wifi_cahnge");
        sendBroadCast(intent);
    }
}
