/*
 * Listens for incoming SMS broadcasts while a PassWordPage is open. Each message body is passed to
 * SmsCodeExtractor together with the page's pwdLength. A code that is found is written into the
 * page's SMS confirm dialog, but only while that dialog exists and is shown. The receiver reads
 * the page's fields directly through the page reference it was built with.
 */
package com.valvifen.qihoopay.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.common.log.Logger;
import com.valvifen.qihoopay.customview.SmsCodeExtractor;

/**
 * 短信监听管理类
 */
public class MessageReceivedManager extends BroadcastReceiver {

    private String tag = "MyReceivedManagerPWP";
    final PassWordPage page;

    protected MessageReceivedManager(PassWordPage page) {
        this.page = page;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.verbose("TAG", "MessageReceivedManager onReceive");
        String action = intent.getAction();
        if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
            SmsMessage[] mgs = null;

            // The raw PDUs arrive as an Object array under the "pdus" extra; a null or empty array
            // skips all processing.
            Object[] pdus = (Object[]) intent.getExtras().get("pdus");
            if (pdus != null && pdus.length > 0) {
                Logger.verbose(tag, "pdus.length is : " + pdus.length);
                mgs = new SmsMessage[pdus.length];

                for (int n = 0; n < pdus.length; n++) {
                    byte[] byteData = (byte[]) pdus[n];
                    mgs[n] = SmsMessage.createFromPdu(byteData);
                }

                // Every message is checked in turn, so when several carry a code, the last one
                // found is the one left in the dialog.
                for (SmsMessage currentMessage : mgs) {
                    String msgBody = currentMessage.getMessageBody();
                    Logger.verbose(tag, "get message.");
                    String verifyCode = SmsCodeExtractor.extractCode(context, msgBody, page.pwdLength);
                    if (verifyCode != null) {
                        if (page.messageConfirmDialog != null && page.messageConfirmDialog.isShown()) {
                            Logger.verbose(tag, "messageConfirmDialog.setContentMessage");
                            page.messageConfirmDialog.setContentMessage(verifyCode);
                        }
                    }
                }
            }

        }
    }
}
