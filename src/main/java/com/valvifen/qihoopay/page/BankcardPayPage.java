/*
 * Shows the screen for paying with a verified bank card: a card banner, the account line, and a
 * credit or debit input form chosen from the card's page type. onCreate reads the card model, user
 * model and card number from the intent. It then builds the title bar, sizes the banner, wires the
 * submit button and adds the form. startPay collects the form's parameters and hands them with the
 * card data to BankcardPay, which reports back through the PayCallback methods; on success the
 * result page opens.
 */
package com.valvifen.qihoopay.page;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.log.Logger;
import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.RootActivity;
import com.valvifen.qihoopay.RootApplication;
import com.valvifen.qihoopay.customview.CustomTitlebar;
import com.valvifen.qihoopay.customview.CreditCardPayView;
import com.valvifen.qihoopay.customview.DebitCardPayView;
import com.valvifen.qihoopay.customview.PayView;
import com.valvifen.qihoopay.util.ImageLoader;
import com.valvifen.qihoopay.util.PayUtils;
import com.valvifen.qihoopay.json.model.UserModel;
import com.valvifen.qihoopay.json.model.VerifyBankcardNoModel;
import com.valvifen.qihoopay.paymodel.BankcardPay;
import com.valvifen.qihoopay.paymodel.PayCallback;

import java.util.HashMap;

public class BankcardPayPage extends RootActivity implements PayCallback {
    
    private VerifyBankcardNoModel bankcardInfo;
    private UserModel userModel;
    private RelativeLayout payContainer;
    private PayView payView;

    private String bankcardNo;
    /**
     * init titleBar
     */
    private void initTitleBar() {
        // The back button is built in code: a RelativeLayout with a background and a generated id,
        // holding the arrow image centred at a size taken from dimension resources.
        RelativeLayout left_btn = new RelativeLayout(
                RootApplication.getAppContext());
        left_btn.setBackgroundResource(R.drawable.pp_topbar_btn);
        left_btn.setId(PayUtils.generateViewId());

        left_btn.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.pp_account_top_width),
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView leftBack = new ImageView(RootApplication.getAppContext());
        leftBack.setScaleType(ImageView.ScaleType.FIT_XY);
        leftBack.setImageResource(R.drawable.pp_back_left_normal);

        RelativeLayout.LayoutParams rightBackLayoutParams = new RelativeLayout.LayoutParams(
                (int) getResources()
                .getDimension(R.dimen.pp_account_top_text_size),
                (int) getResources()
                .getDimension(R.dimen.pp_account_top_textview_height));

        rightBackLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        left_btn.addView(leftBack, rightBackLayoutParams);

        CustomTitlebar custom_title = (CustomTitlebar) findViewById(R.id.custom_title);
        custom_title.setLeftBtn(left_btn);
        custom_title.setLeftClickListener(new BackClickListener(this));
    }
    
    /**
     * show user information
     */
    private void showUserInfo() {
        TextView accountNameTv = (TextView) findViewById(R.id.account_name);
        String account = getString(R.string.pp_account_Info) + "  ";
        String accountName = userModel.accountName;
        String payNumber = "  " + getString(R.string.pp_account_pay);
        String userInfoStr = account + accountName + payNumber;

        SpannableString ss = new SpannableString(userInfoStr);
        ForegroundColorSpan span = new ForegroundColorSpan(this.getResources()
                .getColor(R.color.pp_account_user_name));
        // The colour span covers only the account name, from the end of the label and its two
        // spaces to that point plus the name's length. For example, a 6-character prefix and a
        // 4-character name colour characters 6 to 9. accountName must be non-null, since its
        // length is used.
        ss.setSpan(span, account.length(), account.length() + accountName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        accountNameTv.setText(ss);
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("BankcardPayPage", "bankcardPayPage init   "+toString());
        setContentView(R.layout.pp_bankcard_pay_page);
        // Extras are read before initTitleBar and initLayers because initLayers uses bankcardInfo
        // and bankcardNo. These keys must match the ones set on the launching intent.
        bankcardInfo = getIntent().getParcelableExtra("verified_bankcard_info");
        userModel = getIntent().getParcelableExtra("usermode");
        bankcardNo = getIntent().getStringExtra("bankcard_no");
        
        initTitleBar();
        initLayers();
        
        payContainer = (RelativeLayout) findViewById(R.id.pp_pay_view_conatiner);
        
        Button pay_btn = (Button) findViewById(R.id.pp_bind_bankcard_btn);
        pay_btn.setOnClickListener(new SubmitClickListener(this));
        
        showUserInfo();
        initPayView();
    }

    /**
     * init pay view
     */
    private void initPayView() {
        String pageType = bankcardInfo.getPageType();
        // A page type beginning with "credit" gets the credit form, and anything else gets the
        // debit form, including the text "null" from a JSON null. Both forms receive the page type
        // itself. pageType must not be null.
        if (pageType.startsWith("credit")) {
            payView = new CreditCardPayView(this, pageType);
        } else {
            payView = new DebitCardPayView(this, pageType);
        }
        
        if (payView != null) {
            payView.setOnCompletionListener(new CompletionListener(this));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            payContainer.addView(payView,layoutParams);
        }
        
    }


    @Override
    public void onPayCancel(VerifyBankcardNoModel result) {
        
    }

    
    /**
     * Reached through the listener that startPay sets on BankcardPay. Opens the result page under
     * the "BANKCARD" type with the user model, then hides the dialog layer.
     */
    @Override
    public void onPaySuccess(String result) {
        showResultPage("BANKCARD", userModel, orderModel, false);
        hideDialogLayer();
    }

    
    public void initLayers() {
        int windth = getResources().getDisplayMetrics().widthPixels;
        int bankcardLayoutWidthPx = PayUtils.dip2px(this, 360f);
        int bankcardLayoutHeightPx = PayUtils.dip2px(this, 104f);
        int bankcardLayoutMinPadding = PayUtils.dip2px(this, 15f);
        
        // Keeps the banner at the 104:360 dp design ratio at full screen width. If dip2px turns
        // 104 dp into 208 px and 360 dp into 720 px, a 1080 px screen gives 208 * 1080 / 720 = 312
        // px high. Multiplying before dividing keeps integer precision.
        int bankcardLayoutHeight = bankcardLayoutHeightPx * windth / bankcardLayoutWidthPx;
        
        RelativeLayout bankLayer = (RelativeLayout) findViewById(R.id.pp_bankcard_layer);

        ImageView img = (ImageView) bankLayer.findViewById(R.id.pp_bank_logo);
        ImageLoader mImageLoader = new ImageLoader(RootApplication.getAppContext());
        String bankLogoUrl = bankcardInfo.getBankLogoUrl();
        String bankType = bankcardInfo.getBankType();
        String idKey = ImageLoader.buildKey(bankLogoUrl, bankType);
        Drawable d = mImageLoader.loadDrawable(idKey, img);
        if (d != null) {
            img.setBackgroundDrawable(d);
        }

        TextView bankTv = (TextView) bankLayer.findViewById(R.id.pp_bank_name);
        bankTv.setText(bankcardInfo.getBankName());
        
        TextView type = (TextView) bankLayer.findViewById(R.id.pp_bankcard_type);
        // Putting the constant first means a null card type picks the second label instead of
        // throwing. A cardtype of 1 sent as a JSON number also matches, since the model stores its
        // text.
        type.setText("1".equals(bankcardInfo.getCardType()) ? "信用卡" : "借记卡");

        // The card-number text scales with screen width: 1080 px gives 1080 * 0.7 / 13 ≈ 58 px.
        // The size is applied in pixels, so density does not scale it again. The asterisks get the
        // same size and a top margin of one eighth of it, 7 px.
        float textSize = getResources().getDisplayMetrics().widthPixels * 0.7f / 13;
        TextView residueNum = (TextView) bankLayer.findViewById(R.id.pp_bankcard_residue_num);
        // Shows the last four characters of the card number, so bankcardNo must hold at least
        // four.
        residueNum.setText(bankcardNo.substring(bankcardNo.length() - 4));
        residueNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        TextView asterisk = (TextView) bankLayer.findViewById(R.id.pp_bankcard_asterisk);
        asterisk.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)asterisk.getLayoutParams();
        params.topMargin = (int)(textSize/8);
        asterisk.setLayoutParams(params);
        
        RelativeLayout bankLayer2 = (RelativeLayout) bankLayer.findViewById(R.id.pp_bankcard_layer2);
        if (windth > 0) {
            ViewGroup.LayoutParams bankLayerParams = bankLayer.getLayoutParams();
            bankLayerParams.width = windth;
            bankLayerParams.height = bankcardLayoutHeight;
            bankLayer.setLayoutParams(bankLayerParams);
            
            ViewGroup.MarginLayoutParams bankLayer2Params = (ViewGroup.MarginLayoutParams)bankLayer2.getLayoutParams();
            // side margins scaled from a 720px wide design
            int leftMarget = windth * 68 / 720;
            int rightMarget = windth * 84 / 720;
            // Each margin adds the 15 dp minimum padding to the scaled part. At 1080 px, with 15
            // dp as 30 px, that gives 102 + 30 = 132 on the left and 126 + 30 = 156 on the right.
            bankLayer2Params.leftMargin = leftMarget + bankcardLayoutMinPadding;
            bankLayer2Params.rightMargin = rightMarget + bankcardLayoutMinPadding;
            bankLayer2.setLayoutParams(bankLayer2Params);
        }
        
    }

    
    public void startPay() {
        hideKeyboard();
        HashMap params = payView.getRequestParams();
        // A null or empty parameter map returns here, with no request sent and no message from
        // this page.
        if (params == null || params.isEmpty()) {
            return;
        }
        BankcardPay payModel = new BankcardPay(this);
        payModel.setPayListener(this);
        payModel.unbindPay(params, bankcardNo, bankcardInfo);
    }
    
    
    
    public void hideKeyboard() {
        View view = getCurrentFocus();
        // The keyboard is hidden only when some view holds focus, because that view's window token
        // is needed. HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        
        // The form's child views are removed before the activity's own teardown. payView is set in
        // onCreate, so after a normal create it is non-null here.
        payView.removeAllViews();
        super.onDestroy();
    }
    
    
}
