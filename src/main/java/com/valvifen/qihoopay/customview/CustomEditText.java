/*
 * Adds a clear button to an EditText by putting a drawable in the right compound-drawable slot
 * whenever the text is non-empty, and clears the text when a touch is released over that slot.
 * Every constructor reads the padding dimension and then calls initView, which registers a text
 * watcher and a focus listener built around this view and sizes the drawable. The background
 * switches between a normal shape and an alarm shape through resetBack and alarmBack, and any
 * touch brings back the normal shape.
 */
package com.valvifen.qihoopay.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.common.log.Logger;
import com.valvifen.qihoopay.R;

/**
 * 自定义EditText
 * 
 *
 */
public class CustomEditText extends EditText {
	
	private final String tag = "CustomEditText";
	
	private Context context;
	
	/* 内边距 */
	private int padding;
	
	/* 右侧删除按钮是否显示 */
	private boolean delBtnEnabled = true;
	
	/* 右侧删除按钮 */
	private Drawable delDrawable = getResources().getDrawable(R.drawable.corp_custom_edittext_del_button_selector);

	/*TextWatch*/
	private final TextWatcher textWatcher = new DeleteButtonTextWatcher(
			this);

	/*FocusChange*/
	private OnFocusChangeListener focusListener = new DeleteButtonFocusListener(
			this);

	public CustomEditText(Context context) {
		super(context);
		this.context = context;
		// Read before initView, since resetBack inside it applies this value to all four sides.
		padding = this.context.getResources().getDimensionPixelSize(
				R.dimen.corp_pay_edittext_low_padding_size);
		initView();
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		padding = this.context.getResources().getDimensionPixelSize(
				R.dimen.corp_pay_edittext_low_padding_size);
		initView();
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		padding = this.context.getResources().getDimensionPixelSize(
				R.dimen.corp_pay_edittext_low_padding_size);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		int delButtonSize = context.getResources().getDimensionPixelSize(R.dimen.corp_pay_edittext_height);
		Logger.debug(tag, "initView, height is : " + delButtonSize);
		resetBack();
		addTextChangedListener(textWatcher);
		setOnFocusChangeListener(focusListener);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set here before
		// updateDeleteButton can show it; an edit-text height of 90 px gives a 45 by 45 px button.
		delDrawable.setBounds(0, 0, delButtonSize / 2, delButtonSize / 2);
		updateDeleteButton();
	}
	
	/**
	 * 显示右侧删除按钮
	 */
	private void showDeleteButton() {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], delDrawable, drawables[3]);
	}
	
	/**
	 * 更新右侧删除按钮
	 */
	public void updateDeleteButton() {
		// When disabled nothing changes, so a button already shown stays; setDelBtnEnable only
		// affects later calls.
		if (delBtnEnabled) {
			if (getText().toString().equals("")) {
				hideDeleteButton();
			} else {
				showDeleteButton();
			}
		}
	}
	
	
	/**
	 * 隐藏右侧删除按钮
	 */
	public void hideDeleteButton() {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
	}
	
	
	/**
	 * 重置背景图片，隐藏右侧删除按钮
	 */
	public void resetBack() {
		Logger.debug(tag, "enter resetBack");
		setBackgroundResource(R.drawable.corp_pay_edittext_shape);
		// The padding is set again after each background change, because a new background can
		// replace the view's padding.
		setPadding(padding, padding, padding, padding);
		hideDeleteButton();
	}

	/**
	 * 警示背景图片
	 */
	public void alarmBack() {
		Logger.debug(tag, "enter alarmBack");
		setBackgroundResource(R.drawable.corp_pay_edittext_shape_alarm);
		setPadding(padding, padding, padding, padding);
		requestFocus();
		updateDeleteButton();
	}


	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		setBackgroundResource(R.drawable.corp_pay_edittext_shape);
		setPadding(padding, padding, padding, padding);
		// Index 2 is the right drawable; when it is absent the touch is handled as ordinary
		// editing.
		Drawable drawable = getCompoundDrawables()[2];
		if (drawable == null) {
			return super.onTouchEvent(event);
		}
		// The hit area is the strip to the right of width minus right padding minus button width;
		// for a 600 px view, 10 px padding and a 45 px button, x must exceed 545.
		if (event.getX() > getWidth() - getPaddingRight()
				- delDrawable.getBounds().width()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				/* 按下删除按钮时消费事件，抬起时清空 */
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				setText("");
				updateDeleteButton();
			} else {
				return super.onTouchEvent(event);
			}
		} else {
			return super.onTouchEvent(event);
		}

		// Reached for ACTION_DOWN and ACTION_UP over the button; returning true on down keeps the
		// gesture here so the up event arrives.
		return true;
	}
	
	
	/**
	 * 设置是否显示右侧删除按钮
	 * @param enabled
	 */
	public void setDelBtnEnable(boolean enabled) {
		delBtnEnabled = enabled;
	}
}
