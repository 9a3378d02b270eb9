/*
 * Shows the user's bound deposit and credit cards, read from the launching intent, as two tabs of
 * a TabViewPager. Each tab's list, or its empty-state text, is wrapped in its own LinearLayout
 * container. bindCardItem fills one card row: it loads the bank logo, labels the card type, sizes
 * the text and attaches a delete listener. When called, refreshEmptyState swaps an emptied
 * container's content for a message, or hides the pager when both lists are empty. unbindCard
 * sends the unbind request for bankCard, and the back key ends the page through finishWithUnbind,
 * which first broadcasts any recorded unbound card id.
 */
package com.valvifen.qihoopay.page;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.net.HttpCallback;
import com.common.log.Logger;
import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.RootActivity;
import com.valvifen.qihoopay.customview.CustomTitlebar;
import com.valvifen.qihoopay.customview.TabViewPager;
import com.valvifen.qihoopay.json.model.BankCard;
import com.valvifen.qihoopay.json.model.CreateOrderModel;
import com.valvifen.qihoopay.paymodel.UnbindCardRequest;
import com.valvifen.qihoopay.util.ImageLoader;
import com.valvifen.qihoopay.util.PayUtils;

import java.util.ArrayList;

public class MyBankCardPage extends RootActivity {

    /**
     * Card lists read from the intent extras; either may be null, which onCreate and
     * refreshEmptyState count as zero cards.
     */
    ArrayList depositCards;	
	ArrayList creditCards;
	private TextView logNameView;	
    private CreateOrderModel createOrderModel;
    private ListView depositListView;
    private ListView creditListView;
    
    BankCardAdapter depositAdapter;
    private ImageLoader bankLogoLoader;
    
    private CustomTitlebar titlebar;
    
    LinearLayout depositContainer;
    LinearLayout creditContainer;
    
    static final String logTag = MyBankCardPage.class.getSimpleName();
    
    /**
     * Target row size in pixels; bindCardItem resizes the row and its margins only when
     * contentWidth is positive, otherwise the layout's own size is kept.
     */
    int contentWidth;
    int contentHeight;
    int selectedIndex = -1;
    /**
     * Reference size for the card text: bindCardItem uses baseSize * 0.7 / 13, which for 480 gives
     * 25 px after the int cast.
     */
    int baseSize = 480;
    
    /**
     * Id of a card that has been unbound; finishWithUnbind broadcasts it only when it is non-null
     * and non-empty.
     */
    String unbindCardId = "";
    
    /**
     * Receives the result of the unbind request started in unbindCard.
     */
    private HttpCallback responseListener = new UnbindResponseListener(this);
    

    /**
     * Fills one list row from a BankCard and returns the same view it was given; index is handed,
     * with the card, to the delete button's listener. The shared ImageLoader is created on first
     * use, and its callback is set again for every row.
     */
    View bindCardItem(View layoutview, final BankCard bc, final int index) {
        final ImageView logoImageView = (ImageView)layoutview.findViewById(R.id.qihoopay_my_bank_card_item_logo);
        if(bankLogoLoader == null) {
            bankLogoLoader = new ImageLoader(this);
        }
        bankLogoLoader.setCallback(new LogoLoadCallback(this));
        // The tag is set before loadDrawable so the view already carries the bank type when the
        // loader and its callback see it.
        logoImageView.setTag(bc.bankType);
        Drawable bd = bankLogoLoader.loadDrawable(ImageLoader.buildKey(bc.bankLogoUrl, bc.bankType), logoImageView);
        Logger.info("loadBankLogo-m", "tryLoad");
        // A null result means the logo is not available yet, so the default bank logo is shown in
        // its place.
        if(bd == null) {
            Logger.info("loadBankLogo-m", "load background");
            logoImageView.setImageDrawable(resources.getDrawable(R.drawable.qihoopay_bank_logo_default));
        } else {
            logoImageView.setImageDrawable(bd);
            Logger.info("loadBankLogo-m", "found");
        }
        
        TextView txtbankname = (TextView)layoutview.findViewById(R.id.qihoopay_my_bank_card_item_bankname);
        txtbankname.setText(bc.bankName);
        TextView txtIsSavingCard = (TextView)layoutview.findViewById(R.id.qihoopay_my_bank_card_item_iscredit);
        // Only the exact string "1" gets the credit-card label; any other value, including null,
        // gets the saving-card label.
        if("1".equals(bc.cardType)) {
            txtIsSavingCard.setText(resources.getString(R.string.qihoopay_creditcard_tip));
        } else {
            txtIsSavingCard.setText(resources.getString(R.string.qihoopay_savingcard_tip));
        }
        // With baseSize 480: 480 * 0.7 = 336, / 13 is about 25.8, and the cast gives 25 px; the
        // card-type top margin below becomes 25 / 8 = 3 px.
        int bottomTvSize = (int)(baseSize * 0.7 / 13);
        TextView txtCardNo = (TextView)layoutview.findViewById(R.id.qihoopay_my_bank_card_item_cardno);
        txtCardNo.setText(bc.cardLastNo);
        TextView txtCardType = (TextView)layoutview.findViewById(R.id.qihoopay_my_bank_card_item_cardtype);
        
        android.widget.LinearLayout.LayoutParams cardlp = (android.widget.LinearLayout.LayoutParams)txtCardType.getLayoutParams();
        // The cast assumes the card-type view sits in a LinearLayout; its margin is changed only
        // when layout params already exist.
        if(cardlp != null) {
            cardlp.topMargin = bottomTvSize / 8;
            txtCardType.setLayoutParams(cardlp);
        }
        
        txtCardNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomTvSize);
        txtCardType.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomTvSize);
        Button btnDelete = (Button)layoutview.findViewById(R.id.qihoopay_my_bank_card_item_delete);
        btnDelete.setOnClickListener(new CardButtonListener(this, bc, index));
        
        LinearLayout layoutItem = (LinearLayout)layoutview.findViewById(R.id.qihoopay_my_bank_card_item);

        if(contentWidth > 0) {
            
            ViewGroup.LayoutParams vlp = layoutview.getLayoutParams();
            vlp.width = contentWidth;
            vlp.height = contentHeight;
            layoutview.setLayoutParams(vlp);
            
            ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams)layoutItem.getLayoutParams();
            // side margins scaled relative to a 720 px wide item
            int leftpad = 68 * contentWidth / 720;
            int rightpad = 84 * contentWidth / 720;
            
            int l15dppx = PayUtils.dip2px(this, 15f);
            // Example: for contentWidth 360 the side margins are 34 and 42 px, each plus the pixel
            // value of 15 dp.
            llp.leftMargin = leftpad + l15dppx;
            llp.rightMargin = rightpad + l15dppx;
            layoutItem.setLayoutParams(llp);
        }
        return layoutview;
    }
    
    /**
     * Re-checks both card lists and updates the view. With no cards at all, the pager is hidden
     * and the page-level message is shown. Otherwise an empty deposit list takes priority, and an
     * empty credit list is replaced only when deposits exist. Each replacement clears the
     * container before adding the text, so repeated calls do not stack messages.
     */
    final void refreshEmptyState() {
        int od = 0;
        int oc = 0;
        if(depositCards != null) {
            od = depositCards.size();
        }
        if(creditCards != null) {
            oc = creditCards.size();
        }
        if(od == 0 && oc == 0) {
            tabViewPager.setVisibility(View.GONE);
            TextView txt = (TextView)findViewById(R.id.qihoopay_mybankcard_message);
            txt.setVisibility(View.VISIBLE);
        } else {
            if(od == 0 && depositContainer != null) {
                TextView tv = new TextView(this);
                tv.setText(R.string.qihoopay_depositcard_empty);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setTextColor(resources.getColor(R.color.qihoopay_textlabelcolor));
                android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                depositContainer.removeAllViews();
                depositContainer.addView(tv, lp);
            } else if(oc == 0 && creditContainer != null) {
                TextView tv = new TextView(this);
                tv.setText(R.string.qihoopay_creditcard_empty);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setTextColor(resources.getColor(R.color.qihoopay_textlabelcolor));
                android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                creditContainer.removeAllViews();
                creditContainer.addView(tv, lp);
            }
        }
    }

	/**
	 * Card that unbindCard passes to UnbindCardRequest.
	 */
	BankCard bankCard;
	BankCardAdapter creditAdapter;
    Resources resources;
    TabViewPager tabViewPager;
    
    
    /**
     * Reads the card lists, login name and order model from the intent extras, which must be
     * present because bd.toString() is called without a check. The tab titles are added before the
     * pages, credit-card title first, then saving-card title. A non-empty list gets a divider-free
     * ListView with a BankCardAdapter; an empty one gets a centred placeholder text. Each view
     * goes into its own container so refreshEmptyState can later replace it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qihoopay_my_bank_card);
        resources = this.getResources();
        logNameView = (TextView)findViewById(R.id.qihoopay_pay_logname);
        titlebar = (CustomTitlebar)findViewById(R.id.qihoopay_mybankcard_titlebar);
        initTitleBar();
        Bundle bd = getIntent().getExtras();
        Logger.info("MyBankCardPage", bd.toString());
        depositCards = bd.getParcelableArrayList("bind_deposit_cards_list");
        creditCards = bd.getParcelableArrayList("bind_credit_cards_list");
        String lname = bd.getString("log_name");
        // A missing login name is shown as empty text.
        if(lname == null) {
            lname = "";
        }
        logNameView.setText(lname);
        
        createOrderModel = bd.getParcelable("create_model");
        
        int od = 0;
        int oc = 0;
        if(depositCards == null) {
            od = 0;
        } else {
            od = depositCards.size();
        }
        
        if(creditCards == null) {
            oc = 0;
        } else {
            oc = creditCards.size();
        }

         tabViewPager = (TabViewPager)findViewById(R.id.qihoopay_mybankcard_tabviewpager);
        Logger.debug(logTag, "tvp: " + tabViewPager.toString());
        
        LinearLayout.LayoutParams lp = null;
        
        // Same all-empty case as refreshEmptyState: the pager is hidden and only the message view
        // is shown.
        if(od == 0 && oc == 0) {
            tabViewPager.setVisibility(View.GONE);
            TextView tv = (TextView)findViewById(R.id.qihoopay_mybankcard_message);
            tv.setVisibility(View.VISIBLE);
        } else {
            ArrayList arrayListTitle = new ArrayList();
            arrayListTitle.add(resources.getString(R.string.qihoopay_creditcard_tip));
            arrayListTitle.add(resources.getString(R.string.qihoopay_savingcard_tip));
            tabViewPager.addTabs(arrayListTitle);
        	View depositView = null;
        	View creditView = null;
        	if(od > 0) {
            	depositListView = new ListView(this);
            	depositListView.setCacheColorHint(resources.getColor(R.color.qihoopay_page_background_color)); 	
            	depositAdapter = new BankCardAdapter(this, this, R.layout.qihoopay_my_bank_card_item, depositCards);
            	depositListView.setAdapter(depositAdapter);
                depositView = depositListView;
                depositListView.setDividerHeight(0);
        	}
        	if(oc > 0) {
            	creditListView = new ListView(this);
            	creditListView.setCacheColorHint(resources.getColor(R.color.qihoopay_page_background_color)); 	
            	creditAdapter = new BankCardAdapter(this, this, R.layout.qihoopay_my_bank_card_item, creditCards);
            	creditListView.setAdapter(creditAdapter);
                creditView = creditListView;
                creditListView.setDividerHeight(0);
        	}
        
        	if(depositView == null){
        		TextView tv = new TextView(this);
        		depositView = tv;
        		tv.setText(R.string.qihoopay_depositcard_empty);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
        		tv.setTextColor(resources.getColor(R.color.qihoopay_textlabelcolor));
        	}
        	if(creditView == null){
        		TextView tv = new TextView(this);
        		creditView = tv;
        		tv.setText(R.string.qihoopay_creditcard_empty);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				tv.setTextColor(resources.getColor(R.color.qihoopay_textlabelcolor));
        	}
        	
            lp = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.FILL_PARENT);
            depositContainer = new LinearLayout(this);
            creditContainer = new LinearLayout(this);
            depositContainer.addView(depositView, lp);
            creditContainer.addView(creditView, lp);
        	
            tabViewPager.setOnTabSelectChangedListener(new TabSelectListener(this));
            tabViewPager.setTabFactory(new TabFactoryImpl(this));
            // When there are no credit cards, the saving-card tab 1 is preselected. The false argument is passed
            // to selectTab as given.
            if(oc == 0) {
                tabViewPager.selectTab(1, false);
            }
        }
    }
    
    /**
     * Builds the title bar's left button: a RelativeLayout with a generated id, the selector
     * background, the left-button width and full height, holding the return image centred. Clicks
     * on it go to BankCardBackListener.
     */
    private void initTitleBar(){
        RelativeLayout lbLayout = new RelativeLayout(this);
        lbLayout.setBackgroundResource(R.drawable.qihoopay_titlebar_leftbtn_selector);

        lbLayout.setId(PayUtils.generateViewId());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)getResources()
                .getDimension(R.dimen.qihoopay_titlebar_leftbtn_width), LayoutParams.FILL_PARENT);

        lbLayout.setLayoutParams(lp);
        ImageView imge = new ImageView(this);
        imge.setScaleType(ScaleType.FIT_XY);
        imge.setImageResource(R.drawable.qihoopay_out);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int)getResources()
                .getDimension(R.dimen.qihoopay_returnbtn_width),
                (int)getResources().getDimension(R.dimen.qihoopay_returnbtn_height));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        lbLayout.addView(imge, rlp);
        titlebar.setLeftBtn(lbLayout);

        titlebar.setLeftClickListener(new BankCardBackListener(this));
    }
	
	/**
	 * Sends the unbound card id through sendRootBroadcast under "unbind_card_id" when one is
	 * recorded, then finishes the page in either case.
	 */
	final void finishWithUnbind() {
		if(unbindCardId!= null && unbindCardId.length() > 0) {
            Bundle sbd = new Bundle();
            sbd.putString("unbind_card_id", unbindCardId);
            Logger.debug(logTag, unbindCardId);
            sendRootBroadcast(sbd);
		}

		finish();
	}
	
    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        // The back key is consumed and ends the page through finishWithUnbind, so a recorded
        // unbind is reported; other keys return false.
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            finishWithUnbind();
            return true;
        }
        return false;
    }

    /**
     * Shows the dialog layer, then starts the unbind request with bankCard and the order's token
     * and secKey. createOrderModel, read from the intent, must be non-null here. The outcome goes
     * to responseListener.
     */
    public void unbindCard() {
	    this.showDialogLayer();
	    // unbind card request
	    UnbindCardRequest.build(this, bankCard, createOrderModel.token, createOrderModel.secKey, responseListener).start();
    }
}
