/*
 * Re-checks the CustomEditText's delete button after every edit, once the text is final. The
 * before and during callbacks are left empty.
 */
package com.valvifen.qihoopay.customview;

import android.text.Editable;
import android.text.TextWatcher;

/** Shows the delete button while the field has text. */
public class DeleteButtonTextWatcher implements TextWatcher {

	private final CustomEditText editText;

	public DeleteButtonTextWatcher(CustomEditText editText) {
		this.editText = editText;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Running after the change lets updateDeleteButton see the new text.
	 */
	public void afterTextChanged(Editable s) {
		editText.updateDeleteButton();
	}
}
