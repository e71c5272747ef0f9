/*
 * Wraps one platform ProgressDialog and forwards button presses and cancels to a single
 * IProgressDialogCallback, in the same way as the alert wrapper. The constructor builds the dialog
 * with a tip title and turns off closing by a touch outside. It then makes the dialog cancelable
 * and sets a spinner with max 100 and progress 0. Later setters and progress calls pass through
 * only while the dialog exists. After cancel() discards it, every method is a no-op and isShowing
 * reports false.
 */
package com.solbevia.ugmate.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;

import com.solbevia.ugmate.R;

public class UIProgressDialog implements OnClickListener, OnCancelListener
{
    private static final String TAG = "UIProgressDialog";
    
    public interface IProgressDialogCallback
    {
        public void onClickProgressDialog(DialogInterface dialog, int which);
    }
    
    /**
     * This uses the same -6 value as the alert wrapper, which is outside the platform button
     * constants -1 to -3.
     */
    public static final int BUTTON_CANCEL = -6;
    
    private Context mContext;
    
    private ProgressDialog mProgressDialog;
    
    private IProgressDialogCallback mCallback;
    
    public UIProgressDialog(Context context, IProgressDialogCallback callback)
    {
        mContext = context;
        mCallback = callback;
        
        // If construction throws, mProgressDialog stays null and the setup calls below do nothing.
        try
        {
            mProgressDialog = new ProgressDialog(context);
            // Only a touch outside is ignored; while the dialog is cancelable, the back key can
            // still cancel it.
            mProgressDialog.setCanceledOnTouchOutside(false);
            setTitle(mContext.getString(R.string.commom_tip));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        setCancelable(true);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setMax(100);
        setProgress(0);
    }
    
    public ProgressDialog getProgressDialog()
    {
        return mProgressDialog;
    }
    
    /**
     * A null title is ignored, so the current title stays in place.
     */
    public void setTitle(String title)
    {
        if(mProgressDialog != null && title != null)
            mProgressDialog.setTitle(title);
    }

    /**
     * Takes a string resource id instead of text.
     */
    public void setTileResId(int id)
    {
        if (mProgressDialog != null)
            mProgressDialog.setTitle(id);
    }
    
    public void setMessage(String message)
    {
        if(mProgressDialog != null && message != null)
            mProgressDialog.setMessage(message);
    }
    
    /**
     * Registering this object as the cancel listener is what delivers a cancel to the callback as
     * BUTTON_CANCEL.
     */
    public void setCancelable(boolean flag)
    {
        if(mProgressDialog != null)
        {
            mProgressDialog.setCancelable(flag);
            if(flag) mProgressDialog.setOnCancelListener(this);
        }
    }
    
    public void show()
    {
        try
        {
            if(mProgressDialog != null && !mProgressDialog.isShowing())
                mProgressDialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void dismiss()
    {
        try
        {
            if(mProgressDialog != null)
                mProgressDialog.dismiss();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Unlike dismiss(), hide only makes the window invisible and keeps the dialog object and its
     * progress values.
     */
    public void hide()
    {
        try
        {
            if(mProgressDialog != null)
                mProgressDialog.hide();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * The dialog reference is cleared after cancel(), so this wrapper cannot show a dialog again.
     */
    public void cancel()
    {
        if(mProgressDialog != null)
        {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
        
        mContext = null;
        mCallback = null;
    }

    public void setButton(String btn0)
    {
        setButton(btn0, null, null);
    }

    public void setButton(String btn0, String btn1)
    {
        setButton(btn0, btn1, null);
    }

    public void setButton(String btn0, String btn1, String btn2)
    {
        if(mProgressDialog != null)
        {
            if(btn0 != null) mProgressDialog.setButton(btn0, this);
            if(btn1 != null) mProgressDialog.setButton2(btn1, this);
            if(btn2 != null) mProgressDialog.setButton3(btn2, this);
        }
    }
    
    /**
     * Progress numbers are drawn only with STYLE_HORIZONTAL; the default STYLE_SPINNER just
     * animates.
     */
    public void setProgressStyle(int style)
    {
        if(mProgressDialog != null)
            mProgressDialog.setProgressStyle(style);
    }
    
    public void setIndeterminate(boolean flag)
    {
        if(mProgressDialog != null)
            mProgressDialog.setIndeterminate(flag);
    }
    
    public void setProgress(int current)
    {
        if(mProgressDialog != null)
            mProgressDialog.setProgress(current);
    }
    
    public void setMax(int max)
    {
        if(mProgressDialog != null)
            mProgressDialog.setMax(max);
    }
    
    /**
     * Adds diff to the current value: with max 100 and progress 40, incrementProgressBy(15) gives
     * 55.
     */
    public void incrementProgressBy(int diff)
    {
        if(mProgressDialog != null)
            mProgressDialog.incrementProgressBy(diff);
    }

    public boolean isShowing()
    {
        return (mProgressDialog != null)?mProgressDialog.isShowing(): false;
    }
    
    /**
     * which is the platform constant of the button pressed among those added by setButton.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if(mCallback != null) mCallback.onClickProgressDialog(dialog, which);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if(mCallback != null) mCallback.onClickProgressDialog(dialog, UIProgressDialog.BUTTON_CANCEL);
    }
}
