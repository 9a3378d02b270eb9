/*
 * Parcelable creator for BankCard: it rebuilds each card through BankCard's Parcel constructor and
 * makes arrays of the size asked for.
 */
package com.valvifen.qihoopay.json.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BankCardCreator implements Parcelable.Creator<BankCard> {

    public BankCard createFromParcel(Parcel in) {
        return new BankCard(in);
    }

    public BankCard[] newArray(int size) {
        return new BankCard[size];
    }
}
