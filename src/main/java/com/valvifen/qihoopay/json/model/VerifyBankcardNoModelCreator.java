/*
 * Parcelable creator for VerifyBankcardNoModel: each instance comes from the model's Parcel
 * constructor, and arrays are made at the size asked for.
 */
package com.valvifen.qihoopay.json.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VerifyBankcardNoModelCreator implements Parcelable.Creator<VerifyBankcardNoModel> {

    public VerifyBankcardNoModel createFromParcel(Parcel in) {
        return new VerifyBankcardNoModel(in);
    }

    public VerifyBankcardNoModel[] newArray(int size) {
        return new VerifyBankcardNoModel[size];
    }
}
