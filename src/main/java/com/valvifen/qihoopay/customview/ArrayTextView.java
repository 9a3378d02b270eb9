package com.valvifen.qihoopay.customview;

import android.content.Context;
import android.widget.TextView;

/**
 * A text view that shows one of an array of choices.
 */
public class ArrayTextView extends TextView {

	private String[] array;

	public ArrayTextView(Context context) {
		super(context);
	}

	public void setArray(String[] array) {
		this.array = array;
	}

	/** Shows the choice at the index. */
	public void select(int index) {
		setText(array[index]);
	}
}
