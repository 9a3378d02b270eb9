/*
 * Hosts a payment web page in a WebView whose whole view tree is built in code, under a title bar
 * with a back button on the left and a help icon or spinner on the right. onCreate reads "paymode"
 * and "url" from the extras, builds the views, loads the URL and gives the WebView focus. The page
 * can report success through a JavaScript bridge exposed as "Android": its paySuccess call sets
 * the shared paySuccess flag and finishes the activity. finishWithResult turns that flag into
 * result 100 with the pay mode attached, or 200 with no data. The back key first walks the WebView
 * history and finishes only when no history is left.
 */
package com.valvifen.qihoopay.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.common.log.Logger;
import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.RootActivity;
import com.valvifen.qihoopay.customview.CustomTitlebar;
import com.valvifen.qihoopay.util.PayUtils;

public class WapPayPage extends RootActivity {
    private final String TAG = "WapPayPage";
    private LinearLayout rootLayout;
    private WebView webView;
    CustomTitlebar titlebar;
    private RotateAnimation loadingAnimation;
    private ImageView loadingIcon;
    ImageView tipIcon;
    private String payMode;
    /**
     * Written by JavaScriptInterface.paySuccess and read by finishWithResult; it stays false
     * unless page script calls the bridge.
     */
    boolean paySuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        payMode = extras.getString("paymode");
        String url = extras.getString("url");
        Logger.debug(TAG, "The PayMode is "+payMode);
        Logger.debug(TAG, "The URL is "+url);
        // initViews creates webView, so it must come before loadUrl and the focus calls that
        // follow.
        initViews();
        webView.loadUrl(url);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        webView.requestFocusFromTouch();
    }

    /**
     * The spinner and the help icon sit centered in the same right-hand slot, so exactly one is
     * visible at a time. Hiding the spinner also clears its animation, because the animation
     * repeats indefinitely.
     */
    void showLoading(boolean loading) {
        if (loading) {
            tipIcon.setVisibility(View.GONE);
            loadingIcon.setVisibility(View.VISIBLE);
            loadingIcon.startAnimation(loadingAnimation);
        } else {
            tipIcon.setVisibility(View.VISIBLE);
            loadingIcon.setVisibility(View.GONE);
            loadingIcon.clearAnimation();
        }
    }

    private void initViews() {

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundResource(R.color.qihoopay_background);

        RelativeLayout leftLayout = new RelativeLayout(this);
        leftLayout.setBackgroundResource(R.drawable.qihoopay_common_button_selector);
        leftLayout.setId(PayUtils.generateViewId());
        leftLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) getResources().getDimension(
                R.dimen.qihoopay_common_item_leftbtn_width), RelativeLayout.LayoutParams.MATCH_PARENT));

        ImageView btn = new ImageView(this);
        btn.setScaleType(ImageView.ScaleType.FIT_XY);
        btn.setImageResource(R.drawable.qihoopay_button_back);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.qihoopay_title_back_btn_width), (int)getResources().getDimension(R.dimen.qihoopay_title_back_btn_height));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        leftLayout.addView(btn, lp);

        RelativeLayout rightLayout = new RelativeLayout(this);
        rightLayout.setBackgroundResource(R.drawable.qihoopay_common_button_selector);
        rightLayout.setId(PayUtils.generateViewId());
        rightLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) getResources().getDimension(
                R.dimen.qihoopay_common_item_leftbtn_width), RelativeLayout.LayoutParams.MATCH_PARENT));
        // The spinner is 22.5dp converted to pixels. The rotation pivot is half that size,
        // computed by integer division, so the icon turns about its centre; for example, a size of
        // 45 px gives a pivot at (22, 22).
        int loadingSize = PayUtils.dip2px(this, 22.5f);
        loadingIcon = new ImageView(this);
        loadingIcon.setBackgroundResource(R.drawable.qihoopay_custom_title_bar_loading);
        loadingAnimation = new RotateAnimation(0, 360, loadingSize / 2, loadingSize / 2);
        // With infinite restarts, a linear interpolator and 600 ms per turn, the spinner rotates
        // at a constant rate until clearAnimation is called.
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setRepeatMode(Animation.RESTART);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setDuration(600);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(loadingSize, loadingSize);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rightLayout.addView(loadingIcon, loadingParams);

        tipIcon = new ImageView(this);
        tipIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        tipIcon.setImageResource(R.drawable.qihoopay_button_help);
        RelativeLayout.LayoutParams tipImgParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.qihoopay_title_back_btn_width), (int)getResources().getDimension(R.dimen.qihoopay_title_back_btn_height));
        tipImgParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rightLayout.addView(tipIcon, tipImgParams);
        // The page starts with the help icon showing and the spinner hidden.
        showLoading(false);

        titlebar = new CustomTitlebar(this);
        titlebar.setLeftBtn(leftLayout);
        titlebar.setRightBtn(rightLayout);
        rootLayout.addView(titlebar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources()
                .getDimension(R.dimen.qihoopay_custom_title_bar_height)));

        // Both title bar buttons get listeners that hold this page.
        titlebar.setLeftClickListener(new WapPayBackListener(this));
        titlebar.setRightClickListener(new WapPayHelpListener(this));

        webView = new WebView(this);
        rootLayout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The page opens at a 70 percent scale, and the zoom settings below let the user change
        // it.
        webView.setInitialScale(70);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条风格，滚动条覆盖在网页上
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // JavaScript must be enabled for page script to reach the bridge registered below. DOM
        // storage is turned on for pages that rely on web storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Page script sees this object as window.Android; on API 17 and above, only methods
        // annotated with @JavascriptInterface can be called.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
        webView.setWebViewClient(new WapPayWebViewClient(this));
        // The content view is set only after the whole tree, including the WebView, has been
        // assembled.
        setContentView(rootLayout);
    }

    /**
     * 含有结果的退出当前页面
     */
    final void finishWithResult() {

        // On success the result carries the pay mode in a bundle under "paymode"; on failure only
        // code 200 is set, with no data.
        if (paySuccess) {
            Intent data = new Intent();

            // 支付方式
            Bundle bundle = new Bundle();
            bundle.putString("paymode", payMode);
            data.putExtras(bundle);
            setResult(100, data);
        } else {
            setResult(200);
        }

        this.finish();
    }

    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        // Requiring a repeat count of zero makes a held back key act once instead of on every
        // auto-repeat event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Steps back one page in the WebView history when it can; at the first page it finishes with
     * the current paySuccess state.
     */
    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            Logger.debug(TAG, "web view go back.");
        } else {
            finishWithResult();
            Logger.debug(TAG, "exitAct.");
        }

    }

    /**
     * Bridge object handed to the WebView; it keeps a reference to the page so that it can set the
     * flag and close the page.
     */
    public static class JavaScriptInterface
    {
        final WapPayPage page;

        public JavaScriptInterface(WapPayPage wapPayPage)
        {
            this.page = wapPayPage;
        }

        @JavascriptInterface
        public void paySuccess()
        {
            Logger.debug("WapPayPage", "get method paySuccess()");
            this.page.paySuccess = true;
            this.page.finishWithResult();
        }
    }
}
