/*
 * Vertical bank card picker. setCards inflates one row per card up to maxCounts, plus a final
 * add-new-card row and a clickable footer. When collapsed, only the selected row shows;
 * toggleExpanded reveals every row and marks the selection. selectCard collapses the list again
 * and reports the choice to the CardSelectListener. Because setCards ends by selecting row 0, the
 * listener (setOnCardViewClickListener) and any limit (setMaxCounts) must be set before setCards.
 */
package com.valvifen.qihoopay.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.RootApplication;
import com.valvifen.qihoopay.util.ImageLoader;
import com.valvifen.qihoopay.util.PayUtils;
import com.valvifen.qihoopay.json.model.BankCard;

import java.util.List;

public class CustomCardsListView extends LinearLayout {
	/**
	 * Raw list of BankCard; only the first cardViews.length - 1 entries get rows.
	 */
	private List cards;
	/**
	 * Length is min(maxCounts, cards.size()) + 1, with the last slot always the add-new-card row:
	 * 7 cards with maxCounts 5 give 6 slots, slot 5 adding a card; an empty list gives the add row
	 * alone.
	 */
	private View[] cardViews;
	private final Context context;

	private int maxCounts = 5;
	private Drawable selectedIcon;
	private Drawable normalIcon;
	private LayoutInflater inflater;
	private TextView footerText;
	/**
	 * Index into cardViews; the value cardViews.length - 1 means the add-new-card row.
	 */
	private int selectedIndex;
	boolean expanded;
	private CardSelectListener cardSelectListener;
	/**
	 * Half the display density, so a 2.0 screen uses 1.0 and a card row is 112 px tall.
	 */
	private float density;

	private final View.OnClickListener cardClickListener = new CardItemClickListener(
			this);

	private View createCardView(List cards, int position) {
		View cardItemView = inflater.inflate(R.layout.customview_card_item,
				null);

		TextView textCard = (TextView) cardItemView
				.findViewById(R.id.textview_customview_card_item_text);
		// Rows shown inside a BankCardDialog get a smaller 14sp label.
		if(cardSelectListener instanceof BankCardDialog) {
			textCard.setTextSize(14);
		}
		ImageView cardIcon = (ImageView) cardItemView
				.findViewById(R.id.imageview_customview_card_item_icon);
		// The add-new-card row colours characters 2 to 4 of its label, so that string must be at
		// least 4 characters long.
		if (position == cardViews.length - 1) {
			Spannable word = new SpannableString(
					context.getString(R.string.use_new_card_pay));
			word.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.searchBoxColor)), 2, 4,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			textCard.setText(word);
			cardIcon.setBackgroundResource(R.drawable.bankicon_addnew);
		} else {
			BankCard card = (BankCard) cards.get(position);
			String cardLabel = card.bankName
					+ (("1".equals(card.cardType)) ? context.getString(R.string.credit_card_text)
							: context.getString(R.string.debit_card_text));
			Spannable word = new SpannableString(cardLabel);
			// Colours the last three characters. cardLabel must be at least 3 characters long, or
			// the start index goes negative.
			word.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.searchBoxColor)), word.length() - 3,
					word.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			textCard.setText(word);
			TextView descriptionText = (TextView) cardItemView
					.findViewById(R.id.textview_customview_card_item_description);
			descriptionText.setText(String.format(context.getString(R.string.ui_card_tailnumber), card.cardLastNo));

			ImageLoader imageLoader = new ImageLoader(context);
			String key = ImageLoader.buildKey(card.bankLogoUrl, card.bankType);
			// The icon is set only when loadDrawable returns a drawable; otherwise it is left
			// untouched.
			Drawable drawable = imageLoader.loadDrawable(key, cardIcon);
			if (drawable != null) {
				cardIcon.setBackgroundDrawable(drawable);
			}
		}
		return cardItemView;
	}

	/**
	 * Collapses to the chosen row alone, hiding its indicator and clearing any stripe
	 * toggleExpanded set. It then tells the listener: onAddNewCard for the last row,
	 * onCardSelected with the card and index otherwise.
	 */
	void selectCard(int positionIndex) {
		selectedIndex = positionIndex;
		expanded = false;
		int itemCount = cardViews.length;
		for (int i = 0; i < itemCount; i++) {
			View subView = cardViews[i];
			if (i == positionIndex) {
				subView.setVisibility(VISIBLE);
				subView.findViewById(
						R.id.imageview_customview_card_item_indicator)
						.setVisibility(View.GONE);
				if (i == itemCount - 1) {
					this.cardSelectListener.onAddNewCard();
				} else {
					BankCard curCard = (BankCard)cards.get(i);
					this.cardSelectListener.onCardSelected(curCard, i);
					TextView textCard = (TextView) subView
							.findViewById(R.id.textview_customview_card_item_description);
					textCard.setCompoundDrawables(null, null, this.normalIcon,
							null);
					textCard.setCompoundDrawablePadding(0);
				}
				subView.setBackgroundDrawable(null);
			} else {
				subView.setVisibility(GONE);
			}
		}
		updateFooter();
	}

	/**
	 * Expanding shows every row, stripes the odd ones and puts selectedIcon on the selected card.
	 * Collapsing reselects selectedIndex, so the listener is notified again.
	 */
	final void toggleExpanded() {
		expanded = !expanded;
		if (expanded) {
			int size = cardViews.length;
			for (int i = 0; i < size; i++) {
				View view = cardViews[i];
				view.setVisibility(VISIBLE);
				view.findViewById(R.id.imageview_customview_card_item_indicator)
						.setVisibility(VISIBLE);
				if (i % 2 != 0) {
					view.setBackgroundColor(Color.parseColor("#FAFAFA"));
				}

				TextView cardText = (TextView) view
						.findViewById(R.id.textview_customview_card_item_description);
				// The add-new-card row never gets the selected icon, even when it is the
				// selection.
				if (this.selectedIndex == i && i != size - 1) {
					cardText.setCompoundDrawables(null, null,
							this.selectedIcon, null);
				} else {
					cardText.setCompoundDrawables(null, null, this.normalIcon,
							null);
				}
				cardText.setCompoundDrawablePadding(0);
			}
			// The add-new-card row keeps its indicator hidden even when expanded.
			cardViews[size - 1].findViewById(
					R.id.imageview_customview_card_item_indicator)
					.setVisibility(GONE);
			updateFooter();
		} else {
			this.selectCard(selectedIndex);
		}
	}

	/**
	 * The arrow points up while expanded and down while collapsed, sized 23x15 scaled by density.
	 */
	private void updateFooter() {
		Drawable footerIcon;
		if (expanded) {
			footerIcon = getResources().getDrawable(
					R.drawable.customview_arrow_up);
		} else {
			footerIcon = getResources().getDrawable(R.drawable.customview_arrow_down);
		}
		footerIcon.setBounds(0, 0, (int) (density * 23), (int) (density * 15));
		footerText.setCompoundDrawables(footerIcon, null, null, null);
		footerText.setCompoundDrawablePadding(PayUtils.dip2px(context, 3.0f));
	}

	private void buildCards(List cards) {
		setBackgroundResource(R.drawable.background_bankcard);
		// Uses the context held by RootApplication, so RootApplication.onCreate must already have
		// run.
		inflater = LayoutInflater.from(RootApplication.getAppContext());
		int size = cardViews.length;
		LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				(int) (density * 112));
		layout.rightMargin = PayUtils.dip2px(context, 0.8f);
		layout.leftMargin = PayUtils.dip2px(context, 0.8f);
		for (int i = 0; i < size; i++) {
			View cardItemView = createCardView(cards, i);
			// Each row's id equals its index in cardViews.
			cardItemView.setId(i);
			addView(cardItemView, i, layout);
			cardViews[i] = cardItemView;
			cardItemView.setOnClickListener(cardClickListener);
		}
		LayoutParams footerParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				(int) (density * 48));
		View footer = createFooter();
		addView(footer, footerParams);
		footer.setBackgroundResource(R.drawable.customview_card_list_bottom);
		footer.setOnClickListener(new CardFooterClickListener(this));
	}

	private View createFooter() {
		RelativeLayout footerLayout = new RelativeLayout(
				context.getApplicationContext());
		footerText = new TextView(context.getApplicationContext());
		// The label, which shows the number of card rows, is set only when there are fewer cards
		// than maxCounts; otherwise the footer shows just the arrow.
		if (cards.size() < maxCounts) {
			String more = String.format(context
					.getString(R.string.card_select_more), String.valueOf(cardViews.length - 1));
			footerText.setText(more);
			footerText.setTextSize(12);
			footerText.setTextColor(getResources().getColor(
					R.color.text_description_color));
		}
		// updateFooter needs footerText, which is assigned just above.
		updateFooter();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		footerLayout.addView(footerText, params);
		return footerLayout;
	}

	public void selectLastCard() {
		this.selectCard(this.cardViews.length - 1);
	}

	public void setCards(List cards) {
		// Sizes and icons are recomputed on every call, which lets resetCards reuse this method.
		density = getResources().getDisplayMetrics().density / 2;
		int size = Math.min(maxCounts, cards.size());
		this.cards = cards;
		cardViews = new View[size + 1];
		selectedIcon = getResources().getDrawable(
				R.drawable.customview_card_selected_icon_blueline);
		selectedIcon.setBounds(0, 0, (int) (density * 30), (int) (density * 20));
		// Transparent icon with the same bounds as selectedIcon, so switching between the two
		// keeps the text in place.
		normalIcon = new ColorDrawable(Color.parseColor("#00000000"));
		normalIcon.setBounds(0, 0, (int) (density * 30), (int) (density * 20));
		buildCards(cards);
		selectCard(0);
	}

	public void resetCards(List cards) {
		// The old rows and footer must go first, because buildCards appends with addView.
		removeAllViews();
		setCards(cards);
	}

	/**
	 * Only read by setCards and createFooter, so a new limit takes effect on the next setCards or
	 * resetCards.
	 */
	public void setMaxCounts(int counts) {
		this.maxCounts = counts;
	}

	public void setOnCardViewClickListener(CardSelectListener cardSelectListener) {
		this.cardSelectListener = cardSelectListener;
	}

	public CustomCardsListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		this.context = context;
	}

	public CustomCardsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		this.context = context;
	}
}
