/*
 * Serves the discount-gift-card screens: it reads merchant and favorite rows through PzDBHelper or
 * writes the favorite table directly, parses the server's discountgiftcards JSON into DiscountCard
 * objects, and merges those cards with stored favorites. Parsing goes from parseDgcJson or
 * parseDgcFavJson into parseVendorListMap, which builds each card's map from vendor name to that
 * vendor's offers. Favorite names are matched by exact string in getFavoriteMerchantList and
 * updateFavoriteList, and case-insensitively in parseDgcFavJson. applyCardColor is static and
 * styles a vendor card view without touching the database.
 */
package com.prirolin.uihelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.prirolin.R;
import com.prirolin.database.PzDatabase;
import com.prirolin.dbhelper.PzDBHelper;
import com.prirolin.model.DiscountCard;
import com.prirolin.model.Merchant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DgcUIHelper {
	
	private PzDBHelper dbHelper;
	private CommonUIHelper commonHelper;
	private Context context;

	public DgcUIHelper(Context context) {
		dbHelper = new PzDBHelper(context);
		commonHelper = new CommonUIHelper(context);
		this.context = context;
		
	}

	/**
	 * Return the marketplace merchant list, each flagged as favorite when
	 * it appears in the favorite table
	 * 
	 * @return Merchant list 
	 * */
	public List<Merchant> getFavoriteMerchantList() {
		List<Merchant> list = new ArrayList<Merchant>();
		PzDBHelper dbHelper = new PzDBHelper(context);
		Cursor merchantCursor = dbHelper.getCursorData("select * from marketplacecard ORDER BY marketcard_name ASC");
		// On an empty merchant table the cursor is already after last, so the loop below never
		// runs and an empty list is returned.
		merchantCursor.moveToFirst();
		Cursor favCurosr = dbHelper.getCursorData("select * from favorite ORDER BY favorite_store ASC");
		while (!merchantCursor.isAfterLast()) {
			Merchant merchant = new Merchant();
			String merchantName = merchantCursor.getString(merchantCursor.getColumnIndex("marketcard_name"));
			merchant.setMerchantName(merchantName);
			// The favorite cursor is rewound for every merchant so each merchant is compared
			// against every favorite row; the first exact, case-sensitive match sets the flag and
			// ends the scan, and a merchant with no match keeps Merchant's default favorite value.
			favCurosr.moveToFirst();
			while (!favCurosr.isAfterLast())
			{
				if(merchantName.equals(favCurosr.getString(favCurosr.getColumnIndex("favorite_store"))))
				{
					merchant.setFavorite(true);
					break;
				}
				favCurosr.moveToNext();
			}
			list.add(merchant);
			merchantCursor.moveToNext();
		}
		merchantCursor.close();
		favCurosr.close();
		return list;
	}

	public List<String> getDiscountGiftCardList() {
		return dbHelper.getDgcNameList();
	}	
	public List<DiscountCard> getDgcFavoriteList(){
		return dbHelper.getDgcFavoriteList();
	}
	/**
	 * Delegates to PzDBHelper, while the String overload below writes the favorite table itself.
	 */
	public long addFavorite(DiscountCard card){
		return dbHelper.addFavorite(card);
	}
	public long removeFavorite(DiscountCard card){
    	return dbHelper.removeFavorite(card);
    }
	@SuppressWarnings("deprecation")
	public long addFavorite(String storeName)
	{
		SQLiteDatabase storeDB = new PzDatabase(context).getWritableDatabase(); 
		ContentValues values = new ContentValues();
		values.put("favorite_store", storeName);
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
		// value is passed back to the caller.
		long result = storeDB.insert("favorite", null, values);
		storeDB.close();
		System.out.println("#### addFavorite result = " + result);
		return result;		
	}
	@SuppressWarnings("deprecation")
	public long removeFavorite(String storeName)
	{
		SQLiteDatabase storeDB = new PzDatabase(context).getWritableDatabase();
		// Deletes every favorite row whose name equals storeName exactly and returns how many rows
		// were removed, 0 when none matched.
		long result = storeDB.delete("favorite", "favorite_store = ?", new String[] { storeName });
		storeDB.close();
		return result;
	}
	public List<String> parseCategoryResponse(String jsonString){
		return commonHelper.parseCategoryResponse(jsonString);
	}
	public List<DiscountCard> parseDgcJson(String jsonString) {
		List<DiscountCard> list = new ArrayList<DiscountCard>();
		// A null string yields an empty list; if parsing fails part way, the cards built before
		// the failure are still returned.
		if (jsonString != null) {			
			try {
				JSONObject json = new JSONObject(jsonString);
				JSONArray jsonArray = null;
				jsonArray = json.getJSONArray("discountgiftcards");
				for(int index = 0; index < jsonArray.length(); index++) {
					JSONObject object = (JSONObject) jsonArray.get(index);
					String merchantName = object.getString("merchant");
					DiscountCard card = new DiscountCard();
					card.setCardName(merchantName);
					card.setVendorMap(parseVendorListMap(object));
					list.add(card);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
			}
		}
		return list;
	}

	public List<DiscountCard> parseDgcFavJson(String jsonString) {
		List<DiscountCard> list = new ArrayList<DiscountCard>();
		List<String> fList = dbHelper.getFavoriteList();
		try {
			JSONObject json = new JSONObject(jsonString);
			JSONArray jsonArray = null;
			jsonArray = json.getJSONArray("discountgiftcards");
			for(int index = 0; index < jsonArray.length(); index++) {
				JSONObject object = (JSONObject) jsonArray.get(index);
				String merchantName = object.getString("merchant");
				// Removes the first stored favorite equal to this merchant, ignoring case, so what
				// is left in fList afterwards is the favorites absent from the response. For
				// example, response merchants A and B with favorites b and C leave only C, and the
				// result holds A, B and C, each with cardFav 1, with C lacking a vendor map.
				for (int i = 0; i < fList.size(); i++) {
					if (fList.get(i).equalsIgnoreCase(merchantName)) {
						fList.remove(i);
						break;
					}
				}
				DiscountCard card = new DiscountCard();
				card.setCardName(merchantName);
				// Every card from the response is marked favorite here, whether or not its name
				// matched a stored favorite.
				card.setCardFav(1);
				card.setVendorMap(parseVendorListMap(object));
				list.add(card);
			}
			// favorites not present in the response are still listed, without vendors
			for (String favoriteCardName : fList) {
				DiscountCard card = new DiscountCard();
				card.setCardName(favoriteCardName);
				card.setCardFav(1);
				list.add(card);
			}
			// Sorting runs only when the whole response parsed; a JSONException skips both the
			// leftover favorites and the sort, returning just the cards built so far.
			Collections.sort(list, DiscountCard.dgcNameComparator);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
		}
		return list;
	}
	/**
	 * This method parse the vendor information JSON object and fill the details 
	 * into a new map object and returns it.
	 * vendor name is the key and the discount card information is the value
	 * 
	 * @param discountObject Discount card JSON object
	 * @return Map info object of discount card type with vendor name(key) and 
	 * vendor info(array of discount card information)
	 */
	private Map<String, List<DiscountCard>> parseVendorListMap(JSONObject discountObject) {
		Map<String, List<DiscountCard>> vendorListMap = new HashMap<String, List<DiscountCard>>();
		try {
			JSONArray vendorArray = discountObject.getJSONArray("vendors");
			for (int index = 0; index < vendorArray.length(); index++) {
				JSONObject vendorObject = vendorArray.getJSONObject(index);
				String vendorName = vendorObject.getString("vendorname");
				// A vendor name seen again reuses its list, so repeated entries for one vendor
				// collect under a single key. The key is added before the other fields are read,
				// so an entry missing card_type, url or discount leaves that vendor's list empty,
				// and the catch below returns the map built up to that point.
				if (vendorListMap.get(vendorName) == null) {
					vendorListMap.put(vendorName, new ArrayList<DiscountCard>());
				}
				DiscountCard vendorCard = new DiscountCard();
				vendorCard.setVendorName(vendorName);
				vendorCard.setVendorCardType(vendorObject.getString("card_type"));
				vendorCard.setVendorUrl(vendorObject.getString("url"));
				vendorCard.setVendorDiscount(vendorObject.getString("discount"));
				vendorListMap.get(vendorName).add(vendorCard);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vendorListMap;
	}
	/**
	 * This method returns the session validation result
	 * @param response
	 */
	public String validateSession(String response){
		return commonHelper.validateSession(response);
	}
	public String getMyPocketList(){
		List<String> pzList = dbHelper.getStoreNameList();
		// Joins the pocket store names with commas and no trailing separator, e.g. A, B and C give
		// "A,B,C"; an empty list gives an empty string.
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<pzList.size(); i++){
			sb.append(pzList.get(i));				
			if(i<pzList.size()-1)
				sb.append(",");
		}
		return sb.toString();
	}
	public String getFavoritesName(){
		List<DiscountCard> favoriteCardList = dbHelper.getDgcFavoriteList();
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<favoriteCardList.size(); i++){
			// Same comma join as getMyPocketList, applied to the stored favorite card names.
			sb.append(favoriteCardList.get(i).getCardName());				
			if(i<favoriteCardList.size()-1)
				sb.append(",");
		}
		return sb.toString();
	}
	/**
	 * This method will be used to update the fav status of all the given cards
	 * against the stored favorite list
	 * @param apiDiscountCardList
	 */
	public List<DiscountCard> updateFavoriteList(List<DiscountCard> apiDiscountCardList){
		List<DiscountCard> favDgcList = getDgcFavoriteList();		
		for(int i=0; i<apiDiscountCardList.size(); i++){			
			for(int j=0; j<favDgcList.size(); j++){				
				// Compares by exact card name; a match sets cardFav 1 and stops, and each
				// non-matching favorite sets 0 before the next, so a card ends at 0 only after
				// every favorite was checked. With an empty favorite list the inner loop never
				// runs and cards keep their existing flag. The passed list is changed in place and
				// returned.
				if(apiDiscountCardList.get(i).getCardName().equals(favDgcList.get(j).getCardName())){
					apiDiscountCardList.get(i).setCardFav(1);
					break;
				}else{
					apiDiscountCardList.get(i).setCardFav(0);
				}
			}	
		}
		return apiDiscountCardList;
	}
	public int getFavDgcCount(){
		return dbHelper.getFavCouponCount();
	}
	public List<String> parseDgcStoreJson(String jsonString){
		// Uses a newly built CommonUIHelper rather than the field; parsing is done by its
		// parseStoreList.
		CommonUIHelper commonUIHelper = new CommonUIHelper(context);
		return commonUIHelper.parseStoreList(jsonString);
	}
	
	public static void applyCardColor(final Context context, final View customView, final String vendorUrl) {
		// Matches vendorUrl by exact string against three known hosts, setting a per-vendor color
		// and display name; any other value gets the default header color and shows the url
		// itself. customView must be a CardView holding a TextView with id text_vendor_name, or
		// the casts throw.
		if (vendorUrl.equals("raise.com")) {
			((CardView) customView).setCardBackgroundColor(context.getResources().getColor(R.color.raise_color));
			((TextView) customView.findViewById(R.id.text_vendor_name)).setText("Raise");
		} else if (vendorUrl.equals("cardpool.com")) {
			((CardView) customView).setCardBackgroundColor(context.getResources().getColor(R.color.cardpool_color));
			((TextView) customView.findViewById(R.id.text_vendor_name)).setText("Cardpool");
		} else if (vendorUrl.equals("saveya.com")) {
			((CardView) customView).setCardBackgroundColor(context.getResources().getColor(R.color.saveya_color));
			((TextView) customView.findViewById(R.id.text_vendor_name)).setText("Saveya");
		} else {
			((CardView) customView).setCardBackgroundColor(context.getResources().getColor(R.color.panel_header_bg_2));
			((TextView) customView.findViewById(R.id.text_vendor_name)).setText(vendorUrl);
		}
	}

}
