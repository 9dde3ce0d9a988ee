package com.prirolin.uihelper;

import android.content.Context;

import com.prirolin.dbhelper.PzDBHelper;
import com.prirolin.model.Card;
import com.prirolin.model.Transaction;

import java.util.Date;
import java.util.List;

public class TransactionUIHelper {
	PzDBHelper dbHelper;
	CommonUIHelper commonUIHelper;
	public TransactionUIHelper(Context context){
		dbHelper = new PzDBHelper(context);
		commonUIHelper = new CommonUIHelper(context);
	}
	
	public List<Transaction> getTransactionByCardId(int cardId){
		return dbHelper.getTransactionByCardId(cardId);
	}
	
	public long deleteCardTranscation(int transId){
		return dbHelper.deleteTransactionInfo(transId);
	}
	
	public Card getCardInfo(int cardId){
		return dbHelper.getCardDetailById(cardId);
	}
	
	public long updateCardAmount(int cardId, double amount){
		// Negative balances are stored as 0, so -5.0 becomes 0.
		if(amount < 0){
			return dbHelper.updateCardToTransAmount(cardId, 0);
		}
		return dbHelper.updateCardToTransAmount(cardId, amount);
	}
	public long updateTranscationInfo(int transId, Transaction transInfo){
		return dbHelper.updateTranscationInfo(transId, transInfo);
	}
	
	/**
	 * This method will take two date information as input and compare then and 
	 * returns the status value.
	 * 0 - if both dates are equal
	 * 1 - the first date is greater than the second date
	 * 2 - The second date is greater than first date
	 * -1 - Invalid dates were passed to calculation
	 * @param currentDate
	 * @param selectedDate
	 */
	public int compareTwoDates(Date currentDate, Date selectedDate){
		// Either date null gives -1. Note the order: 1 means selectedDate is earlier than
		// currentDate.
		if(currentDate!=null && selectedDate!=null){
			// Date.equals compares milliseconds, so two times on the same day are not 0.
			if (selectedDate.equals(currentDate)) {				
				return 0;
			}else if (selectedDate.before(currentDate)) {
				return 1;
			}else if (selectedDate.after(currentDate)) {
				return 2;
			}
		}
		return -1;		
	}
}
