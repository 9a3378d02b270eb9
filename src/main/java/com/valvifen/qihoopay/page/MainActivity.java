/*
 * Runs the checkout screen. onCreate reads a token, secret key and package name from the launching
 * Intent, builds the order model, shows a busy layer, sends a signed getOrder request and starts a
 * PayController with the same model. Tabs for each pay mode are built on first use by
 * showTargetContent and cached in fields, so a tab keeps its state when the user switches away and
 * back. Order and query replies reach handleOrderResult or handleQueryResult, which go on only
 * when result_code is "0000", paydata is present and the record's signature checks out against the
 * secret key. Outcomes come back through the PayCallback methods, onActivityResult and
 * onBroadcast, and end in a result page or a cancel dialog.
 */
package com.valvifen.qihoopay.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;
import com.valvifen.qihoopay.PayModeRegistry;
import com.valvifen.qihoopay.PayType;
import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.RootActivity;
import com.valvifen.qihoopay.SdkInitializer;
import com.valvifen.qihoopay.TabView;
import com.valvifen.qihoopay.helper.LocalPayHelper;
import com.valvifen.qihoopay.config.Config;
import com.valvifen.qihoopay.tab.BankCardTab;
import com.valvifen.qihoopay.tab.JnCardTab;
import com.valvifen.qihoopay.tab.LcSmsTab;
import com.valvifen.qihoopay.tab.MoreTab;
import com.valvifen.qihoopay.tab.MpCardTab;
import com.valvifen.qihoopay.tab.OtSmsTab;
import com.valvifen.qihoopay.tab.QCoinTab;
import com.valvifen.qihoopay.tab.ZfbTab;
import com.valvifen.qihoopay.customview.BankCardDialog;
import com.valvifen.qihoopay.customview.CustomDialogContainer;
import com.valvifen.qihoopay.customview.CustomTitlebar;
import com.valvifen.qihoopay.customview.PwdDialog;
import com.valvifen.qihoopay.customview.TabViewPager;
import com.valvifen.qihoopay.customview.ToastMaker;
import com.valvifen.qihoopay.util.PayController;
import com.valvifen.qihoopay.util.PayResultListener;
import com.valvifen.qihoopay.util.PayUtils;
import com.valvifen.qihoopay.json.model.BankCard;
import com.valvifen.qihoopay.json.model.CreateOrderModel;
import com.valvifen.qihoopay.json.model.OrderInfo;
import com.valvifen.qihoopay.json.model.VerifyBankcardNoModel;
import com.valvifen.qihoopay.paymodel.AlipayPayTask;
import com.valvifen.qihoopay.paymodel.BankcardVerifyTask;
import com.valvifen.qihoopay.paymodel.PayCallback;
import com.valvifen.qihoopay.paymodel.PayTask;
import com.valvifen.qihoopay.paymodel.PluginPayTask;
import com.lib.net.HttpCallback;
import com.lib.net.HttpMethod;
import com.lib.net.HttpRequest;
import com.common.log.Logger;
import com.unionpay.upomp.bypay.util.UPOMP;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PayCallback: onPaySuccess shows the result page and then clears the busy layer, and
 * onPayCancel takes no action.
 */
public class MainActivity extends RootActivity implements PayCallback {

    /**
     * Order details passed by reference to every order-based tab. onBroadcast removes unbound
     * cards from its bankCards.list, and bankCardTab.refresh then redraws from that list.
     */
    public OrderInfo orderInfo;
    public String currentPayMode;
    /**
     * selectTab uses an entry's position in this map as the pager index, so the insertion order
     * here must match the order of the pager's pages.
     */
    LinkedHashMap tabMap;
    /**
     * Read by MoreTab through setPayModes when the MORE tab is first built.
     */
    LinkedHashMap payModeMap;
    PayController payController;
    public PwdDialog pwdDialog;
    public BankCardTab bankCardTab;

    /**
     * Must be set before selectTab finds a match, or the call on it throws a NullPointerException.
     */
    TabViewPager tabPager = null;

    /**
     * Set through setPendingPayType. dispatchPay starts the ALIPAY flow only while this is
     * non-null, and passes it on to startAlipay.
     */
    private String pendingPayType;

    /**
     * One cached tab per mode tag, created on first use in showTargetContent. The three ZfbTab
     * fields are separate instances that differ only in the tag string each one was built with.
     */
    private ZfbTab zfbTab;
    private ZfbTab zfbTotalTab;
    private ZfbTab zfbWapTab;
    private MpCardTab mpCardTab;
    private LcSmsTab lcSmsTab;
    private OtSmsTab otSmsTab;
    private JnCardTab jnCardTab;
    private QCoinTab qcoinTab;
    private MoreTab moreTab;
    /**
     * Built on the first back press and reused for every later one.
     */
    private CustomDialogContainer exitDialog;

    /**
     * Receives results from the PayController started in onCreate.
     */
    private PayResultListener payResultCallback = new PayResultCallback(this);

    /**
     * Receives the getOrder reply for the request that onCreate sends through requestOrder.
     */
    private HttpCallback orderCallback = new OrderRequestCallback(this);

    /**
     * Returns null for a tag that showTargetContent does not know. Every other tab except MORE is
     * wrapped in a ScrollView with fillViewport set, so short content still stretches to the full
     * page height while long content scrolls. The MORE view is returned without a wrapper.
     */
    final View wrapTabContent(String currentTab) {
        View content = showTargetContent(currentTab);
        if (content == null) {
            return null;
        }
        if (currentTab.equals("MORE")) {
            return content;
        } else {
            ScrollView scrollview = new ScrollView(this);
            scrollview.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            scrollview.setFillViewport(true);
            return scrollview;
        }
    }

    // the last used pay mode goes first and is kept only if it is still offered
    final LinkedHashMap buildPayModeMap(String payModes) {
        // Insertion order becomes the order in which the modes are offered.
        LinkedHashMap modes = new LinkedHashMap();
        String[] pms = payModes.split(",");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The last mode is stored per calling package under pkg + "lastpaymode", with "-1" as the
        // default when nothing is stored. If pkg is null, string concatenation makes the key
        // "nulllastpaymode".
        String lastPayMode = sp.getString(orderModel.pkg + "lastpaymode", "-1");
        // Put in first so that, if it survives, it stays at the head. The loop skips it, so it is
        // never re-put. The registry lookup gives null for a key the registry does not have.
        modes.put(lastPayMode, (String) PayModeRegistry.getModes().get(lastPayMode));
        boolean hasLcSms = false;
        boolean hasOtSms = false;
        boolean lastPayModeExist = false;
        // Example: with payModes "ZFB,LCSMS,OTSMS,BOGUS", last mode "OTSMS" and a registry holding
        // the first three, the map starts as {OTSMS}. The loop adds ZFB and LCSMS, marks OTSMS as
        // still offered and drops BOGUS. The SMS rule then removes OTSMS, which leaves {ZFB,
        // LCSMS}.
        for (String payMode : pms) {
            if (isPayModeSupported(payMode)) {
                if ("LCSMS".equals(payMode)) {
                    hasLcSms = true;
                }
                if ("OTSMS".equals(payMode)) {
                    hasOtSms = true;
                }
                // A match only records that the last mode is still offered, because it already
                // sits at the front. Empty entries, such as those from ",," in the list, are never
                // added.
                if (payMode.equals(lastPayMode)) {
                    lastPayModeExist = true;
                } else if (!TextUtils.isEmpty(payMode)) {
                    modes.put(payMode, (String) PayModeRegistry.getModes().get(payMode));
                }
            }
        }
        // Drops the head entry, including the "-1" default, when the stored mode is no longer in
        // the offered list.
        if (!lastPayModeExist) {
            modes.remove(lastPayMode);
        }
        // When both SMS modes are offered, only LCSMS is kept, even if OTSMS was the last mode
        // used.
        if (hasLcSms && hasOtSms) {
            modes.remove("OTSMS");
        }
        return modes;
    }

    /**
     * A mode counts as supported only when the registry has a key for it. The value stored under
     * that key plays no part in the test.
     */
    private boolean isPayModeSupported(String payMode) {
        return PayModeRegistry.getModes().containsKey(payMode);
    }

    /**
     * Called once from onCreate, so pwdDialog is non-null from creation onward. The listener gets
     * this activity.
     */
    private void initPwdDialog() {
        pwdDialog = new PwdDialog(this);
        pwdDialog.setDialogListener(new PwdDialogListener(this));
    }

    /**
     * Builds a vertical holder, sizes it from dimension resources and pins it to the top-right
     * corner; its click goes to MoreButtonClickListener. getDimension returns floats, which the
     * int casts truncate. The same params object is set on the view and also passed to
     * showContent.
     */
    final void addTitlebarRightButton() {
        LinearLayout llHolder = new LinearLayout(this);
        llHolder.setOrientation(LinearLayout.VERTICAL);
        llHolder.setBackgroundResource(R.drawable.titlebar_more_btn_bg);
        llHolder.setOnClickListener(new MoreButtonClickListener(this));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.titlebar_right_btn_width),
                (int) getResources().getDimension(R.dimen.titlebar_right_btn_height));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.setMargins(0, (int) getResources().getDimension(R.dimen.titlebar_margin_left),
                (int) getResources().getDimension(R.dimen.titlebar_right_btn_margin_right), 0);

        llHolder.setLayoutParams(params);
        showContent(llHolder, params);
    }

    /**
     * Both buttons are a green-background RelativeLayout with a centered icon and a freshly
     * generated view id, and both use the left-button width resource. R.id.titlebar must exist in
     * the content view that was set, or the cast result is null and the setter calls throw.
     */
    final void setupTitlebar() {
        RelativeLayout leftLayout = new RelativeLayout(this);
        leftLayout.setBackgroundResource(R.drawable.pay_txt_green_btn_bg);
        leftLayout.setId(PayUtils.generateViewId());
        leftLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.titlebar_left_btn_width), ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView leftImageView = new ImageView(this);
        leftImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        leftImageView.setImageResource(R.drawable.titlebar_icon_back_big_bg);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.icon_width),
                (int) getResources().getDimension(R.dimen.icon_height));
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        leftLayout.addView(leftImageView, rllp);

        RelativeLayout rightLayout = new RelativeLayout(this);
        rightLayout.setBackgroundResource(R.drawable.pay_txt_green_btn_bg);
        rightLayout.setId(PayUtils.generateViewId());
        rightLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.titlebar_left_btn_width), ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView rightImageView = new ImageView(this);
        rightImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        rightImageView.setImageResource(R.drawable.titlebar_icon_menu_bg);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.icon_width),
                (int) getResources().getDimension(R.dimen.icon_height));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rightLayout.addView(rightImageView, rlp);

        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setLeftBtn(leftLayout);
        titlebar.setRightBtn(rightLayout);

        titlebar.setLeftClickListener(new TitlebarLeftClickListener(this));
        titlebar.setRightClickListener(new TitlebarRightClickListener(this));
    }

    /**
     * Switches the pager to BANKCARD first and then opens the bank card dialog over it. If
     * BANKCARD is not in tabMap, selectTab does nothing but the dialog still opens.
     */
    final void showBankCardTab() {
        selectTab("BANKCARD");
        showDialog(new BankCardDialog(MainActivity.this));
    }

    /**
     * Turns the getOrder reply into the start of a payment. A null reply, a code other than "0000"
     * or a JSON error leaves paydata null and shows a cancel dialog with the server's result_msg,
     * or the default text when that message is null or empty. Only a record with paydata and a
     * valid signature sets payTag from mer_trade_code and calls startWapPay with currentPayMode.
     */
    public void handleOrderResult(int statusCode, JSONObject response) {
        String paydata = null;
        String payTag = "";
        Map record = new HashMap();
        String msg;
        if (response != null) {
            String status = null;
            try {
                // If result_code is missing, the exception skips the msg read and leaves status
                // null, so the reply counts as failed.
                status = response.getString("result_code");
                msg = response.getString("result_msg");
            } catch (JSONException e) {
                Logger.error("MainActivity", "JSONException", e);
                msg = null;
            }
            if (status != null && status.equals("0000")) {
                JSONObject jo = null;
                try {
                    jo = response.getJSONObject("record");
                    Iterator iterator = jo.keys();
                    payTag = "";
                    String data = null;
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String val = jo.getString(key);
                        // Every field is copied, because the signature check below covers the
                        // whole record and not only paydata.
                        record.put(key, val);
                        if ("paydata".equals(key)) {
                            data = val;
                        } else if ("mer_trade_code".equals(key)) {
                            payTag = val;
                        } else if ("wap_return_url".equals(key)) {
                        }
                    }
                    // paydata is set only after the whole loop succeeds, so a JSON error partway
                    // through leaves it null.
                    paydata = data;
                } catch (JSONException e) {
                    Logger.error("MainActivity", "JSONException", e);
                    msg = null;
                }
            }
        } else {
            msg = null;
        }
        if (paydata == null) {
            String defaultMsg = getString(R.string.pay_get_order_failed);
            showCancelDialog(msg == null || msg.equals("") ? defaultMsg : msg);
        } else if (!PayUtils.verifySignature(record, orderModel.secKey)) {
            showCancelDialog(getString(R.string.secury_Exception));
        } else {
            this.payTag = payTag;
            startWapPay(currentPayMode, paydata);
        }
    }

    /**
     * Uses the same checks as handleOrderResult, but also collects wap_return_url as payUrl and
     * hands off to dispatchPay, chosen by payType, instead of to startWapPay. The payTag field is
     * set from mer_trade_code, and dispatchPay receives the payTag argument.
     */
    public void handleQueryResult(int statusCode, JSONObject response, String payType, String payTag) {
        String paydata = null;
        String payUrl = null;
        Map serviceData = new HashMap();
        String status = null;
        String desc = null;
        String tradeCode = "";
        if (response != null) {
            try {
                status = response.getString("result_code");
                desc = response.getString("result_msg");
            } catch (JSONException e) {
                Logger.error("MainActivity", "JSONException", e);
            }
            if (status != null && status.equals("0000")) {
                JSONObject jo = null;
                try {
                    jo = response.getJSONObject("record");
                    Iterator iterator = jo.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String val = jo.getString(key);
                        serviceData.put(key, val);
                        if ("paydata".equals(key)) {
                            paydata = val;
                        } else if ("mer_trade_code".equals(key)) {
                            tradeCode = val;
                        } else if ("wap_return_url".equals(key)) {
                            payUrl = val;
                        }
                    }
                } catch (JSONException e) {
                    Logger.error("MainActivity", "JSONException", e);
                    desc = null;
                    // Clearing paydata matters here because the loop assigns it as it goes; a
                    // failure on a later key would otherwise leave a value from a partly read
                    // record.
                    paydata = null;
                }
            }
        }
        if (paydata == null) {
            String defaultMsg = getString(R.string.pay_get_order_failed);
            showCancelDialog(desc == null || desc.equals("") ? defaultMsg : desc);
        } else if (!PayUtils.verifySignature(serviceData, orderModel.secKey)) {
            showCancelDialog(getString(R.string.secury_Exception));
        } else {
            this.payTag = tradeCode;
            dispatchPay(payType, paydata, payTag, payUrl);
        }
    }

    public void requestOrder(Activity activity, CreateOrderModel model, HttpCallback callback) {
        LinkedHashMap params = new LinkedHashMap();
        // A millisecond timestamp, so the signed data differs from one request to the next.
        String ts = String.valueOf(System.currentTimeMillis());
        Logger.debug("MainActivity", "this is request order info.");
        params.put("token", model.token);
        params.put("ts", ts);
        params.put("version", Config.versionName);
        // If building the secure parameters fails, the error is only logged and the request goes
        // out without secure_url_paras.
        try {
            String sec_str = PayUtils.buildSecureParams(this, params, model.secKey);
            params.put("secure_url_paras", sec_str);
        } catch (Exception e) {
            Logger.error("MainActivity", "Exception", e);
        }
        // Signed last, so the sign covers token, ts, version and, when it was built,
        // secure_url_paras, all with the same secret key.
        params.put("sign", PayUtils.sign(params, model.secKey));
        new HttpRequest().build(activity, HttpMethod.POST, "https://api.payment.example/securePay/getOrder/v/2", params, null, callback).start();
    }

    /**
     * Checks three extras in order: a flag that the QCOIN password is invalid, a list of unbound
     * card ids, and a flag that the password was set but the payment failed. Only the first that
     * matches is handled. A null extras bundle does nothing.
     */
    @Override
    public void onBroadcast(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.getBoolean("invalid_qcoin_setpwd")) {
            if (qcoinTab != null) {
                qcoinTab.onPwdInvalid();
            }
        } else if (extras != null && extras.getString("unbind_card_id") != null) {
            String bankcardIds = extras.getString("unbind_card_id");
            // Ids are separated by '|', escaped because split takes a regex. For example, "a|b"
            // gives ["a", "b"]. Cards are removed through the iterator, which the loop needs in
            // order to change the list while walking it.
            String[] ids = bankcardIds.split("\\|");
            Iterator iter = orderInfo.bankCards.list.iterator();
            while (iter.hasNext()) {
                BankCard card = (BankCard) iter.next();
                for (int i = 0; i < ids.length; i++) {
                    Logger.debug("matchBindId", card.bindId + " : " + ids[i]);
                    if (ids[i].equals(card.bindId)) {
                        Logger.debug("MainActivity", "card = " + card.bankName + card.bankCode);
                        iter.remove();
                    }
                }
            }
            // Refreshed only when the bank card tab has been built, so it redraws from the list
            // with the unbound cards removed.
            if (bankCardTab != null && ids != null && ids.length > 0) {
                bankCardTab.refresh();
            }
        } else if (extras != null && extras.getBoolean("qcoin_setok_payfail") && qcoinTab != null) {
            qcoinTab.onPayFailed();
        }
    }

    /**
     * Shows the busy layer, then runs the verify task with the order token and secret key. The
     * outcome goes to BankcardVerifyCallback.
     */
    public void startBankcardVerify(VerifyBankcardNoModel model) {
        BankcardVerifyTask verifyTask = new BankcardVerifyTask(this, new BankcardVerifyCallback(this));
        showDialogLayer();
        verifyTask.execute(this, orderModel.token, orderModel.secKey, model).start();
    }

    /**
     * Picks the task by the channel type that the verified card model reports. The type argument
     * is only passed on to the card callback and the plugin task. For ALIPAY the local pay helper
     * runs first; an empty return starts nothing and shows no busy layer. Any other channel only
     * shows a toast.
     */
    public void payByType(VerifyBankcardNoModel queryBankcard, String type) {
        PayTask payTask;
        PluginPayTask pluginPayTask;
        AlipayPayTask alipayPayTask;

        String channelType = queryBankcard.getChannelType();
        if (PayType.CARD.equals(channelType)) {
            payTask = new PayTask(this, new CardPayCallback(this, type));
            showDialogLayer();
            payTask.execute(orderModel.token, orderModel.secKey, queryBankcard).start();
        } else if (PayType.PLUGIN.equals(channelType)) {
            pluginPayTask = new PluginPayTask(this, new PluginPayCallback(this));
            showDialogLayer();
            pluginPayTask.execute(orderModel.token, orderModel.secKey, queryBankcard, type).start();
        } else if (PayType.ALIPAY.equals(channelType)) {
            LocalPayHelper alipay = new LocalPayHelper(this);
            String strRet = alipay.pay(new Handler());
            if (!TextUtils.isEmpty(strRet)) {
                alipayPayTask = new AlipayPayTask(this, new LocalPayTaskCallback(this, strRet));
                showDialogLayer();
                alipayPayTask.execute(this, orderModel.token, orderModel.secKey, queryBankcard).start();
            }
        } else {
            ToastMaker.makeText(this, getResources().getString(R.string.pay_paymode_adaption_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An unmatched type, or ALIPAY while pendingPayType is null, does nothing. payType must be
     * non-null, because equals is called on it.
     */
    protected void dispatchPay(String payType, String paydata, String payTag, String payUrl) {
        if (payType.equals(PayType.CARD)) {
            startCardPayment(paydata, payTag);
        } else if (payType.equals(PayType.PLUGIN)) {
            startPluginPayment(paydata);
        } else if (payType.equals(PayType.ALIPAY) && pendingPayType != null) {
            startAlipay(paydata, new AlipayResultCallback(this), pendingPayType);
        }
    }

    /**
     * Only the first back event opens the exit dialog and is consumed. Repeats from a held key,
     * and every other key, return false so the caller handles them.
     */
    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitDialog();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPaySuccess(String msg) {
        showResultPage(currentPayMode, orderInfo.userModel, orderModel, false);
        hideDialogLayer();
    }

    @Override
    public void onPayCancel(VerifyBankcardNoModel model) {
    }

    /**
     * Each tag builds its tab once and caches it, so later calls return the same view with its
     * state. An unknown tag returns null. Order tabs capture orderInfo and orderModel as they are
     * at first build, and MoreTab gets payModeMap instead.
     */
    public View showTargetContent(String tag) {
        Logger.debug("showTargetContent", tag);
        TabView tabView = null;
        if (tag.equals("ZFB")) {
            if (null == zfbTab) {
                zfbTab = new ZfbTab(this, orderInfo, orderModel, "ZFB");
                zfbTab.init();
            }
            tabView = zfbTab;
        } else if (tag.equals("ZFBTOTAL")) {
            if (null == zfbTotalTab) {
                zfbTotalTab = new ZfbTab(this, orderInfo, orderModel, "ZFBTOTAL");
                zfbTotalTab.init();
            }
            tabView = zfbTotalTab;
        } else if (tag.equals("MPCARD")) {
            if (null == mpCardTab) {
                mpCardTab = new MpCardTab(this, orderInfo, orderModel);
                mpCardTab.init();
            }
            tabView = mpCardTab;
        } else if (tag.equals("LCSMS")) {
            if (null == lcSmsTab) {
                lcSmsTab = new LcSmsTab(this, orderInfo, orderModel);
                lcSmsTab.init();
            }
            tabView = lcSmsTab;
        } else if (tag.equals("OTSMS")) {
            if (null == otSmsTab) {
                otSmsTab = new OtSmsTab(this, orderInfo, orderModel);
                otSmsTab.init();
            }
            tabView = otSmsTab;
        } else if (tag.equals("JNCARD")) {
            if (null == jnCardTab) {
                jnCardTab = new JnCardTab(this, orderInfo, orderModel);
                jnCardTab.init();
            }
            tabView = jnCardTab;
        } else if (tag.equals("QCOIN")) {
            if (null == qcoinTab) {
                qcoinTab = new QCoinTab(this, orderInfo, orderModel);
                qcoinTab.init();
            }
            tabView = qcoinTab;
        } else if (tag.equals("ZFBWAP")) {
            if (null == zfbWapTab) {
                zfbWapTab = new ZfbTab(this, orderInfo, orderModel, "ZFBWAP");
                zfbWapTab.init();
            }
            tabView = zfbWapTab;
        } else if (tag.equals("MORE")) {
            if (null == moreTab) {
                moreTab = new MoreTab(this);
                moreTab.setPayModes(payModeMap);
                moreTab.init();
            }
            tabView = moreTab;
        } else if (tag.equals("BANKCARD")) {
            if (null == bankCardTab) {
                bankCardTab = new BankCardTab(this, orderInfo);
                bankCardTab.init();
            }
            tabView = bankCardTab;
        }

        return tabView != null ? tabView.getView() : null;

    }

    public void setPendingPayType(String payType) {
        this.pendingPayType = payType;
    }

    /**
     * Maps YD, DX and LT to a title string and a SIM icon, and maps a null or empty mode to the
     * generic phone card entry. Any other value returns a PayModeInfo with neither field set.
     */
    public PayModeInfo getPayModeInfo(String payMode) {
        PayModeInfo info = new PayModeInfo(this);

        if (TextUtils.isEmpty(payMode)) {
            info.title = getString(R.string.pay_phone_card);
            info.iconRes = R.drawable.icon_sim_card;
        } else if (payMode.equals("YD")) {
            info.title = getString(R.string.pay_yidong_note);
            info.iconRes = R.drawable.icon_yd_sim;
        } else if (payMode.equals("DX")) {
            info.title = getString(R.string.pay_dianxin_note);
            info.iconRes = R.drawable.icon_dx_sim;
        } else if (payMode.equals("LT")) {
            info.title = getString(R.string.pay_liantong_note);
            info.iconRes = R.drawable.icon_lt_sim;
        }
        return info;
    }

    /**
     * The index counts entries in tabMap order, so with tabMap {ZFB, MPCARD, BANKCARD} the mode
     * BANKCARD selects page 2. An unknown mode leaves the pager unchanged.
     */
    public void selectTab(String mode) {
        int index = 0;
        for (Map.Entry<String, String> item : (Set<Map.Entry<String, String>>) tabMap.entrySet()) {
            if (item.getKey().equals(mode)) {
                tabPager.selectTab(index, false);
                break;
            }
            index++;
        }
    }

    /**
     * Builds the dialog only on the first call; later calls show the same instance. The content is
     * an alert icon with the exit notice to its right and a confirm button below.
     * ExitConfirmClickListener handles the confirm button, and ExitDialogCancelListener handles
     * cancel on the title.
     */
    public void showExitDialog() {
        if (null == exitDialog) {
            exitDialog = new CustomDialogContainer(this);
            exitDialog.setTitleName(getResources().getString(R.string.exit_tip_title));
            exitDialog.setOnTitleCancelClick(new ExitDialogCancelListener(this));

            // Values are dp converted to pixels. Sides and bottom use 15 dp, and the top uses the
            // 5 dp value times three.
            int pading = PayUtils.dip2px(this, 15.0F);
            int paddingTop = PayUtils.dip2px(this, 5.0F);

            LinearLayout contentView = new LinearLayout(this);
            contentView.setOrientation(LinearLayout.VERTICAL);
            contentView.setPadding(pading, paddingTop * 3, pading, pading);

            // text show
            RelativeLayout textShow = new RelativeLayout(this);
            contentView.addView(textShow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView img = new ImageView(this);
            img.setId(PayUtils.generateViewId());
            img.setBackgroundResource(R.drawable.icon_alert_dialog_bg);
            RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dialog_icon),
                    getResources().getDimensionPixelSize(R.dimen.dialog_icon));
            imgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            imgLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            textShow.addView(img, imgLayoutParams);

            TextView textview = new TextView(this);
            textview.setTextSize(titleTextSize);
            textview.setTextColor(getResources().getColor(R.color.black));
            textview.setGravity(Gravity.CENTER_VERTICAL);
            textview.setPadding(PayUtils.dip2px(this, 5.0F), 0, 0, 0);
            textview.setText(getResources().getString(R.string.dialog_notice_exit));
            RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The text is placed to the right of the icon through the icon's generated id, which
            // is why the ImageView was given an id.
            textViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, img.getId());
            textViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            textShow.addView(textview, textViewLayoutParams);

            Button okBtn = new Button(this);
            okBtn.setText(getResources().getString(R.string.dialog_confirm));
            okBtn.setTextSize(titleTextSize);
            okBtn.setTextColor(getResources().getColor(R.color.white));
            okBtn.setGravity(Gravity.CENTER);
            okBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ok_bg));
            okBtn.setOnClickListener(new ExitConfirmClickListener(this));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dialog_icon));
            lp.topMargin = PayUtils.dip2px(this, 15.0F);
            contentView.addView(okBtn, lp);

            exitDialog.setBody(contentView);
        }

        showDialog(exitDialog);
    }

    /**
     * Routes by request code. For 1048577, result 1 shows the result page, -2 and -4 show the
     * failed dialog, and anything else shows the cancel dialog. For 1048579, the xml extra
     * decides. For 1048578, result 100 with a non-empty paymode extra shows the result page, 200
     * shows the failed dialog, and anything else does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1048577 == requestCode) {
            switch (resultCode) {
            case 1:
                Logger.info("MainActivity", "RESULT_PPAPPCODE_OK...");
                showResultPage(currentPayMode, orderInfo.userModel, orderModel, false);
                break;
            case -2:
                Logger.info("MainActivity", "RESULT_PPAPPCODE_FAILED...");
                showCancelDialog(getResources().getString(R.string.str_pay_failed));
                break;
            case -4:
                Logger.info("MainActivity", "RESULT_PAYCODE_UNKNOWN...");
                showCancelDialog(getResources().getString(R.string.str_pay_failed));
                break;
            default:
                Logger.info("MainActivity", "default...");
                showCancelDialog(getResources().getString(R.string.str_pay_cancel));
            }
        } else if (1048579 == requestCode) {
            // data and its extras are read without null checks, so this branch needs the launched
            // screen to return an Intent with extras.
            String xml = data.getExtras().getString("xml");
            Logger.debug("MainActivity", "result = " + xml);

            if (TextUtils.isEmpty(xml)) {
                showCancelDialog(getResources().getString(R.string.str_pay_failed));
            } else {
                try {
                    // take the value between <respCode> and </respCode> from the returned xml
                    int start = xml.indexOf("<respCode>");
                    // Example: "<r><respCode>0000</respCode></r>" gives start 3, and the span from
                    // 13 up to 17 is "0000", which counts as success. An exception from a missing
                    // tag is caught and only logged.
                    String errCode = xml.substring("<respCode>".length() + start, xml.indexOf("</respCode>"));
                    if ("0000".equals(errCode)) {
                        showResultPage(currentPayMode, orderInfo.userModel, orderModel, false);
                    } else {
                        showCancelDialog(getResources().getString(R.string.str_pay_failed));
                    }
                } catch (Exception e) {
                    Logger.error("MainActivity", "Exception", e);
                }
            }
            // Runs after every result for this request code, whether the payment succeeded, failed
            // or could not be parsed.
            UPOMP.init();
        } else if (1048578 == requestCode) {
            switch (resultCode) {
            case 100:

                // Only a non-empty paymode extra leads to the result page. An empty one ends with
                // no dialog at all.
                String paymode = data.getExtras().getString("paymode");
                Logger.debug("MainActivity", "paymode = " + paymode);

                if (!TextUtils.isEmpty(paymode)) {
                    showResultPage(currentPayMode, orderInfo.userModel, orderModel, false);
                }
                break;
            case 200:
                showCancelDialog(getResources().getString(R.string.str_pay_failed));
                break;
            default:
                break;
            }
        }
    }

    /**
     * Order matters here. Logging is set up first with the Intent values, setContentView comes
     * before any view lookup, and orderModel must exist before requestOrder and the PayController
     * use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The keys keep the trailing '=' as written. The values are null when the Intent lacks
        // those extras.
        paramsMap.put("token=", getIntent().getStringExtra("token"));
        paramsMap.put("seckey=", getIntent().getStringExtra("seckey"));
        paramsMap.put("version=", Config.versionName);
        Logger.init(getApplicationContext(), paramsMap);

        try {
            // A failure is logged, and creation continues without the operator interface.
            OperatorInterface.init(this);
        } catch (Exception e) {
            Logger.error("MainActivity", "Exception", e);
        }

        setContentView(R.layout.main);
        Intent intent = getIntent();

        String tokenStr = intent.getStringExtra("token");
        String secKey = intent.getStringExtra("seckey");
        String pkg = intent.getStringExtra("pkg");

        SdkInitializer.getInstance().init(getApplicationContext());

        orderModel = new CreateOrderModel(tokenStr, secKey, pkg);
        showDialogLayer();
        requestOrder(this, orderModel, orderCallback);
        initPwdDialog();

        payController = new PayController(this, payResultCallback);
        payController.start(orderModel);
    }

    /**
     * Resets the operator interface that onCreate set up. Errors are only logged, so teardown
     * finishes anyway.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            OperatorInterface.reset();
        } catch (Exception e) {
            Logger.error("MainActivity", "Exception", e);
        }
    }

}
