/*
 * Shows the order's bound cards above a card-number field and a pay button, and routes a tap on
 * pay one of two ways. Choosing a card in the list hides the field and remembers the card;
 * choosing to add a new card clears that choice and shows the field. Pay then either starts a
 * bound-card payment through BankcardPay with the activity as its listener, or, when no card is
 * chosen and the field is filled, keeps the typed number in cardNo and asks the activity to start
 * card verification.
 */
package com.valvifen.qihoopay.tab;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.TabView;
import com.valvifen.qihoopay.customview.CardSelectListener;
import com.valvifen.qihoopay.customview.CustomCardsListView;
import com.valvifen.qihoopay.json.model.BankCard;
import com.valvifen.qihoopay.json.model.OrderInfo;
import com.valvifen.qihoopay.page.MainActivity;
import com.valvifen.qihoopay.paymodel.BankcardPay;

/**
 * Bank card: the user's bound cards; a chosen card pays at once, a new card number is verified by
 * the payment server first.
 */
public class BankCardTab extends TabView implements CardSelectListener {
    public CustomCardsListView cardsView;
    public String cardNo;
    private EditText cardNoText;
    /**
     * Null means a new card: set by onCardSelected, cleared by onAddNewCard, and read by onClick
     * to choose the route.
     */
    private BankCard selectedCard;

    public BankCardTab(MainActivity activity, OrderInfo orderInfo) {
        super(activity, orderInfo, activity.orderModel);
    }

    @Override
    public void init() {
        newPage();
        cardsView = new CustomCardsListView(activity);
        cardsView.setOnCardViewClickListener(this);
        view.addView(cardsView);
        cardNoText = addField(R.string.bankcard_no_hint, InputType.TYPE_CLASS_NUMBER);
        refresh();
        addButton(R.string.pay_button);
    }

    public void refresh() {
        // Replaces the list with the cards in orderInfo at the time of the call, so it can run
        // again after those cards change.
        cardsView.resetCards(orderInfo.bankCards.list);
    }

    public void onCardSelected(BankCard card, int index) {
        selectedCard = card;
        cardNoText.setVisibility(View.GONE);
    }

    public void onAddNewCard() {
        selectedCard = null;
        cardNoText.setVisibility(View.VISIBLE);
    }

    public void onClick(View v) {
        activity.currentPayMode = "BANKCARD";
        if (selectedCard != null) {
            BankcardPay bankcardPay = new BankcardPay(activity);
            bankcardPay.setPayListener(activity);
            bankcardPay.bindPay(selectedCard);
        } else if (filled(cardNoText)) {
            // Stored before startBankcardVerify runs, so cardNo already holds the typed number
            // once verification begins.
            cardNo = cardNoText.getText().toString();
            activity.startBankcardVerify(null);
        }
    }
}
