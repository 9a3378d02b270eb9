package com.valvifen.qihoopay.json.model;

import java.util.Map;

import org.json.JSONException;

/**
 * The order as the payment server answers it to the cashier: the paying user and the order, the
 * pay modes offered (comma separated), the user's bound bank cards and Q-coins (the balance, and
 * Y where a pay password is set).
 */
public class OrderInfo {
    public UserModel userModel = new UserModel();
    public BankCardList bankCards;
    public String payModes;
    public QCOINModel qcoin = new QCOINModel();

    public OrderInfo(Map record) throws JSONException {
        userModel.orderNo = (String) record.get("orderno");
        userModel.amount = (String) record.get("amount");
        userModel.productName = (String) record.get("product");
        userModel.accountName = (String) record.get("accountname");
        userModel.logName = (String) record.get("logname");
        userModel.bindPhone = (String) record.get("bindphone");
        payModes = (String) record.get("paymodes");
        bankCards = new BankCardList((String) record.get("cards"));
        qcoin.balance = (String) record.get("qcoin");
        qcoin.hasPayPwd = (String) record.get("haspaypwd");
    }
}
