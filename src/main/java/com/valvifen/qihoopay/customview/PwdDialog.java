/*
 * Builds a dialog body with a masked password field above a confirm button. The caller sets the
 * button's listener, reads the entry with getPassword and may empty the field with clear. The
 * title's cancel button goes through TitleCancelClickListener, which hides the overlay layer.
 */
package com.valvifen.qihoopay.customview;

import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.RootActivity;
import com.valvifen.qihoopay.TitleCancelClickListener;
import com.valvifen.qihoopay.util.PayUtils;

/**
 * Asks for the Q-coin pay password; its confirm button goes to the dialog listener.
 */
public class PwdDialog extends CustomDialogContainer {
	private final EditText pwdText;
	private final Button okButton;

	public PwdDialog(RootActivity context) {
		super(context);
		setTitleName(context.getString(R.string.pwd_dialog_title));
		setOnTitleCancelClick(new TitleCancelClickListener(context));
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(VERTICAL);
		int padding = PayUtils.dip2px(context, 15.0f);
		body.setPadding(padding, padding, padding, padding);
		pwdText = new EditText(context);
		pwdText.setHint(R.string.pwd_dialog_hint);
		// The text class with the password variation shows dots instead of the typed characters.
		pwdText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		body.addView(pwdText);
		okButton = new Button(context);
		okButton.setText(R.string.dialog_confirm);
		okButton.setBackgroundResource(R.drawable.btn_ok_bg);
		okButton.setTextColor(getResources().getColor(R.color.white));
		body.addView(okButton);
		setBody(body);
	}

	/**
	 * Each call replaces any earlier listener; until the first call the confirm button does
	 * nothing.
	 */
	public void setDialogListener(OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}

	public String getPassword() {
		// Returned as typed, without trimming, and empty when nothing was entered.
		return pwdText.getText().toString();
	}

	public void clear() {
		pwdText.setText("");
	}
}
