package com.valvifen.qihoopay.customview;

import android.content.Context;
import android.text.InputType;

import com.valvifen.qihoopay.R;

/**
 * The pay form of a credit card: the holder's name and id number, the card's valid date and
 * CVV2, and its phone.
 */
public class CreditCardPayView extends PayView {

	public CreditCardPayView(Context context, String pageType) {
		super(context, pageType);
		addField("realname", R.string.pp_hint_realname, InputType.TYPE_CLASS_TEXT);
		addField("idno", R.string.pp_hint_idno, InputType.TYPE_CLASS_TEXT);
		addField("validdate", R.string.pp_hint_validdate, InputType.TYPE_CLASS_NUMBER);
		addField("cvv2", R.string.pp_hint_cvv2, InputType.TYPE_CLASS_NUMBER);
		addField("cardphone", R.string.pp_hint_cardphone, InputType.TYPE_CLASS_PHONE);
	}
}
