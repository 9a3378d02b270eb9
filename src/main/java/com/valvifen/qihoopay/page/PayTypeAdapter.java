/*
 * Feeds a list view one TextView row per string in the given array, in array order. Each item is
 * the string itself and its id is its position. Rows take their text size from the page's title
 * text size, and their height and colour from the app's button height and label colour resources.
 */
package com.valvifen.qihoopay.page;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvifen.qihoopay.R;

/**
 * The rows of the password type chooser, in the page's title text size.
 */
public class PayTypeAdapter extends BaseAdapter {

    private final Context context;
    private final PassWordPage page;
    private final String[] types;

    public PayTypeAdapter(Context context, PassWordPage page, String[] types) {
        this.context = context;
        this.page = page;
        this.types = types;
    }

    public int getCount() {
        return types.length;
    }

    public Object getItem(int position) {
        return types[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; anything else, or null, gets a new
        // row. Each call then applies every style below again.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.qihoopay_btn_height)));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(page.titleTextSize);
        row.setTextColor(context.getResources().getColor(R.color.qihoopay_textlabelcolor));
        row.setText(types[position]);
        return row;
    }
}
