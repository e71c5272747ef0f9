/*
 * Binds the APN settings screen's title-bar views and its APN, user name and password text fields
 * to ApnSettingsActivity fields.
 */
package com.solbevia.ugmate.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevia.ugmate.R;

public class ApnSettingsActivity$$ViewInjector {
	/**
	 * Each quoted description names the field, for the error raised when that id is not found in
	 * source. No listeners are set here; the activity attaches its own.
	 */
	public static void inject(ButterKnife.Finder finder, ApnSettingsActivity target, Object source) {
		target.mTitleCenterTxt = (TextView) finder.findRequiredView(source, R.id.sys_title_txt, "field 'mTitleCenterTxt'");
		target.mTitleRightTxt = (TextView) finder.findRequiredView(source, R.id.title_right_txt, "field 'mTitleRightTxt'");
		target.mTitleRightBtn = (LinearLayout) finder.findRequiredView(source, R.id.btn_nav_right, "field 'mTitleRightBtn'");
		target.mTitleLeftTxt = (TextView) finder.findRequiredView(source, R.id.title_left_txt, "field 'mTitleLeftTxt'");
		target.mAPNText = (EditText) finder.findRequiredView(source, R.id.apnValue, "field 'mAPNText'");
		target.mTitleLeftBtn = (LinearLayout) finder.findRequiredView(source, R.id.btn_nav_left, "field 'mTitleLeftBtn'");
		target.mPswText = (EditText) finder.findRequiredView(source, R.id.passwordValue, "field 'mPswText'");
		target.mUserNameText = (EditText) finder.findRequiredView(source, R.id.userNameValue, "field 'mUserNameText'");
	}

	/**
	 * Nulls all eight bound fields in the same set that inject fills.
	 */
	public static void reset(ApnSettingsActivity target) {
		target.mTitleCenterTxt = null;
		target.mTitleRightTxt = null;
		target.mTitleRightBtn = null;
		target.mTitleLeftTxt = null;
		target.mAPNText = null;
		target.mTitleLeftBtn = null;
		target.mPswText = null;
		target.mUserNameText = null;
	}
}
