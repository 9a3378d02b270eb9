package com.valvifen.qihoopay.json.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Q-coin pay mode as the cashier hands it on: its bank code and channel, the user's balance
 * and whether a pay password is set.
 */
public class QCOINModel implements Parcelable {

    public String bankCode;
    public String channelType;
    public String balance;
    public String hasPayPwd;

    public QCOINModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankCode);
        dest.writeString(channelType);
        dest.writeString(balance);
        dest.writeString(hasPayPwd);
    }

    public static final Parcelable.Creator<QCOINModel> CREATOR = new Parcelable.Creator<QCOINModel>() {
        public QCOINModel createFromParcel(Parcel in) {
            QCOINModel qcoin = new QCOINModel();
            qcoin.bankCode = in.readString();
            qcoin.channelType = in.readString();
            qcoin.balance = in.readString();
            qcoin.hasPayPwd = in.readString();
            return qcoin;
        }

        public QCOINModel[] newArray(int size) {
            return new QCOINModel[size];
        }
    };
}
