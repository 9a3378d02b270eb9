package com.valvifen.qihoopay.paymodel;

import java.util.Observable;
import java.util.Observer;

/**
 * Hears the page going away and lets the SMS receiver go.
 */
public class PayPageObserver implements Observer {

    private final BankcardPay pay;

    public PayPageObserver(BankcardPay pay) {
        this.pay = pay;
    }

    public void update(Observable observable, Object data) {
        pay.releaseReceiver();
    }
}
