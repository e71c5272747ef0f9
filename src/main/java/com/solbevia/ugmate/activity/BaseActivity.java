/*
 * Base activity that adds a single Exit item to the options menu. Choosing it opens a confirmation
 * dialog. Yes stops SimoMateService and finishes this activity; No only closes the dialog.
 */
package com.solbevia.ugmate.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.solbevia.ugmate.R;
import com.solbevia.ugmate.service.SimoMateService;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    /**
     * 创建option菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	int order = 0;
	// order starts at 0 and is post-incremented, so the exit item gets order 0.
	menu.add(0, R.id.exit, order++, R.string.commom_exit);
	return true;
    }

    /**
     * 处理选择菜单事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean result = true;
	switch (item.getItemId()) {
	case R.id.exit:
	    // 退出
	    AlertDialog.Builder ckDlgBldr = new AlertDialog.Builder(this);
	    ckDlgBldr.setIcon(R.drawable.warn);
	    ckDlgBldr.setTitle(R.string.commom_tip);
	    ckDlgBldr.setMessage(R.string.commom_exit_tip_message);
	    ckDlgBldr.setCancelable(true);
	    ckDlgBldr.setPositiveButton(R.string.commom_yes,
		    new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    Intent serviceIntent = new Intent(
                                      BaseActivity.this, SimoMateService.class);
			    // Stops the service first, then finishes only this activity; other activities in
			    // the task are not closed here.
			    stopService(serviceIntent);
			    BaseActivity.this.finish();
			    dialog.dismiss();
			}
		    });
	    ckDlgBldr.setNegativeButton(R.string.commom_no,
		    new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		    });
	    AlertDialog checkingDlg = ckDlgBldr.create();
	    checkingDlg.show();
	    break;
	default:
	    // Items other than exit are passed to Activity so its default handling applies.
	    result = super.onOptionsItemSelected(item);
	    break;
	}

	return result;
    }
}
