package com.valvifen.qihoopay.page;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.valvifen.qihoopay.util.ImageLoader;

/** A loaded bank logo goes to the row logo tagged with its bank type. */
public class LogoLoadCallback implements ImageLoader.ImageCallback {

    private final MyBankCardPage page;

    public LogoLoadCallback(MyBankCardPage page) {
        this.page = page;
    }

    public void onImageLoaded(Drawable drawable, String name) {
        View logo = page.tabViewPager.findViewWithTag(name);
        if (logo instanceof ImageView) {
            ((ImageView) logo).setImageDrawable(drawable);
        }
    }
}
