/*
 * Base activity for the payment pages. It reads or builds the order model from the launching
 * intent, then stacks three full-screen layers (content, overlay, loading dialog) on the
 * CustomRootView found by setContentView. The back key is routed through those layers from the top
 * down. Subclasses must call setContentView with a layout holding customview_rootView_custom
 * before any show or init method runs, because every layer is added to that view. The order
 * model's pkg prefixes every broadcast action and the last-pay-mode key, and the activity also
 * starts the external payment screens and the result page.
 */
package com.valvifen.qihoopay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.paypalm.pppayment.global.PPInterface;

import com.common.log.Logger;
import com.valvifen.qihoopay.alipay.AlipayLauncher;
import com.valvifen.qihoopay.common.ScreenUtil;
import com.valvifen.qihoopay.customview.CustomDialogContainer;
import com.valvifen.qihoopay.customview.CustomRootView;
import com.valvifen.qihoopay.customview.LoadingView;
import com.valvifen.qihoopay.customview.MaskLayout;
import com.valvifen.qihoopay.util.PayUtils;
import com.valvifen.qihoopay.json.model.CreateOrderModel;
import com.valvifen.qihoopay.json.model.UserModel;
import com.valvifen.qihoopay.page.ResultPage;
import com.valvifen.qihoopay.page.WapPayPage;
import com.unionpay.upomp.bypay.activity.SplashActivity;

import java.util.Observer;

public class RootActivity extends Activity {
	/**
	 * Created in the constructor with this activity; addObserver feeds it and onDestroy releases
	 * it.
	 */
	private RootObservable rootObservable;
	/**
	 * Registered in onCreate only when the intent carries extras, which is why onDestroy
	 * unregisters it only when non-null.
	 */
	private ResultReceiver resultReceiver;
	/**
	 * Either the parcelable passed as create_model or one built from the token, seckey and pkg
	 * extras; its pkg prefixes both broadcast actions and the last-pay-mode preference key.
	 */
	public CreateOrderModel orderModel;
	private CustomRootView rootView;
	private MaskLayout contentLayer;
	private MaskLayout overlayLayer;
	private MaskLayout dialogLayer;
	protected String payTag;
	/**
	 * Sp size derived in onCreate from supernormal_textsize; the cancel dialog uses it for the
	 * message and the confirm button.
	 */
	public int titleTextSize;
	/**
	 * Set by showOverlay; when false, the back key leaves the overlay up but is still consumed.
	 */
	private boolean overlayCancelable;
	/**
	 * Set by showContentWithBack and read by onKeyDown the same way for the content layer.
	 */
	private boolean backDismissable;
	public RootActivity() {
		rootObservable = new RootObservable(this);
	}

	/**
	 * Layers are added to rootView in this order, so later ones draw above earlier ones: the
	 * loading dialog covers the overlay, which covers the content.
	 */
	private void initLayers() {
		initContentLayer();
		initOverlayLayer();
		initDialogLayer();
	}

	private void releaseObservers() {
		rootObservable.release();
	}

	/**
	 * Sends pay_state on two actions, both limited to this app's package: pkg+com.qihoopay.result,
	 * and, through sendRootBroadcast, the pkg+com.qihoopay.rootact action that every RootActivity
	 * of the same pkg registers for.
	 */
	public void exitWithResult(int payState) {
		Logger.debug("RootActivity", "exitApp");
		Bundle args = new Bundle();
		args.putInt("pay_state", payState);

		Intent broadcast = new Intent(orderModel.pkg + "com.qihoopay.result");
		broadcast.setPackage(getPackageName());
		broadcast.putExtras(args);
		sendBroadcast(broadcast);
		sendRootBroadcast(args);
	}

	public void onBroadcast(Context context, Intent intent) {

	}

	public void sendRootBroadcast(Bundle args) {
		Intent broadcast = new Intent(orderModel.pkg + "com.qihoopay.rootact");
		broadcast.setPackage(getPackageName());
		broadcast.putExtras(args);
		sendBroadcast(broadcast);
	}

	public void showContent(View content, RelativeLayout.LayoutParams layout) {
		showContentWithBack(content, layout, true);
	}

	/**
	 * Replaces whatever the content layer held before; dismissable decides whether back hides it,
	 * and showContent always passes true.
	 */
	public void showContentWithBack(View content, RelativeLayout.LayoutParams layout,
			boolean dismissable) {
		this.backDismissable = dismissable;
		if (contentLayer == null) {
			initContentLayer();
		} else {
			contentLayer.removeAllViews();
		}
		contentLayer.addView(content, layout);
		contentLayer.setVisibility(View.VISIBLE);
	}

	public void showOverlay(View content, boolean cancelable) {
		this.overlayCancelable = cancelable;
		if (overlayLayer == null) {
			initOverlayLayer();
		} else {
			overlayLayer.removeAllViews();
		}

		// Content that already has layout params keeps them, so those params must be
		// RelativeLayout.LayoutParams or this cast throws.
		RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) content
				.getLayoutParams();
		if (llp == null) {
			int with, height;
			with = ScreenUtil.getScreenWidth(this);
			height = ScreenUtil.getScreenHeight(this);
			// 90% of the shorter screen side
			if (with > height) {
				// For a 1280x720 landscape screen this gives 720 * 9 / 10 = 648 px wide, centered,
				// with wrapped height.
				llp = new RelativeLayout.LayoutParams(height * 9 / 10, RelativeLayout.LayoutParams.WRAP_CONTENT);
			} else {
				llp = new RelativeLayout.LayoutParams(with * 9 / 10, RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
			llp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		}
		overlayLayer.addView(content, llp);
		overlayLayer.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores the order as create_model, the key onCreate reads, so a started page that is a
	 * RootActivity recovers it; a null args gets a fresh Bundle.
	 */
	public void startPage(Class<?> page, Bundle args, CreateOrderModel order) {
		if (args == null) {
			args = new Bundle();
		}
		if (order != null) {
			args.putParcelable("create_model", order);
		}
		Intent intent = new Intent(this, page);
		intent.putExtras(args);
		startActivity(intent);
	}

	/**
	 * Builds an error prompt: a titled container with a close button, and a body with an error
	 * icon beside the message and a full-width confirm button below. It is shown as a
	 * non-cancelable overlay, so back does not hide it; dismissal is left to the two click
	 * listeners.
	 */
	public void showCancelDialog(String content) {
		// 标题栏

		CustomDialogContainer titleCancel = new CustomDialogContainer(
				RootActivity.this);
		titleCancel.setTitleName(getResources().getString(
				R.string.customvew_dialogtitle_cancel));
 		titleCancel.setOnTitleCancelClick(new TitleCancelClickListener(this));

		LinearLayout ll_content = new LinearLayout(RootActivity.this);
		ll_content.setOrientation(LinearLayout.VERTICAL);
		int padding_15 = PayUtils.dip2px(this, 15.0f);
		int padding_5 = PayUtils.dip2px(this, 5.0f);
		// Top padding is 3 x 5dp = 15dp, the same as the other sides.
		ll_content.setPadding(padding_15, padding_5 * 3, padding_15,
				padding_15);

		RelativeLayout relativeLayout = new RelativeLayout(RootActivity.this);
		ll_content.addView(relativeLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		ImageView iconError = new ImageView(RootActivity.this);

		// The icon needs an id because the message is placed RIGHT_OF it.
		iconError.setId(PayUtils.generateViewId());
		iconError.setBackgroundResource(R.drawable.alert_dialog_btn_error);
		RelativeLayout.LayoutParams params_icon = new android.widget.RelativeLayout.LayoutParams(
				getResources().getDimensionPixelSize(
						R.dimen.customview_pay_item_ok_height),
				getResources().getDimensionPixelSize(
						R.dimen.customview_pay_item_ok_height));
		params_icon.addRule(RelativeLayout.ALIGN_PARENT_LEFT, relativeLayout.getId());
		params_icon.addRule(RelativeLayout.CENTER_VERTICAL, relativeLayout.getId());
		relativeLayout.addView(iconError, params_icon);

		TextView title = new TextView(RootActivity.this);
		title.setTextSize(titleTextSize);
		title.setTextColor(getResources().getColor(R.color.popupbg_black));
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setPadding(PayUtils.dip2px(this, 5.0f), 0, 0, 0);
		title.setText(content);
		android.widget.RelativeLayout.LayoutParams params_title = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_title.addRule(RelativeLayout.RIGHT_OF, iconError.getId());
		params_title.addRule(RelativeLayout.CENTER_VERTICAL, relativeLayout.getId());
		relativeLayout.addView(title, params_title);

		Button ok = new Button(RootActivity.this);
		ok.setText(getResources().getString(R.string.confirm));
		ok.setTextSize(titleTextSize);
		ok.setTextColor(getResources().getColor(R.color.ok_dialog_btn_green));
		ok.setGravity(Gravity.CENTER);

		ok.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ok_dialog_btn_bg_level));

		ok.setOnClickListener(new ConfirmClickListener(this));
		LinearLayout.LayoutParams layout_ok = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				getResources().getDimensionPixelSize(
						R.dimen.customview_pay_item_ok_height));
		layout_ok.topMargin = PayUtils.dip2px(this, 15);
		ll_content.addView(ok, layout_ok);

		titleCancel.setBody(ll_content);
		showOverlay(titleCancel, false);
	}

	/**
	 * Any exception is logged and swallowed, so callers get no error signal; pay's boolean result
	 * only decides whether the launch is logged.
	 */
	public void startAlipay(String orderInfo, Handler handler, String alipayKey) {
		try {
			Logger.verbose("orderInfo:", orderInfo);
			AlipayLauncher alipayLauncher = new AlipayLauncher();
			if (alipayLauncher.pay(orderInfo, handler, 1, this, alipayKey)) {
				Logger.info("RootActivity", "startActivity to 支付宝");
			}
		} catch (Exception e) {
			Logger.error("RootActivity", "Exception", e);
		}
	}

	/**
	 * Persists the mode under pkg+lastpaymode with a synchronous commit, then starts ResultPage
	 * with the user model, the order and, except for LCSMS, the iscard flag.
	 */
	public void showResultPage(String curpaymode, UserModel userModel,
			CreateOrderModel orderModel, boolean iscard) {
		Logger.debug("RootActivity", "curpaymode = " + curpaymode);
		//记录上次使用的paymode
		SharedPreferences pSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pSharedPreferences.edit();
		editor.putString(orderModel.pkg + "lastpaymode", curpaymode);
		editor.commit();
		//开始跳转到结果页面
		Bundle data = new Bundle();
		if("LCSMS".equals(curpaymode)) {
			data.putParcelable("result_model", userModel);
		} else {
			data.putParcelable("result_model", userModel);
			data.putBoolean("iscard", iscard);
		}
		if (orderModel != null) {
			data.putParcelable("create_model", orderModel);
		}
		Intent intent = new Intent(this, ResultPage.class);
		intent.putExtras(data);
		startActivity(intent);
	}


	public void startCardPayment(String oid, String data) {
		// Only whether card data exists is logged, never the value itself.
		Logger.debug("RootActivity", "cardNum = " + (data != null ? "***" : "null"));
		PPInterface.startPPPayment(this, oid, "", "", "", data, 1048577);
		Logger.info("RootActivity", "startActivity to 掌上汇通");
	}

	public void addObserver(Observer observer) {
		rootObservable.addObserver(observer);
	}

	public boolean isDialogShowing() {
		return dialogLayer != null && dialogLayer.isShown();
	}

	/**
	 * Hook for keys the layers did not consume; returning true skips the default onKeyDown. It
	 * always returns false here.
	 */
	public boolean handleKey(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Request code 1048579 keeps the plugin's result apart from the WAP page's 1048578 when
	 * results come back.
	 */
	public void startPluginPayment(String xml) {
		Intent intent = new Intent(this, SplashActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("xml", xml);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1048579);
		Logger.debug("RootActivity", "启动银联插件");
	}

	public void startWapPay(String mode, String url) {
		Intent intent = new Intent(this, WapPayPage.class);
		intent.putExtra("paymode", mode);
		intent.putExtra("url", url);
		startActivityForResult(intent, 1048578);
	}

	public boolean isOverlayShowing() {
		return overlayLayer != null && overlayLayer.isShown();
	}

	public boolean isContentShowing() {
		return contentLayer != null && contentLayer.isShown();
	}



	/**
	 * The layer starts GONE, so this call is what makes the loading view appear and makes
	 * onKeyDown swallow back.
	 */
	public void showDialogLayer() {
		if (dialogLayer == null) {
			initDialogLayer();
		}
		dialogLayer.setVisibility(View.VISIBLE);
	}

	/**
	 * Full-screen layer holding a centered LoadingView; it stays hidden until showDialogLayer.
	 */
	public void initDialogLayer() {
		dialogLayer = new MaskLayout(this, false);
		dialogLayer.setBackgroundResource(R.color.qpp_transparent_background_full);
		rootView.addView(dialogLayer, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		LoadingView loadingView = new LoadingView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		dialogLayer.addView(loadingView, layoutParams);
		dialogLayer.setVisibility(View.GONE);
	}

	public void hideDialogLayer() {
		if (dialogLayer != null) {
			dialogLayer.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts GONE; showContentWithBack fills it and reveals it.
	 */
	public void initContentLayer() {
		contentLayer = new MaskLayout(this, true);
		contentLayer.setBackgroundResource(R.color.qpp_transparent_background_full);
		rootView.addView(contentLayer, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		contentLayer.setVisibility(View.GONE);
	}

	public void hideContentLayer() {
		if (contentLayer != null) {
			contentLayer.setVisibility(View.GONE);
		}
	}

	public void initOverlayLayer() {
		overlayLayer = new MaskLayout(this, false);
		overlayLayer.setBackgroundResource(R.color.qpp_transparent_background_full);
		rootView.addView(overlayLayer, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		overlayLayer.setVisibility(View.GONE);
	}

	public void hideOverlayLayer() {
		if (overlayLayer != null) {
			overlayLayer.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(
				R.color.customview_background);

		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// Without extras, no order model, receiver or title size is set up.
		if (data != null) {
			Logger.debug("RootActivity", "bundle != null");
			orderModel = data.getParcelable("create_model");
			// Fallback when no parcelable order arrived: the model is built from the raw token,
			// seckey and pkg extras, with both secrets masked in the log.
			if(orderModel == null) {
				String token = intent.getStringExtra("token");
				String seckey = intent.getStringExtra("seckey");
				String appcode = intent.getStringExtra("pkg");
				Logger.debug("RootActivity", "token = " + (token != null ? "***" : "null"));
				Logger.debug("RootActivity", "seckey = " + (seckey != null ? "***" : "null"));
				Logger.debug("RootActivity", "pkg = " + appcode);
				orderModel = new CreateOrderModel(token, seckey, appcode);
			}
			
			resultReceiver = new ResultReceiver(this);
			// Listens on the same pkg-prefixed action that sendRootBroadcast and exitWithResult
			// send.
			IntentFilter filter = new IntentFilter(orderModel.pkg + "com.qihoopay.rootact");
			registerReceiver(resultReceiver, filter);
			titleTextSize = PayUtils.px2sp(this, getResources().getDimension(R.dimen.supernormal_textsize));
		}
	}

	@Override
	protected void onDestroy() {
		releaseObservers();
		if (resultReceiver != null) {
			unregisterReceiver(resultReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is resolved from the top layer down. The loading dialog swallows it outright. The
		// overlay and the content layer hide only when their flag allows, but the key is consumed
		// either way. Auto-repeats from a held key skip this block.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isDialogShowing()) {
				return true;
			} else if (isOverlayShowing()) {
				if (overlayCancelable) {
					hideOverlayLayer();
				}
				return true;
			} else if (isContentShowing()) {
				if (backDismissable) {
					hideContentLayer();
				}
				return true;
			}
		}

		// Other keys, and back with no layer visible, go to handleKey before the default handling.
		if (!handleKey(keyCode, event)) {
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The inflated layout must contain a CustomRootView with this id; initLayers adds all
		// three layers to it.
		rootView = (CustomRootView) findViewById(R.id.customview_rootView_custom);
		initLayers();
	}

	/**
	 * A cancelable overlay, so back hides it.
	 */
	public void showDialog(View content) {
		showOverlay(content, true);
	}
}
