package com.valvifen.qihoopay.customview;

import android.content.Context;
import android.text.InputType;

import com.valvifen.qihoopay.R;

/**
 * The pay form of a debit card: the holder's name and id number, and the card's phone.
 */
public class DebitCardPayView extends PayView {

	public DebitCardPayView(Context context, String pageType) {
		super(context, pageType);
		addField("realname", R.string.pp_hint_realname, InputType.TYPE_CLASS_TEXT);
		addField("idno", R.string.pp_hint_idno, InputType.TYPE_CLASS_TEXT);
		addField("cardphone", R.string.pp_hint_cardphone, InputType.TYPE_CLASS_PHONE);
	}
}
