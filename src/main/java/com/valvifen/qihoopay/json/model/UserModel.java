/*
 * Holds seven string fields and moves them through a Parcel as one string each, in a fixed order
 * shared by writeToParcel and CREATOR.
 */
package com.valvifen.qihoopay.json.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The paying user and the order as the pages show them.
 */
public class UserModel implements Parcelable {

    public String orderNo;
    public String amount;
    public String productName;
    /**
     * OrderInfo's server record does not fill this field; it is still carried through parcels with
     * the rest.
     */
    public String buttonText;
    public String accountName;
    public String logName;
    public String bindPhone;

    public UserModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel, so adding or moving a
        // field means changing both places together.
        dest.writeString(orderNo);
        dest.writeString(amount);
        dest.writeString(productName);
        dest.writeString(buttonText);
        dest.writeString(accountName);
        dest.writeString(logName);
        dest.writeString(bindPhone);
    }

    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
        public UserModel createFromParcel(Parcel in) {
            // Reads in the order writeToParcel wrote; null strings come back as null.
            UserModel user = new UserModel();
            user.orderNo = in.readString();
            user.amount = in.readString();
            user.productName = in.readString();
            user.buttonText = in.readString();
            user.accountName = in.readString();
            user.logName = in.readString();
            user.bindPhone = in.readString();
            return user;
        }

        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
}
