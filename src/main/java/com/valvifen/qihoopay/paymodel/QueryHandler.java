/*
 * Bound to the main looper, so messages posted from any thread run there. Only message 100001 is
 * acted on: it shows the loading layer, then starts the query.
 */
package com.valvifen.qihoopay.paymodel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the scheduled status query (message 100001) on the main thread.
 */
public class QueryHandler extends Handler {

    private final BankcardPay pay;

    public QueryHandler(BankcardPay pay) {
        super(Looper.getMainLooper());
        this.pay = pay;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 100001) {
            pay.activity.showDialogLayer();
            pay.startQuery();
        }
    }
}
