/*
 * Builds a title bar on a RelativeLayout: construction adds a centred, single-line title TextView
 * with equal side margins, and callers may then attach their own left and right button views
 * aligned to the parent edges. The listener and visibility setters act on the stored button views,
 * so the matching setLeftBtn or setRightBtn call must come first. Hiding uses INVISIBLE, so a
 * hidden button keeps its space.
 */
package com.valvifen.qihoopay.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.util.PayUtils;

public class CustomTitlebar extends RelativeLayout {

	private Context context;
	private TextView titleView;
	private View leftBtn;
	private View rightBtn;
	
	public CustomTitlebar(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public CustomTitlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public CustomTitlebar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	/**
	 * 初始化
	 */
	public void initView() {
		setBackgroundResource(R.drawable.corp_pay_title_bg);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(20f);
		titleView.setTextColor(context.getResources().getColor(R.color.corp_gray_666666));
		titleView.setSingleLine();
		titleView.setText(R.string.corp_pay_title);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The side margins keep the full-width title clear of the corner buttons while its text
		// stays centred in the bar.
		params.rightMargin = params.leftMargin = PayUtils.dip2px(context, 80f);
		addView(titleView, params);
	}
	
	
	/**
	 * 设置左边按钮
	 * @param btn
	 */
	public void setLeftBtn(View btn) {
		if (btn != null) {
			this.leftBtn = btn;
			// The cast requires the button to already carry RelativeLayout.LayoutParams; the rule
			// is added to that same object before addView.
			LayoutParams params = (LayoutParams) btn.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			addView(this.leftBtn, params);
		}
	}
	
	
	/**
	 * 设置左边点击事件侦听器
	 * @param l
	 */
	public void setLeftClickListener(OnClickListener l) {
		// leftBtn is only set by setLeftBtn with a non-null view, which must happen before this
		// call.
		leftBtn.setOnClickListener(l);
	}
	
	
	/**
	 * 设置左边按钮是否显示。该方法不会移除左边按钮对象，即这个方法仅仅决定
	 * 按钮是否可见
	 * @param flag
	 */
	public void setLeftVisiable(boolean flag) {
		if (flag) {
			leftBtn.setVisibility(View.VISIBLE);
		} else {
			leftBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	
	
	
	/**
	 * 设置右边按钮
	 * @param btn
	 */
	public void setRightBtn(View btn) {
		if (btn != null) {
			this.rightBtn = btn;
			LayoutParams params = (LayoutParams) btn.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			addView(this.rightBtn, params);
		}
	}
	
	
	/**
	 * 设置右边点击事件侦听器
	 * @param l
	 */
	public void setRightClickListener(OnClickListener l) {
		// Same precondition as the left side: setRightBtn must have stored a view.
		rightBtn.setOnClickListener(l);
	}
	
	
	/**
	 * 设置右边按钮是否显示。该方法不会移除右边按钮对象，即这个方法仅仅决定
	 * 按钮是否可见
	 * @param flag
	 */
	public void setRightVisiable(boolean flag) {
		if (flag) {
			rightBtn.setVisibility(View.VISIBLE);
		} else {
			rightBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 设置中间标题文字
	 * @param title
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}
}
