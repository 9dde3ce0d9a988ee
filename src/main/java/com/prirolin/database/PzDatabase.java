/*
 * Opens and versions the app's SQLite database through SQLiteOpenHelper, which calls onCreate for
 * a new file and onUpgrade or onDowngrade when the stored version differs from the one given to
 * the constructor. onCreate builds the tables from the PzDbConstants statements and seeds three
 * lookup tables from string-array resources, which is why the Context is kept. onUpgrade replays
 * per-version schema steps, and the version 9 step copies card images into BLOB columns. Each open
 * on Android 9 and later turns write-ahead logging off.
 */
package com.prirolin.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.prirolin.R;
import com.prirolin.utils.ImageUtils;

public class PzDatabase extends SQLiteOpenHelper {
    private static final String TAG = PzDatabase.class.getSimpleName();
    public static final String DB_NAME = "Prirolin";
    /**
     * Raising this needs a matching onUpgrade case and the same columns in the CREATE strings, so
     * that new and upgraded files end up with the same tables.
     */
    public static final int DB_VERSION = 9;

    private final Context context;

    public PzDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * The given version, not DB_VERSION, is compared with the stored one and decides which upgrade
     * steps run.
     */
    public PzDatabase(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        // Runs only for a new file; the cards CREATE string already has the columns that upgrades
        // 6, 8 and 9 add. Each seeding call must follow its table's CREATE because it inserts into
        // that table.
        database.execSQL(PzDbConstants.CREATE_CARDS_TABLE);

        database.execSQL(PzDbConstants.CREATE_POPULARCARDS_TABLE);
        insertPopularCards(database);

        database.execSQL(PzDbConstants.CREATE_CARDTRANSACTION_TABLE);
        database.execSQL(PzDbConstants.CREATE_GEOFENCE_TABLE);
        database.execSQL(PzDbConstants.CREATE_MARKETPLACECARD_TABLE);
        insertMarketPlaceCards(database);

        /* Added to store favorite store */
        database.execSQL(PzDbConstants.CREATE_FAVORITE_TABLE);

        /* Added to store saved coupon */
        database.execSQL(PzDbConstants.CREATE_SAVEDCOUPON_TABLE);

        database.execSQL(PzDbConstants.CREATE_VERIFIED_BARCODE_TABLE);
        insertVerifiedBarcode(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Steps run in ascending order, one per version after the stored one: going from stored
        // version 7 to 9 runs case 8 then case 9, and versions without a case do nothing.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
                case 6:
                    database.execSQL("ALTER TABLE cards ADD COLUMN amount_type TEXT");
                    database.execSQL("ALTER TABLE cards ADD COLUMN notes TEXT");
                    break;
                case 7:
                    database.execSQL(PzDbConstants.CREATE_FAVORITE_TABLE);
                    database.execSQL(PzDbConstants.CREATE_SAVEDCOUPON_TABLE);
                    break;
                case 8:
                    database.execSQL("ALTER TABLE cards ADD COLUMN valid_from TEXT");
                    break;
                case 9:
                    database.execSQL("ALTER TABLE cards ADD COLUMN front_card_image BLOB");
                    database.execSQL("ALTER TABLE cards ADD COLUMN back_card_image BLOB");
                    // Must follow the two ADD COLUMN lines, since it fills those columns.
                    onUpdateImage(database);
                    break;
            }
        }
    }

    /**
     * Passes each card's front and back path strings to ImageUtils.getImageByte and writes the
     * results into that row's BLOB columns, matched by card_id. With no cards, moveToFirst is
     * false and nothing is written.
     */
    private void onUpdateImage(SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("select card_id, card_front_pic_uri, card_back_pic_uri from cards",
                new String[]{});
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String frontCardPath = cursor.getString(cursor
                        .getColumnIndex("card_front_pic_uri"));
                String backCardPath = cursor.getString(cursor
                        .getColumnIndex("card_back_pic_uri"));
                ContentValues values = new ContentValues();
                values.put("front_card_image", ImageUtils.getImageByte(frontCardPath));
                values.put("back_card_image", ImageUtils.getImageByte(backCardPath));
                final String cardId = cursor.getString(cursor.getColumnIndex("card_id"));
                database.update(PzDbConstants.CARD_TABLE, values, "card_id = " + cardId, null);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Opening with a lower version than the stored one ends in an SQLiteException.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
        throw new SQLiteException("Can't downgrade database from version " +
                oldVersion + " to " + newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // With write-ahead logging off, committed data stays in the main database file, the only
        // file DbBackupHelper lists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
    }

    /**
     * The ContentValues is reused, and put overwrites its one key each pass; popularcard_id is
     * left out, so SQLite assigns it.
     */
    private void insertPopularCards(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        String[] popularCardsArray = context.getResources().getStringArray(R.array.popular_cards_name);
        for (String popularName : popularCardsArray) {
            values.put("popularcard_name", popularName);
            database.insert(PzDbConstants.POPULARCARDS_TABLE, null, values);
        }
    }

    private void insertMarketPlaceCards(SQLiteDatabase database) {
        Resources resources = context.getResources();
        ContentValues contentValues = new ContentValues();
        String[] marketCards = resources.getStringArray(R.array.market_card_search);
        for (String cardName : marketCards) {
            contentValues.put("marketcard_name", cardName);
            database.insert(PzDbConstants.MARKETPLACECARD_TABLE, null, contentValues);
        }
    }

    private void insertVerifiedBarcode(SQLiteDatabase database) {
        Resources resources = context.getResources();
        ContentValues values = new ContentValues();
        String[] verifiedCardsArray = resources.getStringArray(R.array.Verified_Cardname);
        String[] verifiedBarcodeTypeArray = resources.getStringArray(R.array.Verfied_barcodetype);
        // The two arrays are paired by index, so their lengths must match: a shorter barcode-type
        // array throws ArrayIndexOutOfBoundsException.
        for (int i = 0, length = verifiedCardsArray.length; i < length; i++) {
            values.put("store_name", verifiedCardsArray[i]);
            values.put("barcode_type", verifiedBarcodeTypeArray[i]);
            database.insert(PzDbConstants.VERIFIED_BARCODE_TABLE, null, values);
        }
    }
}
