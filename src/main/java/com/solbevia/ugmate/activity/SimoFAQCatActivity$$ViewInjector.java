/*
 * Binds SimoFAQCatActivity's view fields to views of a source object. inject looks up seven views
 * by id through the finder, casts each one and stores it on the target; reset sets the same seven
 * fields back to null. Each lookup passes a label naming the field as well as the id.
 */
package com.solbevia.ugmate.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevia.ugmate.R;

public class SimoFAQCatActivity$$ViewInjector {
  /**
   * Each cast must match the view's type in the layout, or a ClassCastException is thrown; the two
   * nav buttons are LinearLayouts.
   */
  public static void inject(ButterKnife.Finder finder, final SimoFAQCatActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sys_title_txt, "field 'mTitleCenterTxt'");
    target.mTitleCenterTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_list, "field 'mQuestionListView'");
    target.mQuestionListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.cat_title, "field 'mCatTitle'");
    target.mCatTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.title_left_txt, "field 'mTitleLeftTxt'");
    target.mTitleLeftTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_nav_left, "field 'mTitleLeftBtn'");
    target.mTitleLeftBtn = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.btn_nav_right, "field 'mTitleRightBtn'");
    target.mTitleRightBtn = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.seachfail_text, "field 'mSearchFailTxt'");
    target.mSearchFailTxt = (TextView) view;
  }

  public static void reset(SimoFAQCatActivity target) {
    target.mTitleCenterTxt = null;
    target.mQuestionListView = null;
    target.mCatTitle = null;
    target.mTitleLeftTxt = null;
    target.mTitleLeftBtn = null;
    target.mTitleRightBtn = null;
    target.mSearchFailTxt = null;
  }
}
