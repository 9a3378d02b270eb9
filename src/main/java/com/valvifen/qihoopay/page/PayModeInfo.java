package com.valvifen.qihoopay.page;

import android.content.Context;

/** How the cashier shows a phone card operator: its title and icon. */
public class PayModeInfo {
    public String title;
    public int iconRes;

    public PayModeInfo(Context context) {
    }
}
