package com.valvifen.qihoopay.json.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The user's bound bank cards, from the JSON array the server sends as a string.
 */
public class BankCardList {
    public List list = new ArrayList();

    public BankCardList(String json) throws JSONException {
        JSONArray array = new JSONArray(json == null ? "[]" : json);
        for (int i = 0; i < array.length(); i++) {
            list.add(new BankCard(array.getJSONObject(i)));
        }
    }

    /** The cards of one kind: "1" credit, anything else debit. */
    public ArrayList byType(boolean credit) {
        ArrayList cards = new ArrayList();
        for (Object card : list) {
            if ("1".equals(((BankCard) card).cardType) == credit) {
                cards.add(card);
            }
        }
        return cards;
    }
}
