/*
 * Builds a dialog body in code: the phone the code was sent to, a code field with a resend button,
 * an optional card password field, and confirm and right buttons. Which of the code row and
 * password field are visible decides what confirm needs, and every text change or visibility
 * switch re-runs refreshConfirmButton. The dialog is its own Runnable: startCountdown posts run()
 * once a second on this view to count the resend label down, and stopCountdown, reset and dismiss
 * remove it. Pressing resend starts the countdown on the UI thread, then runs the HttpTask given
 * to setTask on a new thread. Entered values leave only through the CallBack.
 */
package com.valvifen.qihoopay.customview;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.net.HttpTask;
import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.RootActivity;
import com.valvifen.qihoopay.util.PayUtils;

/**
 * Dialog that asks for the SMS verify code sent to a phone and, where a card needs it, the card
 * password. The resend button counts down while the code is on its way and asks for it again
 * through the task set last.
 */
public class SmsConfirmDialog extends CustomDialogContainer implements View.OnClickListener, TextWatcher, Runnable {

	/** Hears the dialog's confirm and right (cancel) buttons. */
	public interface CallBack {
		void onConfirm(String smsCode, String cardPwd);

		void onCancel();
	}

	/**
	 * Seconds the resend button stays disabled after a send.
	 */
	private static final int COUNTDOWN_SECONDS = 60;

	private final RootActivity activity;
	private final TextView mobileText;
	private final TextView changeMobileButton;
	private final LinearLayout smsCodeRow;
	private final CustomEditText smsCodeEdit;
	private final Button resendButton;
	private final CustomEditText cardPwdEdit;
	private final Button confirmButton;
	private final Button rightButton;
	private CallBack callBack;
	/**
	 * Runs on a fresh thread each time resend is pressed; while it is null, resend does nothing
	 * and starts no countdown.
	 */
	private HttpTask task;
	/**
	 * Seconds still to show; each run() reads it and then decrements it.
	 */
	private int secondsLeft;
	/**
	 * Set by prepareSend or startCountdown and cleared by stopCountdown; isWaitingForSms also
	 * needs the code row to be visible.
	 */
	private boolean waitingForSms;

	public SmsConfirmDialog(RootActivity activity) {
		super(activity);
		this.activity = activity;
		int padding = PayUtils.dip2px(activity, 15);
		LinearLayout body = new LinearLayout(activity);
		body.setOrientation(VERTICAL);
		body.setPadding(padding, padding, padding, padding);

		mobileText = new TextView(activity);
		mobileText.setTextColor(getResources().getColor(R.color.qihoopay_textlabelcolor));
		body.addView(mobileText);
		changeMobileButton = new TextView(activity);
		changeMobileButton.setText(R.string.qihoopay_sms_change_mobile);
		changeMobileButton.setTextColor(getResources().getColor(R.color.searchBoxColor));
		body.addView(changeMobileButton);

		int height = getResources().getDimensionPixelSize(R.dimen.qihoopay_edittext_height_mid);
		smsCodeRow = new LinearLayout(activity);
		smsCodeEdit = new CustomEditText(activity);
		smsCodeEdit.setHint(R.string.qihoopay_sms_code_hint);
		smsCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		smsCodeEdit.addTextChangedListener(this);
		// Width 0 with weight 1 gives the code field the row width left over after the
		// wrap-content resend button.
		smsCodeRow.addView(smsCodeEdit, new LinearLayout.LayoutParams(0, height, 1));
		resendButton = new Button(activity);
		resendButton.setOnClickListener(this);
		smsCodeRow.addView(resendButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height));
		body.addView(smsCodeRow, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height));

		cardPwdEdit = new CustomEditText(activity);
		cardPwdEdit.setHint(R.string.qihoopay_card_pwd);
		cardPwdEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		cardPwdEdit.addTextChangedListener(this);
		body.addView(cardPwdEdit, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height));

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setPadding(0, padding, 0, 0);
		confirmButton = new Button(activity);
		confirmButton.setText(R.string.confirm);
		confirmButton.setBackgroundResource(R.drawable.btn_ok_bg);
		confirmButton.setTextColor(getResources().getColor(R.color.white));
		confirmButton.setOnClickListener(this);
		buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		rightButton = new Button(activity);
		rightButton.setBackgroundResource(R.drawable.qihoopay_redbtn_selector);
		rightButton.setTextColor(getResources().getColor(R.color.white));
		rightButton.setOnClickListener(this);
		buttons.addView(rightButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		body.addView(buttons);
		setBody(body);
		// Passes this dialog as the title's cancel listener; in onClick, any view other than
		// confirm or resend ends in onCancel.
		setOnTitleCancelClick(this);
		// Sets the starting state: resend label, SMS title, code row shown, password hidden,
		// fields empty and confirm state computed.
		reset();
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	/** The task that asks for the code again when the resend button is pressed. */
	public void setTask(HttpTask task) {
		this.task = task;
	}

	/** Back to a fresh SMS code dialog: no countdown, empty fields, the SMS code title. */
	public void reset() {
		// Removes any pending tick first, so a running countdown cannot overwrite the resend label
		// set on the next line.
		stopCountdown();
		resendButton.setText(R.string.qihoopay_getverifycode);
		setTitleName(activity.getString(R.string.qihoopay_sms_title));
		setSmsCodeVisible(true);
		setCardPwdVisible(false);
		// Clearing the fields fires afterTextChanged, so confirm is re-evaluated for the empty
		// fields.
		clearInput();
	}

	public void setMsgLengthFilter(int length) {
		// Replaces the whole filter array, which drops any earlier filter on the field; a length
		// of 6 cuts typed or pasted text at six characters.
		smsCodeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
	}

	public void setmobile(String mobile) {
		mobileText.setText(activity.getString(R.string.qihoopay_sms_sendto, mobile));
	}

	public void clearInput() {
		smsCodeEdit.setText("");
		cardPwdEdit.setText("");
	}

	/** Confirm is enabled when each field shown is filled in. */
	public void refreshConfirmButton() {
		// With the code row shown and the password hidden, a blank code disables confirm and any
		// non-blank code enables it.
		confirmButton.setEnabled(isFilled(smsCodeRow, smsCodeEdit) && isFilled(cardPwdEdit, cardPwdEdit));
	}

	private static boolean isFilled(View row, TextView field) {
		// A hidden or gone row counts as filled, and whitespace-only text counts as empty because
		// of trim; the password field passes itself as its own row.
		return row.getVisibility() != VISIBLE || field.getText().toString().trim().length() > 0;
	}

	public void setCardPwdVisible(boolean visible) {
		cardPwdEdit.setVisibility(visible ? VISIBLE : GONE);
		// Confirm depends on which fields are shown, so it is recomputed after each visibility
		// change.
		refreshConfirmButton();
	}

	public void setSmsCodeVisible(boolean visible) {
		smsCodeRow.setVisibility(visible ? VISIBLE : GONE);
		// The phone line is shown and hidden together with the code row.
		mobileText.setVisibility(visible ? VISIBLE : GONE);
		refreshConfirmButton();
	}

	public void setBtnChangeMobileVisibility(boolean visible) {
		changeMobileButton.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setRightBtn(String text) {
		rightButton.setText(text);
	}

	public void setContentMessageKeyEnterListener(View.OnKeyListener listener) {
		smsCodeEdit.setOnKeyListener(listener);
	}

	/** The code is about to be sent: an incoming SMS may fill it from now on. */
	public void prepareSend() {
		waitingForSms = true;
		smsCodeEdit.requestFocus();
	}

	public boolean isWaitingForSms() {
		// False whenever the code row is hidden, even if waiting was set.
		return waitingForSms && smsCodeRow.getVisibility() == VISIBLE;
	}

	public void setContentMessage(String code) {
		smsCodeEdit.setText(code);
		// Puts the cursor after the last character of the filled-in code.
		smsCodeEdit.setSelection(code.length());
	}

	/** The resend button counts down from 60 seconds; the dialog waits for the SMS meanwhile. */
	public void startCountdown() {
		// Drops any tick already posted, so two countdown chains never run at once; pressing
		// resend again restarts the count at 60.
		removeCallbacks(this);
		waitingForSms = true;
		secondsLeft = COUNTDOWN_SECONDS;
		resendButton.setEnabled(false);
		// The first tick runs at once, so 60 shows without a one-second delay.
		run();
	}

	public void stopCountdown() {
		removeCallbacks(this);
		waitingForSms = false;
		resendButton.setEnabled(true);
	}

	/** One second of the countdown. */
	public void run() {
		if (secondsLeft > 0) {
			// The post-decrement shows the current value. The first tick shows 60 and leaves 59,
			// and the sixtieth shows 1 and leaves 0. The 61st tick, about 60 seconds after the
			// start, takes the else branch and re-enables the button.
			resendButton.setText(activity.getString(R.string.qihoopay_sms_resend_wait, secondsLeft--));
			// Re-posts itself on this view; removeCallbacks(this) in stopCountdown or
			// startCountdown breaks the chain.
			postDelayed(this, 1000);
		} else {
			resendButton.setText(R.string.qihoopay_sms_resend);
			resendButton.setEnabled(true);
		}
	}

	public void dismiss() {
		// Stopping the countdown before hiding keeps run() from posting itself again after the
		// overlay is gone.
		stopCountdown();
		activity.hideOverlayLayer();
	}

	/** Confirm: the code and the card password go to the callback. */
	public void confirm() {
		// Does nothing while a needed field is blank or no callback is set; this check covers
		// Enter in the code field as well as the button.
		if (confirmButton.isEnabled() && callBack != null) {
			// The code is trimmed, but the card password is passed as typed.
			callBack.onConfirm(smsCodeEdit.getText().toString().trim(), cardPwdEdit.getText().toString());
		}
	}

	public void onClick(View v) {
		if (v == confirmButton) {
			confirm();
		} else if (v == resendButton) {
			// The countdown starts before the thread so the button is disabled at once, before the
			// request can finish.
			if (task != null) {
				startCountdown();
				new Thread(task).start();
			}
		} else if (callBack != null) {
			// Reached by the right button and by any other view using this dialog as its listener.
			callBack.onCancel();
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		// Runs after each edit of either field.
		refreshConfirmButton();
	}
}
