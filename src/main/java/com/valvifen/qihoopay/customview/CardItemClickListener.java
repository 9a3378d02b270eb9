package com.valvifen.qihoopay.customview;

import android.view.View;

/** A row of the cards list: collapsed, it opens the list; open, it chooses that row. */
public class CardItemClickListener implements View.OnClickListener {
	private final CustomCardsListView listView;

	public CardItemClickListener(CustomCardsListView listView) {
		this.listView = listView;
	}

	public void onClick(View v) {
		if (listView.expanded) {
			listView.selectCard(v.getId());
		} else {
			listView.toggleExpanded();
		}
	}
}
