package com.valvifen.qihoopay.page;

import com.common.log.Logger;
import com.lib.net.HttpCallback;
import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.customview.ToastMaker;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * The server's answer to an unbind: on success the card leaves its list and its id is kept for
 * the cashier; otherwise the server's message is shown and the card stays.
 */
public class UnbindResponseListener implements HttpCallback {

    private final MyBankCardPage page;

    public UnbindResponseListener(MyBankCardPage page) {
        this.page = page;
    }

    public void onResult(int statusCode, JSONObject response) {
        page.hideDialogLayer();
        if (response != null && "0000".equals(response.optString("result_code"))) {
            Logger.debug(MyBankCardPage.logTag, "unbind " + page.bankCard.bindId);
            if (page.depositAdapter != null) {
                page.depositAdapter.remove(page.bankCard);
            }
            if (page.creditAdapter != null) {
                page.creditAdapter.remove(page.bankCard);
            }
            page.unbindCardId += (page.unbindCardId.length() > 0 ? "|" : "") + page.bankCard.bindId;
            page.refreshEmptyState();
        } else {
            String msg = response == null ? "" : response.optString("result_msg");
            if (msg.length() == 0) {
                msg = page.getString(R.string.qihoopay_queste_failed);
            }
            ToastMaker.makeText(page, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
