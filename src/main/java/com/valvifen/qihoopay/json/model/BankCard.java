/*
 * Holds one bound bank card's details and moves them between a server JSON object and an Android
 * Parcel. The JSON constructor fills all eleven fields. The Parcel constructor and writeToParcel
 * carry those same fields in one fixed order, and toString prints them all.
 */
package com.valvifen.qihoopay.json.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCard implements Parcelable {
    
    public BankCard() {
        
    }
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them, with riskLevel read as an
     * int in fifth place. Adding, removing or reordering a field on one side alone shifts every
     * later value into the wrong field.
     */
    BankCard(Parcel in) {
        
        bindId = in.readString();
        cardLastNo = in.readString();
        bankType = in.readString();
        cardPhone = in.readString();
        riskLevel = in.readInt();
        bankCode = in.readString();
        cardType = in.readString();
        bankLogoUrl = in.readString();
        channelType = in.readString();
        bankName = in.readString();
        needCaptcha = in.readString();
    }
    
    /**
     * The first eight keys are required: getString or getInt throws JSONException when one is
     * missing, and getInt also throws when risklevel is not numeric, so no card is built. The last
     * three keys use optString, which gives an empty string for a missing key.
     */
    public BankCard(JSONObject json) throws JSONException {
        bindId = json.getString("bindid");
        cardLastNo = json.getString("cardlastno");
        bankType = json.getString("banktype");
        cardPhone = json.getString("cardphone");
        riskLevel = json.getInt("risklevel");
        bankCode = json.getString("bank_code");
        cardType = json.getString("cardtype");
        bankLogoUrl = json.getString("bank_logo_url");
        channelType = json.optString("channel_type");
        bankName = json.optString("bank_name");
        needCaptcha = json.optString("needcaptcha");
    }

    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bindId);
        dest.writeString(cardLastNo);
        dest.writeString(bankType);
        dest.writeString(cardPhone);
        dest.writeInt(riskLevel);
        dest.writeString(bankCode);
        dest.writeString(cardType);
        dest.writeString(bankLogoUrl);
        dest.writeString(channelType);
        dest.writeString(bankName);
        dest.writeString(needCaptcha);
        
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BankCard [")
          .append("bindid=").append(bindId)
          .append(", cardlastno=").append(cardLastNo)
          .append(", banktype=").append(bankType)
          .append(", cardphone=").append(cardPhone)
          .append(", risklevel=").append(riskLevel)
          .append(", bank_code=").append(bankCode)
          .append(", channel_type=").append(channelType)
          .append(", cardtype=").append(cardType)
          .append(", bank_logo_url=").append(bankLogoUrl)
          .append(", bank_name=").append(bankName)
          .append(", needcaptcha=").append(needCaptcha)
          .append("]");
        return sb.toString();
    }
    
    /**
     * Android finds the unparcelling creator through this exact static field name.
     */
    public static final Parcelable.Creator CREATOR = new BankCardCreator();
    
    public String bindId;
    public String cardLastNo;
    public String bankType;
    public String cardPhone;
    public int riskLevel;
    public String bankCode;
    public String cardType;
    public String bankLogoUrl;
    public String channelType;
    public String bankName;
    public String needCaptcha;
}
