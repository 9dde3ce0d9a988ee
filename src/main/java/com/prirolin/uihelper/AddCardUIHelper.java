/*
 * Thin layer between card screens and PzDBHelper: each data method forwards to the database helper
 * opened with the constructor's context and returns its result unchanged, plus one input check on
 * the card number field.
 */
package com.prirolin.uihelper;

import android.content.Context;
import android.widget.EditText;

import com.prirolin.dbhelper.PzDBHelper;
import com.prirolin.model.Card;
import com.prirolin.model.Popularcard;

import java.util.List;

public class AddCardUIHelper {
    PzDBHelper dbHelper;

    public AddCardUIHelper (Context context) {
        dbHelper = new PzDBHelper(context);
    }


    public long saveCardInDB(Card card){
        return dbHelper.saveCardInfo(card);
    }

    public long updateCardInDB(int cardId, Card card){
        return dbHelper.updateCardInfo(cardId, card);
    }

    public long savePopularCardInDB(Popularcard card){
        return dbHelper.savePopularCardInfo(card);
    }

    public boolean isCardNumberNotEmpty(EditText cardEditText){
        // Trimming first means a field holding only spaces counts as empty: "   " gives false
        // while " 1234 " gives true.
        String number = cardEditText.getText().toString().trim();
        if (number == null || number.length() == 0)
            return false;
        return true;
    }

    public Card getCardDetailById(int id){
        return dbHelper.getCardDetailById(id);
    }

    public List<String> getStoreNameList() {
        return dbHelper.getStoreList();
    }
}
