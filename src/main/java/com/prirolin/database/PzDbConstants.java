/*
 * Holds the table names and CREATE TABLE statements that PzDatabase runs when creating or
 * upgrading the database. Every statement uses IF NOT EXISTS, so running it again on an existing
 * table does nothing, and each has an INTEGER PRIMARY KEY id column that SQLite fills in when an
 * insert leaves it out.
 */
package com.prirolin.database;

public class PzDbConstants {

    // Card Table
    public static final String CARD_TABLE = "cards";
    /**
     * The trailing numbers give column positions only in a freshly created table. Upgraded files
     * get amount_type, notes, valid_from and the two BLOB columns appended by ALTER TABLE, so
     * their order differs, and readers should look columns up by name, as onUpdateImage does.
     */
    public static final String CREATE_CARDS_TABLE = "CREATE TABLE IF NOT EXISTS cards"
            + "("
            + "card_id" + " INTEGER PRIMARY KEY, " // 0
            + "card_type" + " TEXT, "//1
            + "card_name" + " TEXT, "//2
            + "card_number" + " TEXT, "//3
            + "original_amount" + " TEXT, "//4
            + "amount" + " TEXT, "//5
            + "amount_type" + " TEXT, "//6
            + "pin_no" + " TEXT, " //7
            + "valid_from" + " TEXT, "//8
            + "expiry_date" + " TEXT, " //9
            + "card_front_pic_uri" + " TEXT, "//10
            + "card_back_pic_uri" + " TEXT, "//11
            + "front_card_image" + " BLOB, "//12
            + "back_card_image" + " BLOB, "//13
            + "verified_barcode_type" + " TEXT, "//14
            + "notes" + " TEXT, "//15
            + "scanned_barcode_type" + " TEXT"//16
            + ")";
    // Popular Table
    public static final String POPULARCARDS_TABLE = "popularcards";
    public static final String CREATE_POPULARCARDS_TABLE = "CREATE TABLE IF NOT EXISTS popularcards(popularcard_id INTEGER PRIMARY KEY, popularcard_name TEXT)";

    // CardTransaction Table
    public static final String CARDTRANSACTION_TABLE = "cardtransaction";
    /**
     * card_id holds a cards.card_id value to tie a transaction to its card; no foreign key
     * constraint is declared, so that link is not enforced.
     */
    public static final String CREATE_CARDTRANSACTION_TABLE = "CREATE TABLE IF NOT EXISTS cardtransaction(trans_id INTEGER PRIMARY KEY, card_id INTEGER, transaction_amount TEXT, transaction_date TEXT, transaction_details TEXT)";

    // Geofence Table
    public static final String GEOFENCE_TABLE = "geofence";
    /**
     * The pieces join into plain column definitions: latitude and longitude are kept as TEXT,
     * while the radius and the two counts are INTEGER.
     */
    public static final String CREATE_GEOFENCE_TABLE = "CREATE TABLE IF NOT EXISTS geofence "
            + "(" + "id"
            + " INTEGER PRIMARY KEY, " + "fence_id"
            + " INTEGER, " + "fence_radius INTEGER"
            + ", " + "latitude TEXT" + ", "
            + "longitude TEXT"
            + ", " + "user_cards_count"
            + " INTEGER" + ", "
            + "user_cards_list TEXT"+ ","+ "market_cards_list TEXT"
            + ", "
            + "market_cards_count "
            + "INTEGER" + ")";
    // MarketPlace Table
    public static final String MARKETPLACECARD_TABLE = "marketplacecard";
    public static final String CREATE_MARKETPLACECARD_TABLE = "CREATE TABLE IF NOT EXISTS marketplacecard(marketcard_id INTEGER PRIMARY KEY, marketcard_name TEXT)";

    // Favorite Table
    public static final String FAVORITE_TABLE = "favorite";
    public static final String CREATE_FAVORITE_TABLE = "CREATE TABLE IF NOT EXISTS favorite (favorite_id INTEGER PRIMARY KEY, favorite_store TEXT)";

    //SavedCoupon Table
    public static final String SAVEDCOUPON_TABLE = "savedcoupon";
    /**
     * Every coupon field, dates and value included, is stored as TEXT.
     */
    public static final String CREATE_SAVEDCOUPON_TABLE = "CREATE TABLE IF NOT EXISTS savedcoupon (coupon_id INTEGER PRIMARY KEY, coupon_code TEXT, merchant TEXT, description TEXT, title TEXT, restrictions TEXT, vendor TEXT, start_date TEXT, expiry TEXT, value TEXT, image TEXT, url TEXT)";

    // Verified Barcode Table
    public static final String VERIFIED_BARCODE_TABLE = "verifiedbarcodetype";
    /**
     * store_name and barcode_type are filled in pairs by PzDatabase.insertVerifiedBarcode.
     */
    public static final String CREATE_VERIFIED_BARCODE_TABLE = "CREATE TABLE IF NOT EXISTS verifiedbarcodetype (barcode_id INTEGER PRIMARY KEY,"
    + "store_name TEXT, " + "barcode_type TEXT)";
}
