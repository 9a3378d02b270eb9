/*
 * Ties a CustomEditText's delete button to focus: gaining focus lets updateDeleteButton decide
 * from the text, and losing focus hides it.
 */
package com.valvifen.qihoopay.customview;

import android.view.View;

/** The delete button shows only in the focused field. */
public class DeleteButtonFocusListener implements View.OnFocusChangeListener {

	private final CustomEditText editText;

	public DeleteButtonFocusListener(CustomEditText editText) {
		this.editText = editText;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			editText.updateDeleteButton();
		} else {
			editText.hideDeleteButton();
		}
	}
}
