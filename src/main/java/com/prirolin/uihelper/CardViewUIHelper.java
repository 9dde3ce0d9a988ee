/*
 * Serves card and transaction screens by forwarding reads, writes and deletes to PzDBHelper,
 * delegating caption and amount text to a fresh CommonUIHelper, and loading card pictures through
 * ImageLoader. updateCardAmt keeps its last computed balance in cardAmount, which
 * getComputedCardAmount then exposes.
 */
package com.prirolin.uihelper;

import android.content.Context;
import android.widget.ImageView;

import com.prirolin.dbhelper.PzDBHelper;
import com.prirolin.model.Card;
import com.prirolin.model.Transaction;
import com.prirolin.utils.ImageLoader;

import java.util.List;

public class CardViewUIHelper {
    PzDBHelper dbHelper;
    double cardAmount;
    private Context context;

    public CardViewUIHelper(Context context) {
        dbHelper = new PzDBHelper(context);
        this.context = context;
    }

    public List<Card> getCardListByType(String type, String nameFilter) {
        return dbHelper.getCardListByType(type, nameFilter);
    }

    public Card getCardDetailById(int cardId) {
        return dbHelper.getCardDetailById(cardId);
    }

    public List<Card> getCardListByStore(String storeName) {
        return dbHelper.getCardListByStore(storeName);
    }

    public void updateCardPictures(Context activityContext, ImageView target, String url) {
        new ImageLoader().loadImage(activityContext, target, url);
    }

    public long saveTransInDB(Transaction trans){
        return dbHelper.saveTransInfo(trans);
    }

    /**
     * Subtracts the spent amount from the stored card balance: 20.00 minus 7.50 stores and keeps
     * 12.50, while 20.00 minus 25.00 stores 0.0 but leaves cardAmount at -5.00.
     */
    public long updateCardAmt(int cardId, double amount) {
        cardAmount = getCardDetailById(cardId).getAmount() - amount;
        // the stored amount never goes below zero; the computed amount keeps the raw difference
        if (cardAmount < 0) return dbHelper.updateCardToTransAmount(cardId, 0.0);
        return dbHelper.updateCardToTransAmount(cardId, cardAmount);
    }

    public long deleteCard(int cardId) {
        return dbHelper.deleteCardInfo(cardId);
    }

    public long deleteTransaction(int transId){
        return dbHelper.deleteTransaction(transId);
    }

    public String getCardTypeString(String key){
        CommonUIHelper helper = new CommonUIHelper(context);
        return helper.getCardTypeString(key);
    }

    public String getAmountTypeValue(double amount, String type) {
        CommonUIHelper helper = new CommonUIHelper(context);
        return helper.getAmountTypeValue(amount, type);
    }

    /**
     * Reflects only the latest updateCardAmt on this instance and is 0.0 before any call; the
     * double is boxed on return.
     */
    public Double getComputedCardAmount() {
        return cardAmount;
    }
}
