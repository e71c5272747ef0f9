/*
 * Binds the login screen's password field: inject looks up the required view by its id and assigns
 * it to the target activity, and reset clears that reference again.
 */
package com.solbevia.ugmate.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.solbevia.ugmate.R;

public class SimoLoginActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final SimoLoginActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.welcome_logon_pwd, "field 'mLoginPswText'");
        target.mLoginPswText = (EditText) view;
    }

    public static void reset(SimoLoginActivity target) {
        target.mLoginPswText = null;
    }
}
