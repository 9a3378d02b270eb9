/*
 * Builds a dialog frame in code: a vertical LinearLayout with a title bar on top and a body area
 * below. The title bar is a RelativeLayout with the title text at left and, at right, a square
 * close button of title-bar height with a divider just to its left. Callers set the text with
 * setTitleName and put one view in the body with setBody. They wire or hide the close button with
 * setOnTitleCancelClick and setCancelVisible, the sequence RootActivity.showCancelDialog follows.
 */
package com.valvifen.qihoopay.customview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.util.PayUtils;

public class CustomDialogContainer extends LinearLayout {

	private Context context;
	private Resources resources;
	private RelativeLayout titleBar;
	private TextView titleText;
	private LinearLayout closeButton;
	private ImageView closeIcon;
	private ImageView closeDivider;
	private LinearLayout bodyLayout;

	public CustomDialogContainer(Context context) {
		super(context);
		this.context = context;
		this.resources = this.context.getResources();
		initViews();
	}

	public CustomDialogContainer(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		this.resources = this.context.getResources();
		initViews();
	}

	/**
	 * Both constructors call this, so every child view exists before any setter runs.
	 */
	private void initViews() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundDrawable(resources.getDrawable(R.drawable.customview_dialog_bg));

		titleBar = new RelativeLayout(context);
		titleBar.setBackgroundDrawable(resources.getDrawable(R.drawable.customview_dialog_title_bg));
		// The title bar spans the full width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				(int) resources.getDimension(R.dimen.customview_title_height));
		this.addView(titleBar, params);

		titleText = new TextView(context);
		titleText.setTextColor(resources.getColor(R.color.ok_dialog_btn_green));
		// A single line keeps a long title from outgrowing the fixed-height bar.
		titleText.setSingleLine();
		titleText.setTextSize(18);
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		titleParams.leftMargin = PayUtils.dip2px(context, 12.0f);
		titleBar.addView(titleText, titleParams);

		closeButton = new LinearLayout(context);
		closeButton.setOrientation(VERTICAL);
		// The divider is placed LEFT_OF the close button, so this generated id must exist before
		// that rule is built.
		closeButton.setId(PayUtils.generateViewId());
		closeButton.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
				(int) resources.getDimension(R.dimen.customview_title_height),
				(int) resources.getDimension(R.dimen.customview_title_height));
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		titleBar.addView(closeButton, closeButtonParams);

		closeIcon = new ImageView(context);
		closeIcon.setBackgroundDrawable(resources.getDrawable(R.drawable.customview_close_selector));
		LinearLayout.LayoutParams closeIconParams = new LinearLayout.LayoutParams(
				(int) resources.getDimension(R.dimen.customview_close_button_width),
				(int) resources.getDimension(R.dimen.customview_close_button_width));
		// The button's CENTER gravity centers the icon inside the square.
		closeButton.addView(closeIcon, closeIconParams);

		closeDivider = new ImageView(context);
		closeDivider.setBackgroundDrawable(resources.getDrawable(R.drawable.customview_close_divider));
		RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				(int) resources.getDimension(R.dimen.customview_close_divider_height));
		dividerParams.addRule(RelativeLayout.LEFT_OF, closeButton.getId());
		dividerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		titleBar.addView(closeDivider, dividerParams);

		// The body fills the width and wraps its content, so the dialog's height follows the body.
		bodyLayout = new LinearLayout(context);
		bodyLayout.setOrientation(VERTICAL);
		addView(bodyLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Replaces any earlier body, so the container holds at most one body view, stretched to full
	 * width.
	 */
	public void setBody(View view) {
		bodyLayout.removeAllViews();
		bodyLayout.addView(view, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The close button and divider are hidden or shown together, so the divider never appears
	 * without the button.
	 */
	public void setCancelVisible(boolean visible) {
		if (!visible) {
			closeButton.setVisibility(View.GONE);
			closeDivider.setVisibility(View.GONE);
		} else {
			closeButton.setVisibility(View.VISIBLE);
			closeDivider.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The listener goes on the whole square button rather than the icon, so a tap anywhere in that
	 * square triggers it.
	 */
	public void setOnTitleCancelClick(View.OnClickListener cancelClickListener) {
		if (closeButton != null) {
			closeButton.setOnClickListener(cancelClickListener);
		}
	}

	public void setTitleName(String title) {
		titleText.setText(title);
	}
}
