/*
 * Binds the seven widget fields of the FAQ screen to their views and clears them again. inject
 * fetches each id through the ButterKnife finder's findRequiredView and casts it to the field's
 * widget type, so the layout must already be set. reset nulls the same seven fields.
 */
package com.solbevia.ugmate.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevia.ugmate.R;

public class SimoFAQActivity$$ViewInjector {
  /**
   * Fills the title-bar fields as well as the search box, search button and category grid, which
   * SimoFAQActivity uses right after injection.
   */
  public static void inject(ButterKnife.Finder finder, final SimoFAQActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_edit, "field 'mSearchEdit'");
    target.mSearchEdit = (EditText) view;
    view = finder.findRequiredView(source, R.id.cat_grid_view, "field 'mCatGrid'");
    target.mCatGrid = (GridView) view;
    view = finder.findRequiredView(source, R.id.search_image, "field 'mSearchImage'");
    target.mSearchImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.btn_nav_left, "field 'mTitleLeftBtn'");
    target.mTitleLeftBtn = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.title_left_txt, "field 'mTitleLeftTxt'");
    target.mTitleLeftTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_nav_right, "field 'mTitleRightBtn'");
    target.mTitleRightBtn = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.sys_title_txt, "field 'mTitleCenterTxt'");
    target.mTitleCenterTxt = (TextView) view;
  }

  /**
   * Reverses inject by dropping each view reference on the target.
   */
  public static void reset(SimoFAQActivity target) {
    target.mSearchEdit = null;
    target.mCatGrid = null;
    target.mSearchImage = null;
    target.mTitleLeftBtn = null;
    target.mTitleLeftTxt = null;
    target.mTitleRightBtn = null;
    target.mTitleCenterTxt = null;
  }
}
