package com.valvifen.qihoopay.customview;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvifen.qihoopay.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The pay form of a card payment: one field per request parameter, in the order shown. The
 * page type names the form the server asked for.
 */
public class PayView extends LinearLayout {

	private final LinkedHashMap<String, CustomEditText> fields = new LinkedHashMap<String, CustomEditText>();
	private CustomEditText lastField;

	public PayView(Context context, String pageType) {
		super(context);
		setOrientation(VERTICAL);
	}

	protected void addField(String name, int hintId, int inputType) {
		CustomEditText field = new CustomEditText(getContext());
		field.setHint(hintId);
		field.setInputType(inputType);
		field.setSingleLine();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				getResources().getDimensionPixelSize(R.dimen.corp_pay_edittext_height));
		params.topMargin = getResources().getDimensionPixelSize(R.dimen.corp_pay_edittext_low_padding_size);
		addView(field, params);
		fields.put(name, field);
		lastField = field;
	}

	/**
	 * The fields' values by parameter name; null when one is empty, after marking that field.
	 */
	public HashMap getRequestParams() {
		HashMap params = new HashMap();
		for (Iterator it = fields.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			CustomEditText field = (CustomEditText) entry.getValue();
			String value = field.getText().toString().trim();
			if (value.length() == 0) {
				field.alarmBack();
				return null;
			}
			field.resetBack();
			params.put(entry.getKey(), value);
		}
		return params;
	}

	/** The listener hears the last field's done key. */
	public void setOnCompletionListener(TextView.OnEditorActionListener listener) {
		lastField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		lastField.setOnEditorActionListener(listener);
	}
}
