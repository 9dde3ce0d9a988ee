/*
 * Supports the per-store card view: it fetches a store's cards and card details from PzDBHelper,
 * turns saved coupons into Card rows, and styles widgets by card type. Type names and amount
 * formatting go through CommonUIHelper, while filter buttons, toolbar color and the expiry label
 * are set here from fixed codes or names.
 */
package com.prirolin.uihelper;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prirolin.R;
import com.prirolin.dbhelper.PzDBHelper;
import com.prirolin.model.Card;
import com.prirolin.model.Coupon;
import com.prirolin.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreViewUIHelper {
	
	PzDBHelper dbHelper;
	CommonUIHelper commonHelper;
	private Context context;
	
	public StoreViewUIHelper(Context context){
		dbHelper = new PzDBHelper(context);
		commonHelper = new CommonUIHelper(context);
		this.context = context;
	}
	
	public List<Card> getCardListByStore(String storeName){
		return dbHelper.getCardListByStore(storeName);
	}
	
	public String getCardTypeString(String cardType){
		return commonHelper.getCardTypeString(cardType);
	}
	
	public String getCardTypeCaption(int type){
		return commonHelper.getCardTypeCaption(type);
	}
	
	public String getCardTypeChar(String cardType){
		return commonHelper.getCardTypeChar(cardType);
	}
	
	public String getAmountValidate(double amount){
		// Zero is returned as "0" and any other amount with two decimals in the default locale,
		// e.g. 1234.5 gives "1234.50" and 7.126 gives "7.13".
		String convertedAmount = "0";
		if(amount != 0){
			convertedAmount = String.format("%.2f", amount);
		}
		return convertedAmount;
	}
	
	public String getAmountTypeValue(double amount, String cardType){
		return commonHelper.getAmountTypeValue(amount, cardType);
	}
	
	public void initializeFilterBtn(RadioGroup filterRadioGrp, String filterValue){
		// Codes L, C, G and A select the matching radio button; any other value leaves the group's
		// current selection untouched.
		if(filterValue.equals("L")){
			filterRadioGrp.check(R.id.loyalty_filter);
		}else if(filterValue.equals("C")){
			filterRadioGrp.check(R.id.coupon_filter);
		}else if(filterValue.equals("G")){
			filterRadioGrp.check(R.id.gift_filter);
		}else if(filterValue.equals("A")){
			filterRadioGrp.check(R.id.all_filter);
		}
	}
	public List<Card> getSavedCouponList(String storeName){
		// Each saved coupon's favorite flag is refreshed through CouponUIHelper before its fields
		// are copied into a Card, and every such Card gets card type SC and view type 2.
		CouponUIHelper couponUIHelper = new CouponUIHelper(context);
		List<Coupon> couponList = couponUIHelper.getSavedCouponList(storeName);
		List<Coupon> updateCouponList = couponUIHelper.updateFavoriteList(couponList);
		List<Card> finalCardList = new ArrayList<Card>();
		for(int i=0; i< updateCouponList.size(); i++){
			Card card = new Card();
			card.setCouponId(updateCouponList.get(i).getCouponId());
			card.setCouponCode(updateCouponList.get(i).getCouponCode());
			card.setCouponName(updateCouponList.get(i).getCouponName());
			card.setCouponType(updateCouponList.get(i).getCouponType());
			card.setCouponTitle(updateCouponList.get(i).getCouponTitle());
			card.setCouponDescription(updateCouponList.get(i).getCouponDescription());
			card.setCouponRestrictions(updateCouponList.get(i).getCouponRestrictions());
			card.setCouponStartDate(updateCouponList.get(i).getCouponStartDate());
			card.setCouponExpiry(updateCouponList.get(i).getCouponExpiry());
			card.setCouponVendor(updateCouponList.get(i).getCouponVendor());
			card.setCouponImage(updateCouponList.get(i).getCouponImage());
			card.setCouponUrl(updateCouponList.get(i).getCouponUrl());
			card.setSaved(updateCouponList.get(i).isSaved());
			card.setFavAdded(updateCouponList.get(i).isFavAdded());
			card.setCardType("SC");
			card.setCardviewType(2);
			finalCardList.add(card);
		}
		return finalCardList;
	}
	public Card getCardDetails(int cardId){
		return dbHelper.getCardDetailById(cardId);
	}
	public String validateSession(String response){
		return commonHelper.validateSession(response);
	}
	/**
	 * This method will update the toolbar of activity according to card type 
	 * @param toolbar
	 * @param filterName All, Loyalty, Coupon or Gift
	 */
	public void updateToolbarColor(Toolbar toolbar, String filterName){
		// Names are matched exactly and case-sensitively; an unrecognised name leaves the toolbar
		// color unchanged.
		if(filterName.equals("All")){
			toolbar.setBackgroundColor(context.getResources().getColor(R.color.action_bar_color));
		}else if(filterName.equals("Loyalty")){
			toolbar.setBackgroundColor(context.getResources().getColor(R.color.green));
		}else if(filterName.equals("Coupon")){
			toolbar.setBackgroundColor(context.getResources().getColor(R.color.purple));
		}else if(filterName.equals("Gift")){
			toolbar.setBackgroundColor(context.getResources().getColor(R.color.pink));
		}
	}
	/**
	 * This method will find the label expiry status and assign the appropriate color and text
	 * @param expiryText
	 * @param card
	 */
	public void validateExpiryDate(TextView expiryText, Card card){
		
		String expiryDate = card.getExpiryDate();
		String cardType = card.getCardType();
		// A null, empty or whitespace-only date hides the label entirely.
		if(expiryDate != null && expiryDate.trim().length()>0){
			expiryText.setVisibility(View.VISIBLE);
			// A checkExpiryDate result of DATE_EXPIRED is shown as expired. cardType is only read when the
			// date is expired, thanks to short-circuit evaluation.
			if(DateUtils.getInstance().checkExpiryDate(expiryDate) == DateUtils.DATE_EXPIRED && cardType.equals("C")){
				expiryText.setText("Expired On: "+expiryDate);
				expiryText.setTextColor(0xffff0000);
			}else if(DateUtils.getInstance().checkExpiryDate(expiryDate) == DateUtils.DATE_EXPIRED){
				expiryText.setText("Expired On: "+expiryDate);
			}else{
				// Any result other than DATE_EXPIRED shows the upcoming expiry wording.
				expiryText.setText("Expires On: "+expiryDate);
			}
		}else{
			expiryText.setVisibility(View.GONE);
		}
	}
	
}
