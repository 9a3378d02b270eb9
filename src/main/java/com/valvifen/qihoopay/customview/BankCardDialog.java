/*
 * Builds its body once, in the constructor, from the order's bound cards and answers the cards
 * view as its CardSelectListener. Each choice updates the bank card tab and then hides the overlay
 * layer, which closes the dialog.
 */
package com.valvifen.qihoopay.customview;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.TitleCancelClickListener;
import com.valvifen.qihoopay.json.model.BankCard;
import com.valvifen.qihoopay.page.MainActivity;
import com.valvifen.qihoopay.page.MyBankCardPage;

import java.util.List;

/**
 * The user's bound cards over the cashier: a chosen card goes first on the bank card tab, the new
 * card row opens its card number form; the button below opens my bank cards page.
 */
public class BankCardDialog extends CustomDialogContainer implements CardSelectListener, View.OnClickListener {
	private final MainActivity activity;
	/**
	 * Set true as the constructor's last step. Until then both selection methods do nothing.
	 */
	private boolean ready;

	public BankCardDialog(MainActivity activity) {
		super(activity);
		this.activity = activity;
		setTitleName(activity.getString(R.string.bankcard_dialog_title));
		setOnTitleCancelClick(new TitleCancelClickListener(activity));
		LinearLayout body = new LinearLayout(activity);
		body.setOrientation(VERTICAL);
		CustomCardsListView cardsView = new CustomCardsListView(activity);
		cardsView.setOnCardViewClickListener(this);
		// The view gets the order's own list, the same list that onCardSelected reorders.
		cardsView.setCards(activity.orderInfo.bankCards.list);
		body.addView(cardsView);
		Button myCards = new Button(activity);
		myCards.setText(R.string.my_bankcards);
		myCards.setOnClickListener(this);
		body.addView(myCards);
		setBody(body);
		ready = true;
	}

	public void onCardSelected(BankCard card, int index) {
		if (ready) {
			List cards = activity.orderInfo.bankCards.list;
			// Remove and then add at index 0 keeps one copy of the card, so [A, B, C] with B
			// chosen becomes [B, A, C]. The tab's refresh then shows B first.
			cards.remove(card);
			cards.add(0, card);
			activity.bankCardTab.refresh();
			activity.hideOverlayLayer();
		}
	}

	public void onAddNewCard() {
		if (ready) {
			// The new card row is the last row, so selecting the tab's last card opens its card
			// number form.
			activity.bankCardTab.cardsView.selectLastCard();
			activity.hideOverlayLayer();
		}
	}

	public void onClick(View v) {
		Bundle args = new Bundle();
		// Splits the bound cards into debit (false) and credit (true) lists for the page.
		args.putParcelableArrayList("bind_deposit_cards_list", activity.orderInfo.bankCards.byType(false));
		args.putParcelableArrayList("bind_credit_cards_list", activity.orderInfo.bankCards.byType(true));
		args.putString("log_name", activity.orderInfo.userModel.logName);
		// The overlay is hidden before the page starts, so the dialog is gone when the user comes
		// back.
		activity.hideOverlayLayer();
		activity.startPage(MyBankCardPage.class, args, activity.orderModel);
	}
}
