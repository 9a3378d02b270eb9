package com.valvifen.qihoopay.paymodel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.common.log.Logger;
import com.valvifen.qihoopay.customview.SmsCodeExtractor;

public class BankcardPay$MessageReceivedManager extends BroadcastReceiver
{
  final BankcardPay pay;
  int codeLength;

  public BankcardPay$MessageReceivedManager(BankcardPay bankcardPay, int length)
  {
    this.pay = bankcardPay;
    this.codeLength = length;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Logger.verbose("TAG", "MessageReceivedManager onReceive");

    if ((this.pay.smsDialog != null) && (this.pay.smsDialog.isWaitingForSms()) && (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")))
    {
      Object[] pdus = (Object[])intent.getExtras().get("pdus");
      if ((pdus == null) || (pdus.length <= 0))
        return;
      Logger.verbose("MyReceivedManagerPWP", "pdus.length is : " + pdus.length);
      SmsMessage[] messages = new SmsMessage[pdus.length];
      for (int i = 0; i < pdus.length; i++) {
        messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
      }
      int count = messages.length;
      for (int k = 0; k < count; k++)
      {
        String body = messages[k].getMessageBody();
        Logger.verbose("MyReceivedManagerPWP", "get message.");
        String code = SmsCodeExtractor.extractCode(context, body, this.codeLength);
        if ((code != null) && (this.pay.smsDialog != null) && (this.pay.smsDialog.isShown()))
        {
          Logger.verbose("MyReceivedManagerPWP", "messageConfirmDialog.setContentMessage");
          this.pay.smsDialog.setContentMessage(code);
          this.pay.smsDialog.refreshConfirmButton();
        }
      }
    }
  }
}
