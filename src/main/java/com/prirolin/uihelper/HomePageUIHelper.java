package com.prirolin.uihelper;

import android.content.Context;

import com.prirolin.dbhelper.PzDBHelper;

import java.util.List;

public class HomePageUIHelper {	
	PzDBHelper dbHelper;
	
	public HomePageUIHelper(Context context){
		dbHelper = new PzDBHelper(context);
	}
	
	/**
	 * Union of pocket store names and saved-coupon store names, counted once each. For example,
	 * stores [A, B] plus saved [B, C] gives 3. getStoreNameList must return a modifiable list
	 * because it is added to here.
	 */
	public int getStoreCount(){		
		List<String> storeList = dbHelper.getStoreNameList();
		List<String> savedCoupnList = dbHelper.getSavedCouponNameList();
		for(String savedCoupn : savedCoupnList){
			if(!storeList.contains(savedCoupn)){
				storeList.add(savedCoupn);
			}
		}
		return storeList.size();
	}	
	
	/**
	 * Return count of card type
	 *
	 * @param cardType card type (L, C, G)
	 */
	public int getCardCount(String cardType){
		int cardCount = dbHelper.getCardCount(cardType);
		// Only coupons include saved coupons; L and G count pocket cards alone, as
		// getPocketCardCount does for every type.
		if(cardType.equals("C")){
			int savedCouponCount = dbHelper.getSavedCouponCount();
			cardCount += savedCouponCount;
		}
		return cardCount;
	}
	/**
	 * Return count of card type added to pocket
	 *
	 * @param cardType card type (L, C, G)
	 */
	public int getPocketCardCount(String cardType){
		return dbHelper.getCardCount(cardType);
	}
	/**
	 * This method returns the pocket Balance value of Gift, loyalty and coupon
	 * Returns 0, if the value is zero
	 * @param type
	 * @return pocketBalance
	 */
	public String getCardValue(String type){
		double pocketBalance = dbHelper.getCardValue(type);
		// Zero is shown as "0", not "0.00". Other values get two decimals, so 12.5 becomes
		// "12.50", with the default locale's decimal separator.
		String convertedBalance = "0";
		if(pocketBalance != 0){
			convertedBalance = String.format("%.2f", pocketBalance);
		}
		return convertedBalance;
	}
	
	/**
	 * Return count of cards
	 */
	public int getAllCardCount(){
		return dbHelper.getAllCardCount();
	}
	
	/**
	 *  This method will return the min count of merchant card
	 */
	public int getMinCardMerchantCount(){
		return dbHelper.getMinCardMerchantCount();
	}
	
	/**
	 *  This method will return the max count of merchant card
	 */
	public int getMaxCardMerchantCount(){
		return dbHelper.getMaxCardMerchantCount();
	}
}
