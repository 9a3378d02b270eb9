package com.valvifen.qihoopay.json.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the merchant's app starts the cashier with: the order token, the secret key that signs
 * requests and answers, and the merchant's package, which prefixes the broadcasts and the kept
 * last pay mode.
 */
public class CreateOrderModel implements Parcelable {

    public String token;
    public String secKey;
    public String pkg;

    public CreateOrderModel(String token, String secKey, String pkg) {
        this.token = token;
        this.secKey = secKey;
        this.pkg = pkg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(secKey);
        dest.writeString(pkg);
    }

    public static final Parcelable.Creator<CreateOrderModel> CREATOR = new Parcelable.Creator<CreateOrderModel>() {
        public CreateOrderModel createFromParcel(Parcel in) {
            return new CreateOrderModel(in.readString(), in.readString(), in.readString());
        }

        public CreateOrderModel[] newArray(int size) {
            return new CreateOrderModel[size];
        }
    };
}
