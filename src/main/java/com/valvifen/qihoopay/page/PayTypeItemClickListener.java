package com.valvifen.qihoopay.page;

import android.view.View;
import android.widget.AdapterView;

/** A row of the password type chooser: the choice shows in the button and the chooser closes. */
public class PayTypeItemClickListener implements AdapterView.OnItemClickListener {

    private final PassWordPage page;
    private final PayTypeAdapter adapter;

    public PayTypeItemClickListener(PassWordPage page, PayTypeAdapter adapter) {
        this.page = page;
        this.adapter = adapter;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the cancel footer sits after the rows
        if (position < adapter.getCount()) {
            page.payTypeButton.select(position);
            page.hideOverlayLayer();
        }
    }
}
