/*
 * Binds each @InjectView field of SettingActivity to its view, and later clears those fields
 * again. inject looks up every id through the given ButterKnife.Finder against the source, which
 * is the activity itself when ButterKnife.inject(this) is called. It casts each found view to the
 * field's declared widget type and stores it on the target. reset nulls the same nineteen fields.
 * inject has to run after the activity's layout is set, because every lookup is a required one.
 */
package com.solbevia.ugmate.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevia.ugmate.R;

public class SettingActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails instead of returning null when the id is not in the layout,
   * and the field name in the message shows which binding broke. A cast fails if the layout's
   * widget type differs from the field type, for example if btn_nav_left were not a LinearLayout.
   */
  public static void inject(ButterKnife.Finder finder, final com.solbevia.ugmate.activity.SettingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mSim1SignalView, "field 'mSim1SignalView'");
    target.mSim1SignalView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.wifi_name_item_view, "field 'mWifiNameItemView'");
    target.mWifiNameItemView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.logout_progress, "field 'mLogoutProgress'");
    target.mLogoutProgress = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.mWifiNumberText, "field 'mWifiNumberText'");
    target.mWifiNumberText = (TextView) view;
    view = finder.findRequiredView(source, R.id.waiting_progress_bar1, "field 'waiting_progress_bar1'");
    target.waiting_progress_bar1 = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.instruction_text, "field 'mInstructionText'");
    target.mInstructionText = (TextView) view;
    view = finder.findRequiredView(source, R.id.mBatterySignalView, "field 'mBatterySignalView'");
    target.mBatterySignalView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.instruction_icon, "field 'mInstructionIcon'");
    target.mInstructionIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.controllable_view, "field 'mControllableView'");
    target.mControllableView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.apn_item_view, "field 'mApnControlView'");
    target.mApnControlView = (RelativeLayout) view;
    // The right navigation button goes into mAbout and the left one into mLogout.
    // SettingActivity's onClick switches on these same ids, so renaming an id has to be done in
    // both places.
    view = finder.findRequiredView(source, R.id.btn_nav_right, "field 'mAbout'");
    target.mAbout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.mBatterySignalText, "field 'mBatterySignalText'");
    target.mBatterySignalText = (TextView) view;
    view = finder.findRequiredView(source, R.id.mSim1SignalText, "field 'mSim1SignalText'");
    target.mSim1SignalText = (TextView) view;
    view = finder.findRequiredView(source, R.id.title_left_txt, "field 'mLogoutTxt'");
    target.mLogoutTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.sys_title_txt, "field 'mTitleCenterTxt'");
    target.mTitleCenterTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_nav_left, "field 'mLogout'");
    target.mLogout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.instruction_item, "field 'mInstructionItem'");
    target.mInstructionItem = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.mWifiSignalView, "field 'mWifiSignalView'");
    target.mWifiSignalView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.mWifiName, "field 'mWifiName'");
    target.mWifiName = (TextView) view;
  }

  /**
   * Clears every field that inject sets, in the same order, so the activity stops holding
   * references to its views; no other state on the target is touched.
   */
  public static void reset(com.solbevia.ugmate.activity.SettingActivity target) {
    target.mSim1SignalView = null;
    target.mWifiNameItemView = null;
    target.mLogoutProgress = null;
    target.mWifiNumberText = null;
    target.waiting_progress_bar1 = null;
    target.mInstructionText = null;
    target.mBatterySignalView = null;
    target.mInstructionIcon = null;
    target.mControllableView = null;
    target.mApnControlView = null;
    target.mAbout = null;
    target.mBatterySignalText = null;
    target.mSim1SignalText = null;
    target.mLogoutTxt = null;
    target.mTitleCenterTxt = null;
    target.mLogout = null;
    target.mInstructionItem = null;
    target.mWifiSignalView = null;
    target.mWifiName = null;
  }
}
