/*
 * Single shared dialog that collects a SIM PIN or, after a PUK report, a PUK plus a new PIN typed
 * twice, and sends them through SimoGmateAPI.sendPINorPUK. onShowPinView is the entry point: it
 * records the device's report and remaining tries, builds the dialog if none exists and redraws it
 * for that report. The OK handler keeps the dialog open by flipping its mShowing flag through
 * reflection. It steps through the PUK flow by the number of entries in arrayPuk, because the
 * sub-steps never change mSubAction. cancel resets everything through init, so the next report
 * builds a new dialog.
 */
package com.solbevia.ugmate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 这个是输入pin、puk弹框处理
 */
public class SimoInputPinPuk {

	/**
	 * 第二次输入新Pin码action
	 */
	private static final String SIMO_INPUT_NEW_PIN = "simo_input_new_pin";
	/**
	 * 第三次输入新Pin码action
	 */
	private static final String SIMO_INPUT_CONFIRM_PIN = "simo_input_confirm_pin";

	private AlertDialog mAlertDialog;
	private Context mContext;
	private InputMethodManager mInputMethodManager;
	private Timer mKeyboardTimer;
	private TextView sim_card_pin_lable;
	private EditText sim_card_pin_value;
	private ProgressBar sim_card_pin_progressbar;
	private Button mDialogButton;
	/**
	 * The device's report ("reportPin" or "reportPuk") and the tries it gave.
	 */
	private String mSubAction = "";
	/**
	 * -1 means no report; onShowPinView then cancels instead of showing the dialog.
	 */
	private int mReportCount = -1;

	/**
	 * Created eagerly; at that point the constructor's init finds no dialog to dismiss.
	 */
	private static SimoInputPinPuk instance = new SimoInputPinPuk();

	/**
	 * PUK-flow answers keyed by step: the PUK under "reportPuk", then the new PIN, then the
	 * confirmation when it does not match. The map's size tells the OK handler which step comes
	 * next.
	 */
	private Map<String, String> arrayPuk = new HashMap<String, String>();

	public static SimoInputPinPuk getInstance() {
		return instance;
	}

	public SimoInputPinPuk() {
		init();
	}

	/**
	 * Dismisses the dialog and hides the keyboard before the references are dropped, since both
	 * steps need the dialog and its views. Afterwards a null mAlertDialog makes the next
	 * onShowPinView build a new dialog.
	 */
	private void init() {
		setDialogOnHide();
		onHideKeyBoard();
		if (mKeyboardTimer != null) {
			mKeyboardTimer.cancel();
			mKeyboardTimer = null;
		}
		arrayPuk.clear();
		mSubAction = "";
		mReportCount = -1;
		mInputMethodManager = null;
		mAlertDialog = null;
		mContext = null;
		sim_card_pin_lable = null;
		sim_card_pin_value = null;
		sim_card_pin_progressbar = null;
	}

	/**
	 * Closes instead of showing when the count is -1, the action is empty or the connection status
	 * is anything other than 3. The context is taken only when the dialog is built, so a later
	 * call with another context reuses the existing dialog.
	 */
	public void onShowPinView(Context context, String action, int count) {
		mSubAction = action;
		mReportCount = count;

		if ((getReportCount() == -1) || ("".equals(getSubAction()))
				|| (SimoGmateAPI.getInstance().getConnectGmateStatus() != 3)) {
			cancel();
			return;
		}

		if (mAlertDialog == null) {
			mContext = context;
			onInitView();
		}

		onUpdateView(getSubAction());

		onShowKeyBoard();

	}

	private void onInitView() {
		mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		View customizeView = LayoutInflater.from(mContext).inflate(R.layout.sim_pin_view, null);

		sim_card_pin_lable = (TextView) customizeView.findViewById(R.id.sim_card_pin_lable);
		sim_card_pin_value = (EditText) customizeView.findViewById(R.id.sim_card_pin_value);

		sim_card_pin_progressbar = (ProgressBar) customizeView.findViewById(R.id.sim_card_pin_progressbar);

		//监听输入的变化
		sim_card_pin_value.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Hides the error line as soon as non-blank text is typed.
				if (s.toString().trim().length() > 0) {
					sim_card_pin_lable.setText("");
					sim_card_pin_lable.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		mAlertDialog = new AlertDialog.Builder(mContext).create();
		mAlertDialog.setIcon(android.R.drawable.btn_star);
		mAlertDialog.setView(customizeView);
		mAlertDialog.setTitle(" ");
		// Back does not close it; it is closed through setDialogOnHide, which cancel reaches via
		// init.
		mAlertDialog.setCancelable(false);

		mAlertDialog.setButton(mContext.getString(R.string.commom_ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sets mShowing to false first, so the dismissal that follows a button
						// click finds the dialog not showing and leaves it on screen, whatever
						// happens below, early returns included.
						setDialogOnLongShow();
						String pinStr = sim_card_pin_value.getText().toString().trim();
						// Entries shorter than 4 characters are ignored and the dialog stays as it
						// is; a PUK also needs at least 6.
						if (pinStr.length() < 4) {
							return;
						}
						String action = getSubAction();

						// A PIN is sent with an empty PUK. The view stays disabled, with the
						// progress bar showing, until onShowPinView redraws it.
						if ("reportPin".equals(action)) {
							updateViewStatus(true);
							onHideKeyBoard();
							SimoGmateAPI.getInstance().sendPINorPUK("", pinStr);
						} else if ("reportPuk".equals(action)) {

							// Step by map size: 0 stores the PUK and asks for a new PIN, 1 stores
							// the new PIN and asks for confirmation, and 2 compares. For example,
							// PUK 12345678, new PIN 1234 and confirmation 1235 do not match, so
							// the error line shows and the flow restarts at the PUK prompt.
							int arraysize = arrayPuk.size();
							if (0 == arraysize) {
								if (pinStr.length() < 6) {
									return;
								}
								arrayPuk.put("reportPuk", pinStr);
								onUpdateView(SIMO_INPUT_NEW_PIN);
							} else if (1 == arraysize) {
								arrayPuk.put(SIMO_INPUT_NEW_PIN, pinStr);
								onUpdateView(SIMO_INPUT_CONFIRM_PIN);
							} else if (2 == arraysize) {
								String value = arrayPuk.get(SIMO_INPUT_NEW_PIN);
								if (pinStr.equals(value)) {
									updateViewStatus(true);
									onHideKeyBoard();
									// The API takes the PUK first; the device gets [new PIN][PUK].
									SimoGmateAPI.getInstance().sendPINorPUK(arrayPuk.get("reportPuk"), pinStr);
								} else {
									// Adding a third entry before onUpdateView makes its size
									// check true, so the mismatch text shows. The clear that
									// follows then returns the flow to step 0.
									arrayPuk.put(SIMO_INPUT_CONFIRM_PIN, pinStr);
									onUpdateView("reportPuk");
								}
								arrayPuk.clear();
							}
						}
					}
				});
		mAlertDialog.show();
		// The button exists only after the dialog has been shown, so it is fetched after show.
		mDialogButton = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Redraws the dialog for one step. A count of 0 closes it; otherwise it re-enables input, sets
	 * the title, empties the field and picks the button text and error line.
	 */
	private void onUpdateView(String action) {
		int reportCount = getReportCount();

		if (0 == reportCount) {
			cancel();
		} else {

			updateViewStatus(false);
			updateTitle(action);

			sim_card_pin_value.setText("");
			if ("reportPin".equals(action)) {
				mDialogButton.setText(R.string.commom_ok);
				// With 1 or 2 tries left the wrong-PIN line shows; with 3 or more it stays hidden.
				if ((reportCount > 0) && (reportCount < 3)) {
					sim_card_pin_lable.setVisibility(View.VISIBLE);
					sim_card_pin_lable.setText(mContext.getString(R.string.pin_code_error));
				} else {
					sim_card_pin_lable.setVisibility(View.GONE);
				}
			} else if ("reportPuk".equals(action)) {
				mDialogButton.setText(R.string.puk_next);
				sim_card_pin_lable.setVisibility(View.VISIBLE);
				int arraySize = arrayPuk.size();
				// A non-empty map here means answers are pending, as after a confirmation
				// mismatch, and that text takes precedence over the text based on the count.
				if (arraySize > 0) {
					sim_card_pin_lable.setText(mContext.getString(R.string.puk_confirm_pin_error));
					return;
				}
				// A count of 10 shows the change-PIN prompt and 1..9 show the wrong-PUK text; any
				// other count keeps the text set here before.
				if ((reportCount == 10)) {
					sim_card_pin_lable.setText(mContext.getString(R.string.pin_change_pin));
				} else if ((reportCount > 0) && (reportCount < 10)) {
					sim_card_pin_lable.setText(mContext.getString(R.string.puk_code_error));
				}
			} else if (SIMO_INPUT_NEW_PIN.equals(action)) {
				sim_card_pin_lable.setVisibility(View.GONE);
			} else if (SIMO_INPUT_CONFIRM_PIN.equals(action)) {
				sim_card_pin_lable.setVisibility(View.GONE);
				mDialogButton.setText(R.string.commom_ok);
			}

		}

	}

	private void updateTitle(String action) {
		if ("reportPin".equals(action)) {
			// The remaining count is appended, so a count of 2 shows the prompt followed by (2).
			mAlertDialog.setTitle(mContext.getString(R.string.pin_enter_sim_pin) + "(" + getReportCount() + ")");
		} else if ("reportPuk".equals(action)) {
			mAlertDialog.setTitle(mContext.getString(R.string.puk_enter_sim_puk) + "(" + getReportCount() + ")");
		} else if (SIMO_INPUT_NEW_PIN.equals(action)) {
			mAlertDialog.setTitle(mContext.getString(R.string.puk_enter_new_sim_pin));
		} else if (SIMO_INPUT_CONFIRM_PIN.equals(action)) {
			mAlertDialog.setTitle(mContext.getString(R.string.puk_confirm_new_sim_pin));
		}
	}

	/**
	 * true puts the dialog in a waiting state with the spinner shown, the field disabled and the
	 * button unclickable; false undoes all three.
	 */
	private void updateViewStatus(boolean value) {
		if (value) {
			sim_card_pin_progressbar.setVisibility(View.VISIBLE);
			sim_card_pin_value.setEnabled(false);

			mDialogButton.setClickable(false);
		} else {
			sim_card_pin_progressbar.setVisibility(View.GONE);
			sim_card_pin_value.setEnabled(true);

			mDialogButton.setClickable(true);
		}
	}

	/**
	 * Writes the private mShowing field of the Dialog superclass; a reflection failure is only
	 * printed.
	 */
	private void setDialogOnLongShow() {
		if (mAlertDialog != null) {
			Field field;
			try {
				field = mAlertDialog.getClass().getSuperclass().getDeclaredField("mShowing");
				field.setAccessible(true);
				// 将mShowing变量设为false，表示对话框已关闭
				field.set(mAlertDialog, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Restores mShowing to true before dismiss, because dismiss does nothing while the field reads
	 * false.
	 */
	public void setDialogOnHide() {
		if (mAlertDialog != null) {
			Field field;
			try {
				field = mAlertDialog.getClass().getSuperclass().getDeclaredField("mShowing");
				field.setAccessible(true);
				// 将mShowing变量设为true，使dismiss能关闭对话框
				field.set(mAlertDialog, true);
				mAlertDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void onShowKeyBoard() {
		if (mInputMethodManager != null) {

			// Runs on the Timer's own thread after 1000 ms; toggleSoftInput flips the keyboard, so
			// it is skipped when the window already asks for a visible one. One timer is kept, and
			// init cancels it before the dialog is dropped.
			if (mKeyboardTimer != null) {
				mKeyboardTimer.cancel();
			}
			mKeyboardTimer = new Timer();
			mKeyboardTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (mAlertDialog.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
						return;
					}
					mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 1000);
		}
	}

	/**
	 * Uses the dialog's window, which exists whenever the input manager is set, since onInitView
	 * assigns both. It leaves the keyboard up when the window asks for a visible one.
	 */
	private void onHideKeyBoard() {
		if ((mInputMethodManager != null) && (sim_card_pin_value != null)) {
			if (mAlertDialog.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
				return;
			}
			mInputMethodManager.hideSoftInputFromWindow(sim_card_pin_value.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private String getSubAction() {
		return mSubAction;
	}

	private int getReportCount() {
		return mReportCount;
	}

	/**
	 * Resets all state and closes any open dialog; the next onShowPinView starts from the
	 * beginning.
	 */
	public void cancel() {
		init();
	}
}
