/*
 * Drives a bank card payment through a secure-pay gateway. bindPay and unbindPay each send a
 * prepayOrder request. A response passed to parseQueryResponse then either confirms the order
 * directly, opens an SMS code or card password dialog that leads to confirmPayOrder, or schedules
 * a tranQry status query. Every request map goes through signParams, which adds the token, a
 * timestamp, secured parameters and a signature made with the order's secKey. The callbacks, the
 * handler and the page observer are separate classes that hold this instance. While the dialog is
 * up, an SMS broadcast receiver fills in a code extracted from incoming messages.
 */
package com.valvifen.qihoopay.paymodel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lib.net.HttpCallback;
import com.lib.net.HttpMethod;
import com.lib.net.HttpRequest;
import com.lib.net.HttpTask;
import com.common.log.Logger;
import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.RootActivity;
import com.valvifen.qihoopay.customview.SmsCodeExtractor;
import com.valvifen.qihoopay.customview.SmsConfirmDialog;
import com.valvifen.qihoopay.customview.ToastMaker;
import com.valvifen.qihoopay.json.model.BankCard;
import com.valvifen.qihoopay.json.model.CreateOrderModel;
import com.valvifen.qihoopay.json.model.VerifyBankcardNoModel;
import com.valvifen.qihoopay.util.PayUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BankcardPay {
    RootActivity          activity;

    PayCallback                  payListener;

    private CreateOrderModel     orderModel;

    SmsConfirmDialog       smsDialog;

    private MessageReceivedManager smsReceiver;

    private String cardPhone;

    /**
     * Field initializers run before the constructor body, so pageObserver and the callbacks
     * already exist when the observer is registered here.
     */
    public BankcardPay(RootActivity rootActivity) {
        activity = rootActivity;
        // signParams uses this cached model, while createPayTask and checkSign read
        // activity.orderModel directly.
        orderModel = activity.orderModel;
        activity.addObserver(pageObserver);
    }

    /*
     * 弹框 提示输入短信验证码
     */
    private void showSmsConfirmDialog(String tradeCode, String hasSendSms, String needCardPwdFlag, int smsCodeLength,
            String needSendSmsFlag) {
        // The server sends its flags as strings: only "Y" means yes, and any other value,
        // including null, means no.
        boolean needCardPwd = "Y".equals(needCardPwdFlag);
        boolean needSendSms = "Y".equals(needSendSmsFlag);

        // The receiver is registered before the dialog opens, so a code that arrives right after
        // the SMS is sent can still fill the input.
        registerSmsReceiver(smsCodeLength);

        // One dialog is reused across calls. Its callback is replaced each time so that it carries
        // the current trade code and flags, and reset and clearInput remove state left from the
        // previous use.
        if (smsDialog == null) {
            smsDialog = new SmsConfirmDialog(activity);
        }
        smsDialog.setCallBack(new SmsDialogCallback(this, needSendSms, needCardPwd, tradeCode));

        // 控件还原
        smsDialog.reset();

        // 内容设置

        smsDialog.setMsgLengthFilter(smsCodeLength);
        smsDialog.setmobile(cardPhone);
        smsDialog.clearInput();
        smsDialog.refreshConfirmButton();
        smsDialog.setCardPwdVisible(needCardPwd);
        smsDialog.setSmsCodeVisible(needSendSms);
        // When only a card password is asked for, the title names the password instead of the SMS
        // code.
        if (!needSendSms && needCardPwd) {
            smsDialog.setTitleName(activity.getString(R.string.qihoopay_card_pwd));
        }

        // 按钮设置
        HttpTask payTask = createPayTask();
        // The pay task is built from cardPhone and the activity's current token and key, and the
        // dialog is given this same task.
        smsDialog.setTask(payTask);
        smsDialog.setBtnChangeMobileVisibility(false);
        smsDialog.setRightBtn(activity.getString(R.string.qihoopay_cancel));

        activity.showDialog(smsDialog);

        Logger.warn("BankcardPay", "resetSMSConfirmDialog");

        // 短信未发送时先发送短信，否则直接开始倒计时
        if ("N".equals(hasSendSms))
            payTask.start();
        else {
            // This branch runs for any hasSendSms value other than "N", including null, so the
            // code is treated as already sent and only the countdown starts; "N" starts the task
            // to send the SMS.
            smsDialog.startCountdown();
        }
    }

    private void handleSmsNeed(String tradeCode, String needSendSms, String hasSendSms, String needCardPwd,
            int smsCodeLength) {
        // Either an SMS code or a card password leads to the dialog; when neither is needed, the
        // order is confirmed at once with only the trade code.
        if (("Y".equals(needSendSms)) || ("Y".equals(needCardPwd))) {
            showSmsConfirmDialog(tradeCode, hasSendSms, needCardPwd, smsCodeLength, needSendSms);
        } else {
            confirmOrder(tradeCode);
        }
    }

    /*
     * 注册短信接收对象
     */
    private void registerSmsReceiver(int smsCodeLength) {
        Logger.debug("BankcardPay", "enter myRegitsterBroadcast()");
        // Only the first call creates and registers the receiver; later calls just update the
        // expected code length, so the same receiver is not registered twice. If construction
        // throws, the failure is logged and the dialog still opens without auto-fill.
        if (smsReceiver == null) {
            try {
                smsReceiver = new MessageReceivedManager(this, smsCodeLength);
            } catch (Exception e) {
                Logger.warn("BankcardPay", "new MessageReceivedManager failed.");
            }

            if (smsReceiver != null) {
                activity.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
                Logger.warn("BankcardPay", "registerReceiver success.");
            } else {
                Logger.warn("BankcardPay", "registerReceiver failed.");
            }
        } else {
            smsReceiver.codeLength = smsCodeLength;
        }
    }

    /*
     * 支付系列接口
     */
    private HttpTask createPayTask() {
        return new SmsCodeRequest(activity, payCallback).build(cardPhone, PayType.pay, activity.orderModel.token,
                activity.orderModel.secKey);
    }

    /**
     * Order matters here. The token and the millisecond timestamp go in first so that
     * buildSecureParams covers them, and the signature is computed last over every entry,
     * including secure_url_paras. If buildSecureParams throws, that key is left out and signing
     * still proceeds.
     */
    private void signParams(HashMap params) {
        params.put("token", orderModel.token);
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        try {
            params
                    .put("secure_url_paras", PayUtils.buildSecureParams(activity, params, orderModel.secKey));
        } catch (Exception e) {
            Logger.error("BankcardPay", "Exception", e);
        }
        params.put("sign", PayUtils.sign(params, orderModel.secKey));
    }

    /*
     * 关闭发送短信对话框
     */
    final void dismissSmsDialog() {
        // Stops the countdown and dismisses the dialog only while it is shown; otherwise nothing
        // happens.
        if ((this.smsDialog != null) && (this.smsDialog.isShown())) {
            smsDialog.stopCountdown();
            smsDialog.dismiss();
        }
    }

    /*
     * 确认订单
     */
    private void confirmOrder(String tradeCode) {
        HashMap params = new HashMap();
        params.put("inner_trade_code", tradeCode);
        startPayTask(params);
    }

    final void scheduleQuery() {
        // Posts message 100001 to the QueryHandler after a two second delay.
        this.handler.sendEmptyMessageDelayed(100001, 2000L);
    }

    final void startQuery() {
        createQueryTask().start();
    }

    /**
     * Counts consecutive "W" statuses handled by retryQuery; it is reset to zero only when the
     * limit is reached.
     */
    private int               retryQueryTime;     // query重试次数

    private void retryQuery() {
        // Counts 0, 1 and 2 each schedule another query and increment the counter, so the fourth
        // "W" in a row finds 3, resets the counter and shows the timeout error instead.
        if (this.retryQueryTime < 3) {
            Logger.debug("BankcardPay", "retryCreditQueryTime = " + this.retryQueryTime);
            scheduleQuery();
            retryQueryTime++;
        } else {
            retryQueryTime = 0;
            activity.hideDialogLayer();
            showError(activity.getString(R.string.qihoopay_query_timeout));
        }
    }

    /*
     * 取消接收短信接收对象
     */
    private void unregisterSmsReceiver() {
        Logger.debug("BankcardPay", "enter myUnRegisterBroadcast()");
        if (smsReceiver != null)
            activity.unregisterReceiver(this.smsReceiver);
    }

    /*
     * 释放短信接收对象
     */
    final void releaseReceiver() {
        unregisterSmsReceiver();
    }

    /**
     * The query sends only the signed fields, with no order-specific parameters.
     */
    public HttpTask createQueryTask() {
        HashMap params = new HashMap();
        signParams(params);
        return new HttpRequest().build(activity, HttpMethod.POST, "https://api.gateway.example/securePay/tranQry", params, null,
                queryCallback);
    }

    /**
     * The callbacks receive this instance while it is still being constructed and use it only when
     * their requests complete.
     */
    private HttpCallback queryCallback = new QueryCallback(this);

    private HttpCallback       checkAccNoCallback = new CheckAccNoCallback(this);

    public HttpTask createCheckAccTask(String cardNo) {
        HashMap params = new HashMap();
        params.put("cardno", cardNo);
        signParams(params);
        return new HttpRequest().build(activity, HttpMethod.POST, "https://api.gateway.example/securePay/checkAccNo", params, null,
                checkAccNoCallback);
    }

    private HttpCallback prepayCallback = new PrepayCallback(this);

    public HttpTask createPrepayTask(HashMap params) {
        HashMap requestParams = new HashMap();
        // The caller's map is copied first, so signing does not add keys to it.
        requestParams.putAll(params);
        signParams(requestParams);
        return new HttpRequest().build(activity, HttpMethod.POST, "https://api.gateway.example/securePay/prepayOrder", requestParams, null,
                prepayCallback);
    }

    public void showToast(int resId) {
        ToastMaker.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }

    public void bindPay(BankCard bankCard) {

        // The phone number is kept so that the SMS dialog can display it later.
        cardPhone = bankCard.cardPhone;
        HttpTask bindTask = createBindPayTask(bankCard);
        activity.showDialogLayer();
        bindTask.start();
    }

    public void setPayListener(PayCallback paycallback) {
        payListener = paycallback;
    }

    /**
     * Scans every key and keeps the five it knows; any missing key stays at 0 or null. A
     * non-numeric smscodelen makes getInt throw JSONException. For example,
     * {"need_confirm_pay":"Y","need_send_sms":"Y","has_send_sms":"N","smscodelen":6} opens the
     * dialog with a six-character filter and starts the SMS task.
     */
    protected void parseQueryResponse(String response, String tradeCode) throws JSONException {
        JSONObject json = new JSONObject(response);
        Iterator iter = json.keys();

        int smsLength = 0;
        String needConfirm = null;
        String needSms = null;
        String hasSms = null;
        String needCardPwd = null;

        while (iter.hasNext()) {
            String key = (String) iter.next();
            if ("smscodelen".equals(key))
                smsLength = json.getInt(key);
            else if ("need_confirm_pay".equals(key))
                needConfirm = json.getString(key);
            else if ("need_send_sms".equals(key))
                needSms = json.getString(key);
            else if ("has_send_sms".equals(key))
                hasSms = json.getString(key);
            else if ("need_card_pwd".equals(key)) {
                needCardPwd = json.getString(key);
            }
        }

        // A missing or empty need_confirm_pay is shown as a failure. "Y" leads to the SMS or
        // password step, and any other value schedules a status query.
        if (TextUtils.isEmpty(needConfirm)) {
            showError(activity.getString(R.string.qihoopay_queste_failed));
        } else if ("Y".equals(needConfirm))
            handleSmsNeed(tradeCode, needSms, hasSms, needCardPwd, smsLength);
        else
            scheduleQuery();
    }

    protected void confirmPay(String tradeCode, String smsCode, String cardPwd) {
        HashMap map = new HashMap();
        map.put("inner_trade_code", tradeCode);
        // Empty SMS code and password values are left out of the request rather than sent blank.
        if (!TextUtils.isEmpty(smsCode)) {
            map.put("smscode", smsCode);
        }
        if (!TextUtils.isEmpty(cardPwd)) {
            map.put("cardpwd", cardPwd);
        }
        startPayTask(map);
    }

    private HttpCallback       payCallback        = new PayTaskCallback(this);

    public void unbindPay(HashMap params, String cardNo, VerifyBankcardNoModel verifyModel) {
        // Here the phone number comes from the caller's parameter map under "cardphone".
        cardPhone = (String) params.get("cardphone");
        HttpTask unbindTask = createUnbindPayTask(params, cardNo, verifyModel);
        activity.showDialogLayer();
        unbindTask.start();
    }

    public HttpTask createBindPayTask(BankCard bankCard) {
        HashMap params = new HashMap();
        params.put("bindid", bankCard.bindId);
        params.put("pay_type", "bindpay");
        params.put("cardphone", bankCard.cardPhone);
        params.put("bank_code", bankCard.bankCode);
        return createPrepayTask(params);
    }

    public HttpTask createConfirmTask(HashMap params) {
        HashMap requestParams = new HashMap();
        requestParams.putAll(params);
        signParams(requestParams);
        return new HttpRequest().build(activity, HttpMethod.POST, "https://api.gateway.example/securePay/confirmPayOrder",
                requestParams, null, confirmPayCallback);
    }

    private HttpCallback       confirmPayCallback = new ConfirmPayCallback(this);

    /**
     * Unbound card payments add the card number, pay type, bank code and channel type to the
     * caller's fields before the shared prepay signing.
     */
    public HttpTask createUnbindPayTask(HashMap params, String cardNo,
            VerifyBankcardNoModel verifyModel) {
        HashMap requestParams = new HashMap();
        requestParams.putAll(params);
        requestParams.put("cardno", cardNo);
        requestParams.put("pay_type", "unbindpay");
        requestParams.put("bank_code", verifyModel.getBankCode());
        requestParams.put("channel_type", verifyModel.getChannelType());
        return createPrepayTask(requestParams);
    }

    public void cancelPay() {
        hideKeyboard();
        activity.hideOverlayLayer();
    }

    protected void handleStatus(String status) {
        // "W" retries the query, "F" shows the default error and "S" notifies payListener, which
        // must have been set through setPayListener by then. Any other status, including null, is
        // ignored.
        if ("W".equals(status))
            retryQuery();
        else if ("F".equals(status))
            showDefaultError();
        else if ("S".equals(status))
            payListener.onPaySuccess(status);
    }

    /*
     * 功能说明:隐藏键盘
     */
    public void hideKeyboard() {
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showMessage(String message) {
        // A null or empty message falls back to the generic failure text.
        String content = TextUtils.isEmpty(message) ? activity.getString(R.string.qihoopay_queste_failed) : message;
        ToastMaker.makeText(activity, content, Toast.LENGTH_SHORT).show();
    }

    private PayPageObserver              pageObserver = new PayPageObserver(this);

    public void startPayTask(HashMap params) {
        HttpTask confirmTask = createConfirmTask(params);
        // The loading layer is shown before the confirm request starts.
        activity.showDialogLayer();
        confirmTask.start();
    }

    public void showDefaultError() {
        showError(activity.getString(R.string.qihoopay_queste_failed));
    }

    /**
     * Hides the loading layer before opening the cancel dialog, so the two never show together.
     */
    public void showError(String message) {
        activity.hideDialogLayer();
        if (TextUtils.isEmpty(message)) {
            message = activity.getString(R.string.qihoopay_queste_failed);
        }
        activity.showCancelDialog(message);
    }

    /**
     * Verifies a response map against the activity's current secKey.
     */
    public boolean checkSign(HashMap params) {
        return PayUtils.verifySignature(params, activity.orderModel.secKey);
    }

    /**
     * Target of scheduleQuery's delayed message; it is created with this instance.
     */
    private Handler           handler             = new QueryHandler(this);

    public void checkAccNo(String cardNo) {
        createCheckAccTask(cardNo).start();
        activity.showDialogLayer();
    }

    /**
     * Listens for incoming SMS broadcasts and pushes an extracted verification code into the open
     * dialog. codeLength can be updated after registration, so each message uses the latest
     * expected length.
     */
    public static class MessageReceivedManager extends BroadcastReceiver
    {
      final BankcardPay pay;
      int codeLength;

      public MessageReceivedManager(BankcardPay bankcardPay, int length)
      {
        this.pay = bankcardPay;
        this.codeLength = length;
      }

      @Override
      public void onReceive(Context context, Intent intent)
      {
        Logger.verbose("TAG", "MessageReceivedManager onReceive");

        // Messages are processed only while a dialog exists and is waiting for an SMS, and only
        // for the SMS_RECEIVED action.
        if ((this.pay.smsDialog != null) && (this.pay.smsDialog.isWaitingForSms()) && (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")))
        {
          // The broadcast holds raw PDUs under "pdus"; each one is turned into an SmsMessage
          // before its body is read.
          Object[] pdus = (Object[])intent.getExtras().get("pdus");
          if ((pdus == null) || (pdus.length <= 0))
            return;
          Logger.verbose("MyReceivedManagerPWP", "pdus.length is : " + pdus.length);
          SmsMessage[] messages = new SmsMessage[pdus.length];
          for (int i = 0; i < pdus.length; i++) {
            messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
          }
          int count = messages.length;
          // Each message body is searched for a code of codeLength characters. Every match
          // overwrites the dialog's input, so the last match in the batch is the one that remains.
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
}
