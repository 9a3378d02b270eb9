package com.valvifen.qihoopay.customview;

import com.valvifen.qihoopay.json.model.BankCard;

/**
 * Hears the row chosen in a CustomCardsListView: a bound card, or the last row, a new card.
 */
public interface CardSelectListener {
	void onCardSelected(BankCard card, int index);

	void onAddNewCard();
}
