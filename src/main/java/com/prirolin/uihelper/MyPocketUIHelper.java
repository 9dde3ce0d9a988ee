/*
 * Builds the store summaries for the pocket screen from PzDBHelper counts. getStoreList gathers
 * store names from pocket cards and from saved coupons, merges and sorts them, then
 * getStoreDetails fills one Store per name with loyalty, coupon and gift counts and the gift
 * value.
 */
package com.prirolin.uihelper;

import android.content.Context;

import com.prirolin.dbhelper.PzDBHelper;
import com.prirolin.model.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyPocketUIHelper {
	
	PzDBHelper dbHelper;
	
	public MyPocketUIHelper(Context context) {
		dbHelper = new PzDBHelper(context);
	}
	
	public List<String> getStoreNameList(){
		return dbHelper.getStoreNameList();
	}
	
	public List<String> getAllStoreNameList(){
		List<String> storeList = getStoreNameList();
		List<String> savedCoupnList = dbHelper.getSavedCouponNameList();
		for(String savedCoupn : savedCoupnList){
			// contains is case-sensitive, so names differing only in case both stay; the list
			// returned by getStoreNameList is the one extended and then sorted.
			if(!storeList.contains(savedCoupn)){
				storeList.add(savedCoupn);
			}
		}
		Collections.sort(storeList);
		return storeList;
	}	
	public int getUniqueTransactionNameCount(){
		return dbHelper.getUniqueTransactionNameCount();
	}
	public List<Store> getStoreList() {
		
		List<Store> list = new ArrayList<Store>();
		List<String> storeNameList = getAllStoreNameList();
		if (storeNameList.size() > 0) {
			list = getStoreCardCountList(storeNameList);
		}
		return list;
	}
	
	private List<Store> getStoreCardCountList(List<String> storeList) {

		List<Store> list = new ArrayList<Store>();
		for (int i = 0; i < storeList.size(); i++) {			
			Store store = getStoreDetails(storeList.get(i));
			list.add(store);
		}		
		return list;
	}
	
	public Store getStoreDetails(String storeName){		
		Store store = new Store();
		store.setStoreName(storeName);
		store.setLoyalty(dbHelper.getCardCount("L", storeName));
		// The coupon figure adds the store's saved coupons to its pocket coupon cards, e.g. 2
		// cards and 3 saved coupons give 5.
		store.setCoupon(dbHelper.getCardCount("C", storeName) + dbHelper.getSavedCouponCount(storeName));
		store.setGiftCount(dbHelper.getCardCount("G", storeName));
		store.setGift(dbHelper.getCardValue("G", storeName));
		return store;
	}
	
	public List<Store> getStoreCardDetails(List<String> storeNameList){
		return getStoreCardCountList(storeNameList);
	}
	
	public int getPhotoCardsCount(){
		return dbHelper.getPhotoCardsCount();
	}
}
