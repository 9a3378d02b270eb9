package com.valvifen.qihoopay.customview;

import android.view.View;

/** The cards list's footer: opens or closes the list. */
public class CardFooterClickListener implements View.OnClickListener {
	private final CustomCardsListView listView;

	public CardFooterClickListener(CustomCardsListView listView) {
		this.listView = listView;
	}

	public void onClick(View v) {
		listView.toggleExpanded();
	}
}
