/*
 * Connects each widget field of the about-settings screen to its view in the inflated layout, and
 * releases those references again. inject looks up thirteen ids through the ButterKnife finder's
 * findRequiredView, casts each view to the field's declared widget type and assigns it on the
 * target. reset sets the same thirteen fields back to null. inject only works once the layout
 * holding these ids is in place, because every lookup is required and the quoted field description
 * names the field if a view is absent.
 */
package com.solbevia.ugmate.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevia.ugmate.R;

public class SettingTabAboutActivity$$ViewInjector {
  /**
   * Each view is fetched into the shared local and cast at once, so a view of a different widget
   * class fails with a ClassCastException here rather than later in the activity.
   */
  public static void inject(ButterKnife.Finder finder, final SettingTabAboutActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.client_version, "field 'mClientVersion'");
    target.mClientVersion = (TextView) view;
    view = finder.findRequiredView(source, R.id.instructions_item, "field 'mInstructionsItem'");
    target.mInstructionsItem = (RelativeLayout) view;
    // The coverage_item id fills mTerritoryItem, and the activity matches clicks on that row by
    // the coverage_item id.
    view = finder.findRequiredView(source, R.id.coverage_item, "field 'mTerritoryItem'");
    target.mTerritoryItem = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.btn_nav_left, "field 'mTitleLeftBtn'");
    target.mTitleLeftBtn = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.mail_feedback, "field 'mMail_feedback'");
    target.mMail_feedback = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.sys_title_txt, "field 'mTitleCenterTxt'");
    target.mTitleCenterTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.products_item, "field 'mProductsItem'");
    target.mProductsItem = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.faq_item, "field 'mFaq_itme'");
    target.mFaq_itme = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.btn_nav_right, "field 'mTitleRightBtn'");
    target.mTitleRightBtn = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.gmate_version, "field 'mGmateVersion'");
    target.mGmateVersion = (TextView) view;
    view = finder.findRequiredView(source, R.id.gmate_upgrade, "field 'mGmate_upgrade'");
    target.mGmate_upgrade = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.client_upgrade, "field 'mClient_upgrade'");
    target.mClient_upgrade = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.title_left_txt, "field 'mTitleLeftTxt'");
    target.mTitleLeftTxt = (TextView) view;
  }

  /**
   * Sets every field filled by inject back to null, dropping the target's references to the views.
   */
  public static void reset(SettingTabAboutActivity target) {
    target.mClientVersion = null;
    target.mInstructionsItem = null;
    target.mTerritoryItem = null;
    target.mTitleLeftBtn = null;
    target.mMail_feedback = null;
    target.mTitleCenterTxt = null;
    target.mProductsItem = null;
    target.mFaq_itme = null;
    target.mTitleRightBtn = null;
    target.mGmateVersion = null;
    target.mGmate_upgrade = null;
    target.mClient_upgrade = null;
    target.mTitleLeftTxt = null;
  }
}
