package com.valvifen.qihoopay.page;

import android.view.View;

import com.valvifen.qihoopay.json.model.BankCard;

/** A row's delete button: the page asks the server to unbind that row's card. */
public class CardButtonListener implements View.OnClickListener {

    private final MyBankCardPage page;
    private final BankCard card;
    final int index;

    public CardButtonListener(MyBankCardPage page, BankCard card, int index) {
        this.page = page;
        this.card = card;
        this.index = index;
    }

    public void onClick(View v) {
        page.bankCard = card;
        page.unbindCard();
    }
}
