/*
 * Reads and writes the app's local SQLite data: stored cards, their transactions, popular card
 * names, marketplace discount cards, favorites and saved coupons, each kept in its own table.
 * Every public method gets a readable or writable database from the one PzDatabase helper and runs
 * a single query, insert, update or delete. It then maps the rows to model objects, string lists
 * or counts. Writes return SQLite's row id or affected-row count, except that saveCardInfo and
 * savePopularCardInfo return -2 when their duplicate check finds a match. Card rows are turned
 * into objects only through getCardDetail, so the columns it reads must stay in step with those
 * written by saveCardInfo and updateCardInfo.
 */
package com.prirolin.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.prirolin.database.PzDatabase;
import com.prirolin.model.Card;
import com.prirolin.model.Coupon;
import com.prirolin.model.DiscountCard;
import com.prirolin.model.Popularcard;
import com.prirolin.model.Transaction;

import java.util.ArrayList;
import java.util.List;

public class PzDBHelper {
	/**
	 * Log tag; only getSavedCouponCount(String) uses it, when its query throws.
	 */
	private static final String TAG = PzDBHelper.class.getSimpleName();
	/**
	 * The single database helper; no method keeps a database handle, each one asks this helper
	 * again.
	 */
	PzDatabase pzDatabase;

	public PzDBHelper(Context context) {
		// Only builds the helper from the given context; no query runs here.
		pzDatabase = new PzDatabase(context);
	}

	// Returns true when no card with this name and number is stored yet.
	private boolean isCardAvailable(String cardnumber, String cardname) {
		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		// Both values are bound as arguments; String.valueOf turns a null into the text "null", so
		// a null name only matches a stored "null".
		Cursor cursor = db.rawQuery("select card_number from cards WHERE card_name = ? and card_number = ?",
				new String[] { String.valueOf(cardname), String.valueOf(cardnumber) });
		if (cursor != null) {
			cursor.moveToFirst();
			// The row count alone decides: zero rows means the name/number pair is free.
			if (cursor.getCount() <= 0) {
				cursor.close();
				return true;
			}
		}

		cursor.close();
		return false;
	}

	public long saveCardInfo(Card card) {

		SQLiteDatabase db = pzDatabase.getWritableDatabase();

		// Duplicate check runs before any values are built; saving name "Shop" with number "123"
		// twice makes the second call return -2.
		if (!isCardAvailable(card.getCardNumber(), card.getCardName())) {
			return -2;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("card_type", String.valueOf(card.getCardType()));
		contentValues.put("card_name", card.getCardName());
		contentValues.put("card_number", card.getCardNumber());
		// original_amount and amount start equal; later writers change only amount, so
		// original_amount keeps the starting balance.
		contentValues.put("original_amount", String.valueOf(card.getAmount()));
		contentValues.put("amount", String.valueOf(card.getAmount()));
		contentValues.put("amount_type", card.getAmountType());
		contentValues.put("notes", card.getNotes());
		contentValues.put("pin_no", card.getPin());
		contentValues.put("scanned_barcode_type", card.getScanedBcFormat());
		contentValues.put("valid_from", card.getValidFrom());
		contentValues.put("expiry_date", card.getExpiryDate());
		contentValues.put("card_front_pic_uri",
				card.getCardFrontPictureURI());
		contentValues.put("card_back_pic_uri", card.getCardBackPictureURI());
		contentValues.put("front_card_image", card.getFrontCardImage());
		contentValues.put("back_card_image", card.getBackCardImage());

		// Returns the new row id, or -1 on error; with CONFLICT_REPLACE a row clashing on a table
		// constraint is replaced instead of failing.
		long insert = db.insertWithOnConflict("cards", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

		return insert;
	}

	private boolean isPopularCardExist(String popularCardName) {
		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		// The name is quoted and escaped, then spliced into the SQL, so O'Neil becomes 'O''Neil'
		// in the query text.
		String escapedName = DatabaseUtils.sqlEscapeString(popularCardName);
		Log.d("DBG", "isPopularCardAvailable " + escapedName);
		Cursor cursor = db.rawQuery("select popularcard_name from popularcards WHERE popularcard_name = " + escapedName, null);
		// Any row at all means the name exists, which is the opposite sense of isCardAvailable.
		if (cursor.moveToFirst()) {
			cursor.close();
			return true;
		}

		cursor.close();
		return false;
	}

	public long savePopularCardInfo(Popularcard popularCard) {

		SQLiteDatabase db = pzDatabase.getWritableDatabase();
		// -2 signals the name is already stored; nothing is written then.
		if (isPopularCardExist(popularCard.getPcardName())) {
			return -2;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("popularcard_name", popularCard.getPcardName());

		long insert = db.insertWithOnConflict("popularcards", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

		return insert;
	}

	public List<String> getStoreList() {
		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		List<String> popularCardList = new ArrayList<String>();
		// DISTINCT gives each name once, sorted ascending by SQLite's default binary collation, so
		// uppercase names sort before lowercase ones.
		Cursor cursor = db.rawQuery("select DISTINCT popularcard_name from popularcards ORDER BY popularcard_name ASC", null);
		while (cursor.moveToNext()) {
			popularCardList.add(cursor.getString(cursor.getColumnIndex("popularcard_name")));
		}
		cursor.close();
		return popularCardList;
	}

	public List<String> getDgcNameList() {

		SQLiteDatabase db = pzDatabase.getReadableDatabase();

		List<String> dgcList = new ArrayList<String>();

		// Each marketplace card name once, in ascending order.
		Cursor cursor = db
				.rawQuery(
						"select DISTINCT marketcard_name from marketplacecard ORDER BY marketcard_name ASC",
						null);
		while (cursor.moveToNext())
			dgcList.add(cursor.getString(cursor.getColumnIndex("marketcard_name")));
		cursor.close();
		return dgcList;
	}

	public int getAllCardCount() {
		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		// Rows without a card_name are not counted; an empty table gives 0.
		Cursor cursor = db.rawQuery("select * from cards where card_name IS NOT NULL", null);

		int count = cursor.getCount();
		cursor.close();

		return count;
	}
	
	public int getMinCardMerchantCount() {
		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		// Groups cards by name, sorts the groups by size and keeps the smallest; for names A, A, B
		// the groups are A=2 and B=1, so the result is 1. With no named cards there is no row and
		// 0 is returned.
		Cursor cursor = db.rawQuery("SELECT card_name, count(card_name) as count FROM cards where card_name IS NOT NULL group by card_name order by count asc limit 1;", null);

		int count = 0;
		if(cursor.moveToFirst()) {
			count = cursor.getInt(cursor.getColumnIndex("count"));	
		}
		cursor.close();
		return count;
	}
	
	public int getMaxCardMerchantCount() {
		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		// Same grouping as getMinCardMerchantCount but sorted descending; for A, A, B the result
		// is 2.
		Cursor cursor = db.rawQuery("SELECT card_name, count(card_name) as count FROM cards where card_name IS NOT NULL group by card_name order by count desc limit 1;", null);

		int count = 0;
		if(cursor.moveToFirst()) {
			count = cursor.getInt(cursor.getColumnIndex("count"));	
		}
		cursor.close();
		return count;
	}	
	
	public int getPhotoCardsCount() {
		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		// Counts names, not cards: a name counts once if any of its cards has a front or back
		// picture URI, so three photo cards for one store count as 1.
		Cursor cursor = db.rawQuery("SELECT card_name from cards WHERE (card_front_pic_uri IS NOT NULL OR card_back_pic_uri IS NOT NULL) AND card_name IS NOT NULL group by card_name", null);

		int count = cursor.getCount();
		return count;
	}
	
	public int getCardCount(String card_type) {

		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		// Counts named cards of one type.
		Cursor cursor = db.rawQuery(
				"select * from cards where card_type = ? and card_name IS NOT NULL",
				new String[] { card_type });
		int count = cursor.getCount();
		return count;
	}

	public double getCardValue(String card_type) {

		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		double value = 0;
		try {
			// An aggregate query yields exactly one row even when no card matches; SUM is then
			// NULL.
			Cursor cursor = db
					.rawQuery(
							"select SUM(amount) from cards where card_type = ? and card_name IS NOT NULL",
							new String[] { card_type });
			if (cursor.moveToFirst()) {
				value = cursor.getDouble(0);
			}
		} catch (CursorIndexOutOfBoundsException e) {
		}
		return value;
	}

	public List<String> getStoreNameList() {

		SQLiteDatabase db = pzDatabase.getReadableDatabase();

		List<String> cardNameList = new ArrayList<String>();
		try {
			// GROUP BY gives each named store once, ordered ascending.
			Cursor cursor = db
					.rawQuery(
							"select card_name from cards where card_name IS NOT NULL group by card_name ORDER BY card_name ASC",
							null);
			if (cursor.moveToFirst()) {
				// The loop is bounded by the row count and advances after each read, so it visits
				// every row exactly once.
				for (int i = 0; i < cursor.getCount(); i++) {
					String cardName = cursor.getString(0);
					if (cardName != null) {
						cardNameList.add(cardName);
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (CursorIndexOutOfBoundsException e) {
		}
		return cardNameList;
	}

	public int getCardCount(String card_type, String card_name) {

		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		// Both name and type must match; String.valueOf turns null arguments into the text "null".
		Cursor cursor = db
				.rawQuery(
						"select * from cards where card_name = ? and card_type = ?",
						new String[] { String.valueOf(card_name), String.valueOf(card_type) });
		int count = cursor.getCount();
		return count;
	}

	public double getCardValue(String card_type, String card_name) {

		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		double value = 0;
		try {
			// Total amount for one store and one type, read from the single aggregate row.
			Cursor cursor = db.rawQuery("select SUM(amount) from cards where "
					+ "card_name = ? and card_type = ?",
					new String[] { String.valueOf(card_name), String.valueOf(card_type) });
			if (cursor.moveToFirst()) {
				value = cursor.getDouble(0);
			}

		} catch (CursorIndexOutOfBoundsException e) {
		}
		return value;
	}

	public List<Card> getCardListByStore(String card_name) {

		SQLiteDatabase db = pzDatabase.getReadableDatabase();

		List<Card> cardList = new ArrayList<Card>();
		try {
			// Type 'L' sorts first, 'C' second, anything else last; cards of types C, X, L come
			// back as L, C, X. The order within one rank is not fixed.
			Cursor cursor = db
					.rawQuery(
							"select * from cards where card_name = ? order by (case when card_type = 'L' then 1 when card_type = 'C' then 2 else 3 end)",
							new String[] { card_name });
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cardList.add(getCardDetail(cursor));
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (CursorIndexOutOfBoundsException e) {
		}
		// The database is closed only after the cursor is closed and every row has been copied
		// into Card objects.
		db.close();
		return cardList;
	}

	/**
	 * Builds a Card from the row the cursor currently points at; callers position it first.
	 * Columns are found by name, so the column order of select * does not matter. original_amount
	 * is not read.
	 */
	private Card getCardDetail(Cursor cursor) {

		Card card = new Card();
		card.setCardId(cursor.getInt(cursor.getColumnIndex("card_id")));
		card.setCardType(cursor.getString(cursor.getColumnIndex("card_type")));
		card.setCardName(cursor.getString(cursor.getColumnIndex("card_name")));
		card.setCardNumber(cursor.getString(cursor
				.getColumnIndex("card_number")));
		card.setAmount(cursor.getDouble(cursor.getColumnIndex("amount")));
		card.setAmountType(cursor.getString(cursor
				.getColumnIndex("amount_type")));
		card.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
		card.setValidFrom(cursor.getString(cursor.getColumnIndex("valid_from")));
		card.setExpiryDate(cursor.getString(cursor
				.getColumnIndex("expiry_date")));
		card.setPin(cursor.getString(cursor.getColumnIndex("pin_no")));
		card.setScanedBcFormat(cursor.getString(cursor
				.getColumnIndex("scanned_barcode_type")));
		card.setCardFrontPictureURI(cursor.getString(cursor
				.getColumnIndex("card_front_pic_uri")));
		card.setCardBackPictureURI(cursor.getString(cursor
				.getColumnIndex("card_back_pic_uri")));

		card.setFrontCardImage(cursor.getBlob(cursor
				.getColumnIndex("front_card_image")));

		card.setBackCardImage(cursor.getBlob(cursor
				.getColumnIndex("back_card_image")));

		return card;
	}

	/**
	 * card_name comes first in the signature but is bound second, matching the order card_type = ?
	 * and card_name = ? in the SQL.
	 */
	public List<Card> getCardListByType(String card_name, String card_type) {

		SQLiteDatabase db = pzDatabase.getReadableDatabase();

		List<Card> cardList = new ArrayList<Card>();
		try {
			Cursor cursor = db
					.rawQuery(
							"select * from cards where card_type = ? and card_name = ?",
							new String[] { card_type, card_name });
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cardList.add(getCardDetail(cursor));
					cursor.moveToNext();
				}
			}
		} catch (CursorIndexOutOfBoundsException e) {
		}
		return cardList;

	}

	/**
	 * Returns a blank Card, not null, when no row has this id.
	 */
	public Card getCardDetailById(final int cardId) {
		SQLiteDatabase db = pzDatabase.getReadableDatabase();

		Card card = new Card();
		try {
			Cursor cursor = db.rawQuery(
					"select * from cards where card_id = " + cardId, null);
			if (cursor.moveToFirst()) {
				card = getCardDetail(cursor);
			}
		} catch (CursorIndexOutOfBoundsException e) {
		}

		return card;
	}

	public int getUniqueTransactionNameCount() {

		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		// Joins transactions to cards on card_id and counts distinct card names that have at least
		// one transaction; a transaction with no matching card row is not counted.
		Cursor cursor = db
				.rawQuery(
						"select distinct c.card_name as name from cardtransaction ct join cards c on c.card_id = ct.card_id;",
						null);

		int count = cursor.getCount();
		return count;
	}

	public long saveTransInfo(Transaction transaction) {

		SQLiteDatabase db = pzDatabase.getWritableDatabase();

		ContentValues contentValues = new ContentValues();
		// amount and details are stored as text via String.valueOf, so null details become "null".
		// Returns the row id or -1.
		contentValues.put("card_id", transaction.getCardId());
		contentValues.put("transaction_date", transaction.getTransDate());
		contentValues.put("transaction_amount",
				String.valueOf(transaction.getTransAmount()));
		contentValues.put("transaction_details",
				String.valueOf(transaction.getTransDetails()));

		long insert = db.insert("cardtransaction", null, contentValues);
		return insert;
	}

	public List<Transaction> getTransactionByCardId(int card_id) {
		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		List<Transaction> transactionList = new ArrayList<Transaction>();

		// No ORDER BY, so rows come back in whatever order SQLite returns them.
		Cursor cursor = db.rawQuery(
				"select * from cardtransaction WHERE card_id = " + card_id,
				null);
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				Transaction transaction = new Transaction();
				transaction.setTransId(cursor.getInt(cursor
						.getColumnIndex("trans_id")));
				transaction.setCardId(cursor.getInt(cursor
						.getColumnIndex("card_id")));
				transaction.setTransDate(cursor.getString(cursor
						.getColumnIndex("transaction_date")));
				transaction.setTransAmount(cursor.getString(cursor
						.getColumnIndex("transaction_amount")));
				transaction.setTransDetails(cursor.getString(cursor
						.getColumnIndex("transaction_details")));
				transactionList.add(transaction);
				cursor.moveToNext();
			}
		}

		if (cursor != null)
			cursor.close();

		return transactionList;
	}

	public long deleteTransactionInfo(int trans_id) {

		SQLiteDatabase db = pzDatabase.getWritableDatabase();

		// Returns the number of deleted rows, 0 if the id is not found.
		long delete = db.delete("cardtransaction", "trans_id = " + trans_id,
				null);

		return delete;

	}

	public long updateCardToTransAmount(int cardId, double amount) {

		SQLiteDatabase db = pzDatabase.getWritableDatabase();

		ContentValues values = new ContentValues();
		// Only amount is set; original_amount keeps the value written by saveCardInfo.
		values.put("amount", amount);

		long update = db.update("cards", values, "card_id = " + cardId, null);

		return update;

	}

	public long updateTranscationInfo(int transId, Transaction transaction) {

		SQLiteDatabase db = pzDatabase.getWritableDatabase();

		// Changes date, details and amount; card_id stays the same, so the transaction stays with
		// its card.
		ContentValues transRecord = new ContentValues();
		transRecord.put("transaction_date", transaction.getTransDate());
		transRecord.put("transaction_details", transaction.getTransDetails());
		transRecord.put("transaction_amount", Double.valueOf(transaction.getTransAmount()));
		long updateResult = db.update("cardtransaction", transRecord,
				"trans_id = " + transId, null);
		return updateResult;

	}

	public long deleteCardInfo(int cardId) {
		SQLiteDatabase db = pzDatabase.getWritableDatabase();
		// Deletes only from cards; deleteTransaction(cardId) is what removes that card's rows from
		// cardtransaction.
		long result = db.delete("cards", "card_id = " + cardId, null);
		return result;
	}

	public long updateCardInfo(int cardId, Card cardInfo) {

		SQLiteDatabase db = pzDatabase.getWritableDatabase();
		// Rewrites every column saveCardInfo writes except original_amount; the row is chosen by
		// the cardId parameter, not by any id inside cardInfo.
		ContentValues cards = new ContentValues();
		cards.put("card_type", cardInfo.getCardType());
		cards.put("card_name", cardInfo.getCardName());
		cards.put("card_number", cardInfo.getCardNumber());
		cards.put("amount", String.valueOf(cardInfo.getAmount()));
		cards.put("amount_type", cardInfo.getAmountType());
		cards.put("notes", cardInfo.getNotes());
		cards.put("pin_no", cardInfo.getPin());
		cards.put("valid_from", cardInfo.getValidFrom());
		cards.put("expiry_date", cardInfo.getExpiryDate());
		cards.put("scanned_barcode_type", cardInfo.getScanedBcFormat());
		cards.put("card_front_pic_uri", cardInfo.getCardFrontPictureURI());
		cards.put("card_back_pic_uri", cardInfo.getCardBackPictureURI());
		cards.put("front_card_image", cardInfo.getFrontCardImage());
		cards.put("back_card_image", cardInfo.getBackCardImage());

		long result = db
				.update("cards", cards, "card_id = " + cardId, null);

		return result;
	}

	public long deleteTransaction(int cardId) {

		SQLiteDatabase db = pzDatabase.getWritableDatabase();
		// Removes every transaction of the card and returns how many rows were deleted.
		long result = db.delete("cardtransaction", "card_id = " + cardId, null);

		return result;
	}

	public List<DiscountCard> getDiscountCardList() {

		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		List<DiscountCard> dgList = new ArrayList<DiscountCard>();
		Cursor cursor = db.rawQuery("select * from marketplacecard", null);

		while (cursor.moveToNext()) {
			DiscountCard discountCard = new DiscountCard();
			discountCard.setCardId(cursor.getInt(cursor
					.getColumnIndex("marketcard_id")));
			discountCard.setCardName(cursor.getString(cursor
					.getColumnIndex("marketcard_name")));
			// The favorite flag is always 0 here; getDiscountCardByStore reads the market_favorite
			// column instead.
			discountCard.setCardFav(0);
			dgList.add(discountCard);
		}
		return dgList;
	}

	public List<DiscountCard> getDiscountCardByStore(String marketcard_name) {

		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		List<DiscountCard> dgList = new ArrayList<DiscountCard>();
		Cursor cursor = db
				.rawQuery(
						"select * from marketplacecard where marketcard_name = ?;",
						new String[] { String.valueOf(marketcard_name) });

		// With zero rows the count-bounded loop never runs, so an empty list is returned.
		cursor.moveToFirst();

		for (int i = 0; i < cursor.getCount(); i++) {
			DiscountCard discountCard = new DiscountCard();
			discountCard.setCardId(cursor.getInt(cursor
					.getColumnIndex("marketcard_id")));
			discountCard.setCardName(cursor.getString(cursor
					.getColumnIndex("marketcard_name")));
			discountCard.setCardFav(cursor.getInt(cursor
					.getColumnIndex("market_favorite")));
			dgList.add(discountCard);
			cursor.moveToNext();
		}

		return dgList;
	}

	public List<DiscountCard> getDgcFavoriteList() {

		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		List<DiscountCard> dgList = new ArrayList<DiscountCard>();
		Cursor cursor = db.rawQuery(
				"select * from favorite ORDER BY favorite_store ASC", null);

		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			DiscountCard discountCard = new DiscountCard();
			// The id comes from favorite_id, not from a marketplacecard id, and every entry is
			// flagged as a favorite with 1.
			discountCard.setCardId(cursor.getInt(cursor
					.getColumnIndex("favorite_id")));
			discountCard.setCardName(cursor.getString(cursor
					.getColumnIndex("favorite_store")));
			discountCard.setCardFav(1);
			dgList.add(discountCard);
			cursor.moveToNext();
		}

		return dgList;
	}

	public List<String> getFavoriteList() {

		SQLiteDatabase db = pzDatabase.getReadableDatabase();

		List<String> favList = new ArrayList<String>();
		Cursor cursor = db.rawQuery(
				"select * from favorite ORDER BY favorite_store ASC", null);
		// Only the store names, in ascending order.
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				favList.add(cursor.getString(cursor
						.getColumnIndex("favorite_store")));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return favList;
	}

	public long addFavorite(DiscountCard discountcard) {

		SQLiteDatabase db = pzDatabase.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Only the name is stored. Returns the new row id or -1.
		values.put("favorite_store", discountcard.getCardName());

		// Inserting Row
		long id = db.insert("favorite", null, values);
		db.close(); // Closing database connection

		return id;
	}

	public long removeFavorite(DiscountCard discountcard) {
		SQLiteDatabase db = pzDatabase.getWritableDatabase();
		// Removes every favorite row with this store name, not just one.
		long deleted = db.delete("favorite", "favorite_store = ?",
				new String[] { String.valueOf(discountcard.getCardName()) });
		db.close();
		return deleted;
	}

	public List<Coupon> getStoredCouponList() {

		SQLiteDatabase db = pzDatabase.getReadableDatabase();

		List<Coupon> cardList = new ArrayList<Coupon>();
		try {
			// Coupons here are cards of type "C"; the card_id becomes the coupon id as a string.
			Cursor cursor = db.rawQuery(
					"select * from cards where card_type = ? ",
					new String[] { "C" });
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					Coupon coupon = new Coupon();
					coupon.setCouponId(cursor.getString(cursor
							.getColumnIndex("card_id")));
					coupon.setCouponType(cursor.getString(cursor
							.getColumnIndex("card_type")));
					coupon.setCouponName(cursor.getString(cursor
							.getColumnIndex("card_name")));
					coupon.setCouponNumber(cursor.getString(cursor
							.getColumnIndex("card_number")));
					coupon.setAmount(cursor.getDouble(cursor
							.getColumnIndex("amount")));
					coupon.setAmountType(cursor.getString(cursor
							.getColumnIndex("amount_type")));
					coupon.setNotes(cursor.getString(cursor
							.getColumnIndex("notes")));
					coupon.setValidFrom(cursor.getString(cursor
							.getColumnIndex("valid_from")));
					coupon.setExpiryDate(cursor.getString(cursor
							.getColumnIndex("expiry_date")));
					coupon.setCouponType("C");
					// View type 2 and type "C" separate these card-based coupons from saved
					// coupons, which use 1 and "SC".
					coupon.setCouponViewType(2);
					cardList.add(coupon);
					cursor.moveToNext();
				}
			}
		} catch (CursorIndexOutOfBoundsException e) {
		}
		return cardList;
	}

	public List<Coupon> getSavedCouponList(String merchant) {

		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		List<Coupon> couponList = new ArrayList<Coupon>();
		try {
			Cursor cursor;

			// A null or empty merchant returns every saved coupon; otherwise only that merchant's.
			if (merchant == null || merchant.length() == 0) {
				cursor = db.rawQuery("select * from savedcoupon", new String[]{});
			} else {
				cursor = db
						.rawQuery(
								"select * from savedcoupon where merchant = ?",
								new String[] { merchant });
			}
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					Coupon coupon = new Coupon();
					coupon.setCouponId(cursor.getString(cursor
							.getColumnIndex("coupon_id")));
					coupon.setCouponCode(cursor.getString(cursor
							.getColumnIndex("coupon_code")));
					// The merchant column is read into the coupon name, the reverse of
					// saveCoupon's mapping.
					coupon.setCouponName(cursor.getString(cursor
							.getColumnIndex("merchant")));
					coupon.setCouponDescription(cursor.getString(cursor
							.getColumnIndex("description")));
					coupon.setCouponTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					coupon.setCouponRestrictions(cursor.getString(cursor
							.getColumnIndex("restrictions")));
					coupon.setCouponStartDate(cursor.getString(cursor
							.getColumnIndex("start_date")));
					coupon.setCouponExpiry(cursor.getString(cursor
							.getColumnIndex("expiry")));
					coupon.setCouponVendor(cursor.getString(cursor
							.getColumnIndex("vendor")));
					coupon.setCouponUrl(cursor.getString(cursor
							.getColumnIndex("url")));
					coupon.setCouponViewType(1);
					coupon.setCouponType("SC");
					coupon.setSaved(true);
					couponList.add(coupon);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (CursorIndexOutOfBoundsException e) {
		}
		return couponList;
	}

	public long saveCoupon(Coupon couponItem) {
		SQLiteDatabase db = pzDatabase.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("coupon_id", couponItem.getCouponId());
		values.put("coupon_code", couponItem.getCouponCode());
		// The coupon name is stored as merchant, which getSavedCouponList and
		// getSavedCouponNameList read back.
		values.put("merchant", couponItem.getCouponName());
		values.put("description", couponItem.getCouponDescription());
		values.put("title", couponItem.getCouponTitle());
		values.put("restrictions", couponItem.getCouponRestrictions());
		values.put("vendor", couponItem.getCouponVendor());
		values.put("start_date", couponItem.getCouponStartDate());
		values.put("expiry", couponItem.getCouponExpiry());
		values.put("url", couponItem.getCouponUrl());
		long id = db.insert("savedcoupon", null, values);
		return id;
	}

	public long removeSavedCoupon(Coupon couponItem) {
		SQLiteDatabase db = pzDatabase.getWritableDatabase();
		// Deletes by coupon_id, not by merchant.
		long deleted = db.delete("savedcoupon", "coupon_id = ?",
				new String[] { String.valueOf(couponItem.getCouponId()) });
		return deleted;
	}

	public List<String> getSavedCouponNameList() {

		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		List<String> couponNameList = new ArrayList<String>();
		Cursor cursor = db
				.rawQuery(
						"select distinct merchant from savedcoupon ORDER BY merchant ASC",
						new String[] {});
		// The do/while runs only after moveToFirst succeeds, so an empty table gives an empty
		// list; each merchant appears once, sorted.
		if (cursor.moveToFirst()) {
			do {
				couponNameList.add(cursor.getString(cursor
						.getColumnIndex("merchant")));

			} while (cursor.moveToNext());
		}
		cursor.close();
		return couponNameList;

	}

	public int getSavedCouponCount(String merchant) {

		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		int count = 0;
		try {
			// A null merchant makes the argument binding throw IllegalArgumentException, which is
			// logged, and the count stays 0.
			Cursor cursor = db.rawQuery(
					"select * from savedcoupon where merchant = ?",
					new String[] { merchant });
			count = cursor.getCount();
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "#####IllegalArgumentException " + e.getMessage());
		}

		return count;
	}
	
	public int getSavedCouponCount() {
		SQLiteDatabase db = pzDatabase.getWritableDatabase();
		// Counts all saved coupons, whatever their merchant.
		Cursor cursor = db.rawQuery("select * from " + "savedcoupon", null);

		return cursor.getCount();

	}

	public int getFavCouponCount() {

		SQLiteDatabase db = pzDatabase.getReadableDatabase();

		// DISTINCT makes a store saved twice as a favorite count once.
		Cursor cursor = db.rawQuery(
				"select distinct favorite_store from favorite", null);
		return cursor.getCount();
	}

	/**
	 * Runs the caller's SQL with no bound arguments and hands back the open cursor; the caller
	 * owns it and must close it.
	 */
	public Cursor getCursorData(final String query){
		SQLiteDatabase db = pzDatabase.getReadableDatabase();
		return db.rawQuery(query, new String[]{});
	}
}
