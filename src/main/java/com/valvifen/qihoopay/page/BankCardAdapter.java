/*
 * Feeds a card list to an ArrayAdapter and leaves each row's content to
 * MyBankCardPage.bindCardItem.
 */
package com.valvifen.qihoopay.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valvifen.qihoopay.json.model.BankCard;

import java.util.List;

/** The rows of a card list: one item layout per card, filled by the page's bindCardItem. */
public class BankCardAdapter extends ArrayAdapter {

    private final MyBankCardPage page;
    /**
     * Kept here so getView can inflate rows itself.
     */
    private final int resource;

    public BankCardAdapter(Context context, MyBankCardPage page, int resource, List cards) {
        super(context, resource, cards);
        this.page = page;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one; inflating with attach set to false
        // leaves adding the row to the list itself.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        // Whatever view bindCardItem returns becomes the row.
        return page.bindCardItem(row, (BankCard) getItem(position), position);
    }
}
