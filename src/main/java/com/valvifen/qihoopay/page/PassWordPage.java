/*
 * Lets the user set a payment password. The page reads the user and QCOINModel models from the
 * intent, then builds one of two forms: a phone-bound form, which hides the login-password box and
 * registers an SMS receiver, or a login-password form. In phone-bound mode a verify code is
 * requested and entered in an SMS confirm dialog, whose SmsCallBack carries the entered passwords.
 * MessageReceivedManager writes a received code into that dialog. The set-password request goes
 * out with the order token and secKey, and its result reaches setPwdListener. The finish methods
 * all end with RESULT_CANCELED; two of them also send a flag through the root broadcast.
 */
package com.valvifen.qihoopay.page;

import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.net.HttpCallback;
import com.common.log.Logger;
import com.lib.net.HttpTask;
import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.RootActivity;
import com.valvifen.qihoopay.TitleCancelClickListener;
import com.valvifen.qihoopay.customview.ArrayTextView;
import com.valvifen.qihoopay.customview.CustomDialogContainer;
import com.valvifen.qihoopay.customview.CustomEditText;
import com.valvifen.qihoopay.customview.CustomTitlebar;
import com.valvifen.qihoopay.customview.SmsConfirmDialog;
import com.valvifen.qihoopay.customview.ToastMaker;
import com.valvifen.qihoopay.json.model.QCOINModel;
import com.valvifen.qihoopay.json.model.UserModel;
import com.valvifen.qihoopay.paymodel.SmsCodeRequest;
import com.valvifen.qihoopay.paymodel.PayType;
import com.valvifen.qihoopay.paymodel.SetPwdRequest;
import com.valvifen.qihoopay.util.PayUtils;

public class PassWordPage extends RootActivity {
	static final String logTag = PassWordPage.class.getSimpleName();

	/**
	 * Expected verify-code length that MessageReceivedManager passes to SmsCodeExtractor.
	 */
	int pwdLength = 6;
	int state = 1;
	/**
     * 标题栏
     */
    private CustomTitlebar titlebar;
    /**
     * 登录帐号
     */
    private TextView logNameLabel;
    /**
     * 绑定手机时展示
     */
    private TextView bindPhoneTextView;
    CustomEditText logPwdEditText;
    CustomEditText newPwdEditText;
    CustomEditText repeatPwdEditText;
    private LinearLayout pwdContainer;
    CustomEditText verifyCodeEditText;
    TextView getVerifyCodeButton;

    private RelativeLayout menuLayout;

    private ListView payTypeList;

    private String mLogName;

    private String mBindPhone;

    UserModel mUserMode;

    QCOINModel mQCOINMode;

    /**
     * 短信监听
     */
    private MessageReceivedManager messageGetManager;

    /**
     * Stays null until the first showSetPwdSmsDialog call creates it, then is reused. It is
     * package-visible because MessageReceivedManager reads it.
     */
    SmsConfirmDialog messageConfirmDialog;

    private CustomDialogContainer payTypeDialog;

    ArrayTextView payTypeButton;
	
    /**
     * Set by loadIntentData: bindphone when the user model has a non-empty bind phone, logpwd when
     * it has none. It stays null when there is no user model, and initViews then builds the
     * login-password form.
     */
    private PwdMode pwdMode;

    HttpCallback qcoinPayListener = new QcoinPayListener(this);

    /**
     * 短信验证码请求回调
     */
    private HttpCallback configSmsListener = new SmsCodeResponseListener(this);

    /**
     * 设置密码请求回调
     */
    HttpCallback setPwdListener = new SetPwdResponseListener(this);

    /** request an SMS verify code for the bound phone and show the confirm dialog
     */
    void showSetPwdSmsDialog(final String logPwd, final String payPwd, final String repeatPayPwd) {
      // The code request is built first and handed to the dialog. The task starts only after the
      // dialog is shown, its countdown started and prepareSend called. The toast reports the code
      // as sent right when the task starts, before any response arrives.
      Logger.debug(logTag, "clickSetPwdBindPhone, bindphone is : " + mBindPhone);

      // 获取验证码
      final HttpTask configTask = new SmsCodeRequest(this, configSmsListener).build(mBindPhone, PayType.set_qcoin_paypwd, orderModel.token, orderModel.secKey);
      Logger.verbose(logTag, "changeamt.reqestSendSMSCode");
      // The dialog and its key listener are created only on the first call; each call gives it a
      // new SmsCallBack, so the code confirms the passwords of this request.
      if (messageConfirmDialog == null) {
          messageConfirmDialog = new SmsConfirmDialog(this);
          messageConfirmDialog.setContentMessageKeyEnterListener(new KeyEnterListener(this));

      }
      messageConfirmDialog.setCallBack(new SmsCallBack(this, logPwd, payPwd, repeatPayPwd));

      messageConfirmDialog.setTask(configTask);
      // reset is called on every showing because the same dialog object is reused across calls.
      messageConfirmDialog.reset();
      messageConfirmDialog.setBtnChangeMobileVisibility(false);
      messageConfirmDialog.setmobile(mBindPhone);
      messageConfirmDialog.setRightBtn(getApplicationContext().getResources().getString(R.string.qihoopay_cancel));
      showDialog(messageConfirmDialog);
      messageConfirmDialog.startCountdown();
      messageConfirmDialog.prepareSend();
      configTask.start();
      ToastMaker.makeText(this, R.string.qihoopay_vcode_sended, Toast.LENGTH_SHORT).show();

    }

    /** send the set password request
     */
    void showSetPwdWithLogPwdDialog(String logPwd, String payPwd, String repeatPayPwd, String verifyCode) {
      // The overlay layer is shown before the request starts; the response goes to setPwdListener.
      showDialogLayer();

      new SetPwdRequest(this, setPwdListener).build(logPwd, payPwd, repeatPayPwd, verifyCode, orderModel.token, orderModel.secKey).start();

    }
    
    /** highlight the input with the given id
     * @param inputId 控件id:
     *            R.id.qihoopay_pwdPage_verifycode 验证码 R.id.qihoopay_pwdPage_newpass
     *            新密码 R.id.qihoopay_pwdPage_rnewpass 重复新密码 R.id.qihoopay_pwdPage_logpwd
     *            登录密码
     */
    void focusInputById(int inputId) {
    	// The login-password box is looked up only in login-password mode, so it is null in
    	// phone-bound mode; the other three boxes are assigned in every mode.
    	if(logPwdEditText!=null){
    		logPwdEditText.resetBack();
    	}

        newPwdEditText.resetBack();
        repeatPwdEditText.resetBack();
        verifyCodeEditText.resetBack();

        // After all boxes are reset, only the box matching inputId is marked; an unknown id leaves
        // every box reset.
        switch (inputId) {
        case R.id.qihoopay_pwdPage_logpwd: // 登录密码
            logPwdEditText.alarmBack();
            break;
        case R.id.qihoopay_pwdPage_newpass: // 新密码
            newPwdEditText.alarmBack();
            break;
        case R.id.qihoopay_pwdPage_rnewpass: // 重复新密码
            repeatPwdEditText.alarmBack();
            break;
        case R.id.qihoopay_pwdPage_verifycode: // 验证码
            verifyCodeEditText.alarmBack();
            break;
        default:
            break;
        }
    }

    /**get page parameter
     */
    private void loadIntentData() {
        // The intent extras must be present; either model may be missing from them.
        Bundle bd = getIntent().getExtras();
        mUserMode = bd.getParcelable("usermode");
        mQCOINMode = bd.getParcelable("qcoinmode");
        if (mQCOINMode != null) {
            Logger.debug(logTag, "qcoin model, bank code is : " + mQCOINMode.bankCode);
            Logger.debug(logTag, "qcoin model, channel type is : " + mQCOINMode.channelType);
            Logger.debug(logTag, "qcoin model, balance is : " + mQCOINMode.balance);
            Logger.debug(logTag, "qcoin model, haspaypwd is : " + mQCOINMode.hasPayPwd);
        }
        if (mUserMode != null) {
            mLogName = mUserMode.logName;
            mBindPhone = mUserMode.bindPhone;
            Logger.debug(logTag, "getData, mLogName is : " + mLogName);
            Logger.debug(logTag, "getData, mBindPhone is : " + mBindPhone);

            // Only a non-empty bind phone turns on phone mode and the SMS receiver; onDestroy
            // unregisters under the same mode check.
            if (!TextUtils.isEmpty(mBindPhone)) {
                // 手机，添加短信监听
                pwdMode = PwdMode.bindphone;
                registerSmsReceiver();
            } else {
                pwdMode = PwdMode.logpwd;
            }
        } else {
            Logger.debug(logTag, "getData, UserMode is null.");
        }
    }

    /**
     * 取消手机短信对话框
     */
    final void dismissSmsDialog() {
        // Only a dialog that exists and is showing is stopped and dismissed; otherwise nothing
        // happens.
        if (messageConfirmDialog != null && messageConfirmDialog.isShown()) {
            messageConfirmDialog.stopCountdown();
            messageConfirmDialog.dismiss();
        }
    }


    /**
     * 初始化控件
     */
    private void initViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.qihoopay_pwdPage_titlebar);
        logNameLabel = (TextView) findViewById(R.id.qihoopay_pwdPage_logname);
        // The login name is appended to the prefix and coloured. For a 3-character prefix and the
        // name "abcd", the span covers indices 3 to 7. With an empty name, the label keeps its
        // layout text.
        if (!TextUtils.isEmpty(mLogName)) {
            String prefix = getResources().getString(R.string.qihoopay_loglabel_good);
            int s0 = prefix.length();
            int e0 = prefix.length() + mLogName.length();
            SpannableStringBuilder ssb = new SpannableStringBuilder(prefix + mLogName);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.qihoopay_prohibitedcolor)), s0, e0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            logNameLabel.setText(ssb);
        }

        // 绑定了手机：显示手机号，隐藏登录密码
        if (pwdMode == PwdMode.bindphone) {
            bindPhoneTextView = (TextView) findViewById(R.id.qihoopay_pwdPage_bindphone);
            bindPhoneTextView.setVisibility(View.VISIBLE);
            ((CustomEditText) findViewById(R.id.qihoopay_pwdPage_logpwd)).setVisibility(View.GONE);
            // 隐藏中间4位
            String disPhoneNum = "\u7ed1\u5b9a\u624b\u673a:" + mBindPhone.substring(0, 3) + "****" + mBindPhone.substring(7, 11);
            // The displayed number keeps characters 0 to 2 and 7 to 10 with four asterisks
            // between, so mBindPhone must have at least 11 characters or substring throws. For
            // "abcdefghijk" the result ends in "abc****hijk".
            bindPhoneTextView.setText(disPhoneNum);
        } else {
            // Only this branch assigns logPwdEditText, which is why focusInputById checks it for
            // null.
            logPwdEditText = (CustomEditText) findViewById(R.id.qihoopay_pwdPage_logpwd);
            logPwdEditText.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.qihoopay_pwdPage_bindphone)).setVisibility(View.GONE);
        }
        newPwdEditText = (CustomEditText) findViewById(R.id.qihoopay_pwdPage_newpass);
        repeatPwdEditText = (CustomEditText) findViewById(R.id.qihoopay_pwdPage_rnewpass);
        pwdContainer = (LinearLayout) findViewById(R.id.qihoopay_pwdPage_pwdcontainer);
        verifyCodeEditText = (CustomEditText) findViewById(R.id.qihoopay_pwdPage_verifycode);
        verifyCodeEditText.setOnKeyListener(new CodeKeyListener(this));
        getVerifyCodeButton = (TextView) findViewById(R.id.qihoopay_pwdPage_getverifycode);

        // 顶部标题栏
        RelativeLayout backLayout = new RelativeLayout(this);
        backLayout.setBackgroundResource(R.drawable.qihoopay_titlebar_leftbtn_selector);
        backLayout.setId(PayUtils.generateViewId());
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.qihoopay_titlebar_leftbtn_width),
                LayoutParams.FILL_PARENT);

        backLayout.setLayoutParams(rllp);
        ImageView rightimage = new ImageView(this);
        rightimage.setScaleType(ScaleType.FIT_XY);
        rightimage.setImageResource(R.drawable.qihoopay_out);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.qihoopay_returnbtn_width), (int) getResources()
                .getDimension(R.dimen.qihoopay_returnbtn_height));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        backLayout.addView(rightimage, rlp);

        titlebar.setTitle(getResources().getString(R.string.qihoopay_title_setpwd));
        titlebar.setLeftBtn(backLayout);
        titlebar.setLeftClickListener(new TitleBackListener(this));

        // 右侧支付选择
        Drawable mPayTypeBtnDrawable = this.getResources().getDrawable(R.drawable.qihoopay_pulldown);
        // Pay-type row: a bordered RelativeLayout with the pull-down arrow button at the right
        // edge. To its left sits an ArrayTextView over SetPwdRequest.pwdTypes that starts at the
        // first entry. The row is appended to the password container.
        RelativeLayout layout2 = new RelativeLayout(this);
        layout2.setBackgroundDrawable(getResources().getDrawable(R.drawable.qihoopay_textbox_bg));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setId(PayUtils.generateViewId());
        layout.setEnabled(true);
        layout.setBackgroundResource(R.drawable.qihoopay_pulldown_btn);
        layout.setOnClickListener(new PayTypeClickListener(this));

        ImageView icon = new ImageView(this);
        icon.setBackgroundDrawable(mPayTypeBtnDrawable);
        layout.addView(icon, new LinearLayout.LayoutParams(PayUtils.dip2px(this, 15), PayUtils.dip2px(this, 11)));
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.qihoopay_pulldown_width), getResources()
                .getDimensionPixelSize(R.dimen.qihoopay_edittext_height_mid));
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rlp2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layout2.addView(layout, rlp2);

        payTypeButton = new ArrayTextView(this);
        payTypeButton.setTextSize(titleTextSize);
        payTypeButton.setGravity(Gravity.CENTER_VERTICAL);
        payTypeButton.setTextColor(getResources().getColor(R.color.qihoopay_text_color_gray));
        payTypeButton.setPadding(PayUtils.dip2px(this.getApplicationContext(), 4), 0, 0, 0);
        payTypeButton.setArray(SetPwdRequest.pwdTypes);
        payTypeButton.setText(SetPwdRequest.pwdTypes[0]);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // LEFT_OF needs the arrow layout's id, which is why that layout was given a generated id
        // above.
        layoutParam.addRule(RelativeLayout.LEFT_OF, layout.getId());
        layout2.addView(payTypeButton, layoutParam);
        pwdContainer.addView(layout2, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getResources().getDimensionPixelSize(R.dimen.qihoopay_edittext_height_mid)));

        // 底部链接
        // 绑定了手机
        if (pwdMode == PwdMode.bindphone) {
            getVerifyCodeButton.setText(getApplicationContext().getResources().getString(R.string.qihoopay_getverifycode));
            getVerifyCodeButton.setOnClickListener(new GetVerifyCodeListener(this));
        } else {
            getVerifyCodeButton.setText(getApplicationContext().getResources().getString(R.string.qihoopay_warn_getverifycode));
            getVerifyCodeButton.setOnClickListener(new SendMailListener(this));
        }
    }

    /**
     * 显示支付方式
     */
    final void showPayTypeDialog() {
        // Builds the menu only once and reuses it afterwards: a padded RelativeLayout holding a
        // ListView of SetPwdRequest.pwdTypes. The list's footer is a cancel button, so the button
        // scrolls with the list. Padding is 15 dp on left, right and bottom and 5 dp on top.
        if (menuLayout == null) {
            int pa = PayUtils.dip2px(this, 15);
            int pt = PayUtils.dip2px(this, 5);
            menuLayout = new RelativeLayout(this);
            menuLayout.setPadding(pa, pt, pa, pa);

            LinearLayout secondLayout = new LinearLayout(this);
            secondLayout.setOrientation(LinearLayout.VERTICAL);
            secondLayout.setPadding(0, PayUtils.dip2px(this, 5), 0, 0);
            Button cancelButton = new Button(this);
            cancelButton.setText(getResources().getString(R.string.qihoopay_cancel));
            cancelButton.setTextSize(titleTextSize);
            cancelButton.setTextColor(getResources().getColor(R.color.qihoopay_text_color_white));
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.qihoopay_redbtn_selector));

            cancelButton.setOnClickListener(new TitleCancelClickListener(this));
            secondLayout.addView(cancelButton, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getResources().getDimensionPixelSize(R.dimen.qihoopay_btn_height)));

            payTypeList = new ListView(this);
            payTypeList.addFooterView(secondLayout);
            payTypeList.setCacheColorHint(getResources().getColor(R.color.qihoopay_page_background_color));
            payTypeList.setDivider(getResources().getDrawable(R.drawable.qihoopay_username_dropdown_line));
            PayTypeAdapter payTypeListAdapter = new PayTypeAdapter(this, this, SetPwdRequest.pwdTypes);
            payTypeList.setAdapter(payTypeListAdapter);
            payTypeList.setOnItemClickListener(new PayTypeItemClickListener(this, payTypeListAdapter));

            RelativeLayout.LayoutParams rllp;
            rllp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            menuLayout.addView(payTypeList, rllp);
        }

        menuLayout.requestFocus();
        // The dialog container is also created only once and keeps menuLayout as its body, so
        // later calls just show it again.
        if (payTypeDialog == null) {
            payTypeDialog = new CustomDialogContainer(this);
            payTypeDialog.setTitleName(getString(R.string.qihoopay_pay_channel));
            payTypeDialog.setOnTitleCancelClick(new TitleCancelClickListener(this));
            payTypeDialog.setBody(menuLayout);
        }

        showDialog(payTypeDialog);
    }

    /**register message listener
     * 
     */
    private void registerSmsReceiver() {
        // If constructing the receiver throws, the error is logged, messageGetManager stays null
        // and nothing is registered.
        Logger.debug(logTag, "enter myRegitsterBroadcast()");
        try {
            messageGetManager = new MessageReceivedManager(PassWordPage.this);
        } catch (Exception e) {
            Logger.error(logTag, "new MessageReceivedManager failed.");
        }
        // 注册广播接收
        if (messageGetManager != null) {
            // The filter matches only the SMS_RECEIVED action, the same action onReceive checks
            // for.
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(messageGetManager, filter);
            Logger.debug(logTag, "registerReceiver success.");
        } else {
            Logger.debug(logTag, "registerReceiver failed.");
        }
    }

    /**unregister message listener
     * 
     */
    private void unregisterSmsReceiver() {
        Logger.debug(logTag, "enter myUnRegisterBroadcast()");
        // 注销广播
        if (messageGetManager != null) {
            unregisterReceiver(messageGetManager);
            Logger.debug(logTag, "unregisterReceiver success.");
        } else {
            Logger.debug(logTag, "unregisterReceiver success.");
        }
    }

    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        // Only the first back event is handled, not repeats from holding the key; it cancels the
        // page. Other keys return false.
        if (KeyEvent.KEYCODE_BACK == keyCode && 0 == event.getRepeatCount()) {
            finishCanceled();
            return true;
        }
        return false;
    }

    public void finishCanceled() {
        this.setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Hides the overlay first, sets RESULT_CANCELED, sends the "invalid_qcoin_setpwd" flag through
     * sendRootBroadcast, then finishes.
     */
    public void finishWithInvalidSetPwd() {
        hideOverlayLayer();
        this.setResult(RESULT_CANCELED);
        Bundle resultData = new Bundle();
        resultData.putBoolean("invalid_qcoin_setpwd", true);
        sendRootBroadcast(resultData);
        finish();
    }

    /**
     * 设置返回,支付失败
     */
    public void finishWithSetOkPayFail() {
        // Although the password was set, the result is RESULT_CANCELED; this case is told apart by
        // the "qcoin_setok_payfail" flag in the root broadcast.
        this.setResult(RESULT_CANCELED);
        Bundle resultData = new Bundle();
        resultData.putBoolean("qcoin_setok_payfail", true);
        sendRootBroadcast(resultData);
        finish();
    }

    /** onCreate 
     * @param savedInstanceState saved instance state
     * @see com.valvifen.qihoopay.RootActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView comes first so initViews can find its views. loadIntentData must run
        // before initViews, which reads the mLogName, mBindPhone and pwdMode values it sets.
        setContentView(R.layout.qihoopay_reset_pwd);

        // 加载用户信息
        loadIntentData();
        // 初始化控件
        initViews();

    }

    /** onDestroy
     * @see com.valvifen.qihoopay.RootActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {

        // The receiver is unregistered only in phone mode, the only mode in which loadIntentData
        // registers it.
        super.onDestroy();
        // 注销短信监听
        if (pwdMode == PwdMode.bindphone) {
            unregisterSmsReceiver();
        }
    }

}
