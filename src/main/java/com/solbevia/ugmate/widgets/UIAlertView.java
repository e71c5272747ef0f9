/*
 * Wraps one platform AlertDialog so that every button press and any cancel reach a single
 * IAlertViewCallback. The constructor builds the dialog with a default tip title and an OK
 * positive button, then makes it cancelable. Setters then adjust the dialog before show(). Each
 * member checks the dialog for null, so a failed build or an earlier cancel() turns later calls
 * into no-ops.
 */
package com.solbevia.ugmate.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.widget.Button;

import com.solbevia.ugmate.R;

public class UIAlertView implements OnClickListener, OnCancelListener
{
    private static final String TAG = "UIAlertView";

	/**
	 * which is the platform button constant of the pressed button, or BUTTON_CANCEL when the
	 * dialog was cancelled instead of clicked.
	 */
	public interface IAlertViewCallback
	{
		public void onClickAlertView(DialogInterface dialog, int which);
	}
	
	/**
	 * -6 is outside the platform's BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL values (-1,
	 * -2, -3), so a callback can tell a cancel from a click.
	 */
	public static final int BUTTON_CANCEL = -6;
	
	private Context mContext;
	
	private IAlertViewCallback mCallback;
	
	/**
	 * The dialog itself never reads this; it stays -1 until setID is called.
	 */
	private int mID = -1;
	
	private AlertDialog mAlertDialog;

	public UIAlertView(Context context, IAlertViewCallback callback)
	{
		mContext = context;
		mCallback = callback;

		// If the builder or the string lookup throws, the error is printed and mAlertDialog stays
		// null.
		try
		{
			mAlertDialog = new AlertDialog.Builder(context).create();
			setTitle(mContext.getString(R.string.commom_tip));
			setButton(mContext.getString(R.string.commom_ok));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		setCancelable(true);
	}
	
	public int getID()
	{
		return mID;
	}
	
	public void setID(int id)
	{
		mID = id;
	}
	
	public AlertDialog getAlertDialog()
	{
		return mAlertDialog;
	}

	public void setTitle(String title)
	{
		if(mAlertDialog != null)
			mAlertDialog.setTitle(title);
	}

	public void setMessage(String message)
	{
		if(mAlertDialog != null)
			mAlertDialog.setMessage(message);
	}

	public void setCancelable(boolean flag)
	{
		if(mAlertDialog != null)
		{
			mAlertDialog.setCancelable(flag);
			if(flag) mAlertDialog.setOnCancelListener(this);
		}
	}

	public void setButton(String btn0)
	{
		setButton(btn0, null);
	}

	public void setButton(String btn0, String btn1)
	{
		setButton(btn0, btn1, null);
	}

	/**
	 * A null label is skipped, so that button keeps its current label. btn0, btn1 and btn2 become
	 * the positive, negative and neutral buttons, and all three are routed to onClick.
	 */
	public void setButton(String btn0, String btn1, String btn2)
	{
		if(mAlertDialog != null)
		{
			if(btn0 != null) mAlertDialog.setButton(btn0, this);
			if(btn1 != null) mAlertDialog.setButton2(btn1, this);
			if(btn2 != null) mAlertDialog.setButton3(btn2, this);
		}
	}
	
	public void setButtonEnable(boolean enable0)
	{
		setButtonEnable(enable0, true);
	}
	
	public void setButtonEnable(boolean enable0, boolean enable1)
	{
		setButtonEnable(enable0, enable1, true);
	}
	
	/**
	 * getButton returns null until the dialog has been created by showing it, so calls made before
	 * show() change nothing.
	 */
	public void setButtonEnable(boolean enable0, boolean enable1, boolean enable2)
	{
		if(mAlertDialog != null)
		{
			Button btn0 = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			Button btn1 = mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			Button btn2 = mAlertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
			
			if(btn0 != null) btn0.setEnabled(enable0);
			if(btn1 != null) btn1.setEnabled(enable1);
			if(btn2 != null) btn2.setEnabled(enable2);
		}
	}
	
	public void setView(View view)
	{
		if(mAlertDialog != null) mAlertDialog.setView(view);
	}

	public void show()
	{
	    try
        {
            // The isShowing check turns a second show() on a visible dialog into a no-op.
            if (mAlertDialog != null && !mAlertDialog.isShowing())
            {
                mAlertDialog.show();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
	}
	
	public void dissmiss()
	{
		if(mAlertDialog != null) mAlertDialog.dismiss();
	}
	
	/**
	 * Unlike dissmiss(), this drops the dialog, the context and the callback, so the wrapper
	 * cannot be shown again.
	 */
	public void cancel()
	{
		if(mAlertDialog != null)
		{
			mAlertDialog.cancel();
			mAlertDialog = null;
		}
		
		mContext = null;
		mCallback = null;
	}
	
	public boolean isShowing()
	{
		return (mAlertDialog != null)?mAlertDialog.isShowing(): false;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if(mCallback != null) mCallback.onClickAlertView(dialog, which);
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		if(mCallback != null) mCallback.onClickAlertView(dialog, UIAlertView.BUTTON_CANCEL);
	}
}
