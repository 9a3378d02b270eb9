/*
 * Holds the bank details returned when a card number is checked, including the page type that
 * BankcardPayPage uses to choose its pay form, and carries them through a Parcel between screens.
 * The JSON constructor walks every key and copies only seven known ones into fields through the
 * setters. Other keys are ignored, and absent ones leave their field null. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.valvifen.qihoopay.json.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.common.log.Logger;

public class VerifyBankcardNoModel implements Parcelable {
    private String bankType;
    private String bankCode;
    private String channelType;
    private String pageType;
    private String cardType;
    
    private String bankLogoUrl;
    private String bankName;
    
    /**
     * Keys are matched exactly and case-sensitively. A JSON null value arrives as the text "null"
     * rather than a Java null, so a getter later returns "null"; for page_type, that makes
     * BankcardPayPage pick the debit form.
     */
    public VerifyBankcardNoModel(JSONObject json) {
        try {
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Each value is taken as its text (a number as its digits), so a key of any type,
                // read here or not, throws nothing.
                String value = String.valueOf(json.get(key));
                if ("channel_type".equals(key)) {
                    setChannelType(value);
                } else if ("page_type".equals(key)) {
                    setPageType(value);
                } else if ("cardtype".equals(key)) {
                    setCardType(value);
                } else if ("banktype".equals(key)) {
                    setBankType(value);
                } else if ("bank_code".equals(key)) {
                    setBankCode(value);
                } else if ("bank_logo_url".equals(key)) {
                    setBankLogoUrl(value);
                } else if ("bank_name".equals(key)) {
                    setBankName(value);
                }
            }
        } catch (JSONException e) {
            // On a JSON error, the fields set before it keep their values and the rest stay null.
            // The object is still built, so callers get no exception.
            Logger.error("VerifyBankcardNum", "JsonException", e);
        }
    }

    
    /**
     * Reads in the order writeToParcel writes: bankType, bankCode, channelType, pageType,
     * cardType, bankLogoUrl, bankName. A mismatch shifts every later value into the wrong field.
     */
    public VerifyBankcardNoModel(Parcel in) {
        
        bankType = in.readString();
        bankCode = in.readString();
        channelType = in.readString();
        pageType = in.readString();
        cardType = in.readString();
        bankLogoUrl = in.readString();
        bankName = in.readString();
    }
    
    public String getBankType() {
        return bankType;
    }
    
    public void setBankType(String bankType) {
        this.bankType = bankType;
    }
    
    public String getBankCode() {
        return bankCode;
    }
    
    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }
    
    public String getChannelType() {
        return channelType;
    }
    
    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }
    
    public String getPageType() {
        return pageType;
    }
    
    public void setPageType(String pageType) {
        this.pageType = pageType;
    }
    
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public String getCardType() {
        return cardType;
    }
    
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }


    
    public String getBankLogoUrl() {
        return bankLogoUrl;
    }


    
    public void setBankLogoUrl(String bankLogoUrl) {
        this.bankLogoUrl = bankLogoUrl;
    }


    
    public String getBankName() {
        return bankName;
    }


    
    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * Android finds this creator through the static field name when an intent extra of this type
     * is unparcelled, as BankcardPayPage does.
     */
    public static final Parcelable.Creator CREATOR = new VerifyBankcardNoModelCreator();
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VerifyBankcardNoModel [")
               .append("banktype=").append(bankType)
               .append(", bank_code=").append(bankCode)
               .append(", channel_type=").append(channelType)
               .append(", page_type=").append(pageType)
               .append(", cardtype=").append(cardType)
               .append(", bank_logo_url=").append(bankLogoUrl)
               .append(", bank_name=").append(bankName)
               .append("]");
        return builder.toString();
    }


    /**
     * Null fields are written as null strings, so a field the JSON never held comes back null
     * after unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankType);
        dest.writeString(bankCode);
        dest.writeString(channelType);
        dest.writeString(pageType);
        dest.writeString(cardType);
        dest.writeString(bankLogoUrl);
        dest.writeString(bankName);
        
    }
    
}
