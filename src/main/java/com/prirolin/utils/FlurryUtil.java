/*
 * Sends usage events to Flurry through FlurryAgent.logEvent. One event, MyPocket, carries counts
 * of the user's stored cards. Another event is logged for each recognised gift-card vendor, and a
 * Restore event records how a restore was made. The string constants are event names for callers
 * to log; of them, only RESTORE_CLICK is used in this class. The card counts come from a
 * HomePageUIHelper and a MyPocketUIHelper built from the passed context.
 */
package com.prirolin.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.prirolin.uihelper.HomePageUIHelper;
import com.prirolin.uihelper.MyPocketUIHelper;

import java.util.HashMap;

public class FlurryUtil {

    public static final String HD_SHOP_CLICK = "HotDealsShopClick";
    public static final String HD_SEARCH_CLICK = "HotDealsSearchClick";
    public static final String DGC_FEAT_LOAD = "DGCFeatLoad";
    public static final String DGC_FAV_LOAD = "DGCFavLoad";
    public static final String DGC_NEAR_LOAD = "DGCNearLoad";
    public static final String DGC_ALL_LOAD = "DGCAllLoad";
    public static final String COUPON_FEAT_LOAD = "CoupFeatLoad";
    public static final String COUPON_FAV_LOAD = "CoupFavLoad";
    public static final String COUPON_NEAR_LOAD = "CoupNearLoad";
    public static final String COUPON_ALL_LOAD = "CoupAllLoad";
    public static final String RECOMMEND_US_CLICK = "RecommendUs";
    public static final String COUPON_TIME_STAMP = "CoupTimeSpent";
    public static final String DGC_TIME_STAMP = "DGCTimeSpent";
    public static final String MANUAL_BU = "ManualBackup";
    public static final String RESTORE_CLICK = "Restore";
    public static final String GD_BU_ENABLED = "GoogleDriveBackupEnabled";
    public static final String SHARE_COUPON_CLICK = "ShareCoupon";
    public static final String SHARE_CARD_CLICK = "ShareCard";

    /**
     * To update flurry for card counts
     *
     * @param context
     */
    public static void updateCardsFlurry(Context context) {

        // Both helpers are created on every call, so each count is read fresh when the event is
        // sent.
        HomePageUIHelper homePageUIHelper = new HomePageUIHelper(context);
        MyPocketUIHelper myPocketUIHelper = new MyPocketUIHelper(context);

        final int uniqueMerchantCount = myPocketUIHelper.getAllStoreNameList().size();
        int minCardMerchant = homePageUIHelper.getMinCardMerchantCount();
        int maxCardMerchant = homePageUIHelper.getMaxCardMerchantCount();
        final int allCardCount = homePageUIHelper.getAllCardCount();
        // The codes "L", "G" and "C" are passed to getPocketCardCount as they stand, and their
        // results are logged under TotalLoyalty, TotalGift and TotalCoupon.
        final int loyaltyCardCount = homePageUIHelper.getPocketCardCount("L");
        final int giftCardCount = homePageUIHelper.getPocketCardCount("G");
        final int couponsCount = homePageUIHelper.getPocketCardCount("C");
        final int photoCardCount = myPocketUIHelper.getPhotoCardsCount();
        final int profileCount = myPocketUIHelper.getUniqueTransactionNameCount();
        // The parameter map is String to String, so each int count is converted with
        // String.valueOf before it is put.
        HashMap<String, String> cardInfo = new HashMap<>();
        cardInfo.put("CardMerchants", String.valueOf(uniqueMerchantCount));
        cardInfo.put("MinCards", String.valueOf(minCardMerchant));
        cardInfo.put("MaxCards", String.valueOf(maxCardMerchant));
        cardInfo.put("TotalCards", String.valueOf(allCardCount));
        cardInfo.put("TotalLoyalty", String.valueOf(loyaltyCardCount));
        cardInfo.put("TotalGift", String.valueOf(giftCardCount));
        cardInfo.put("TotalCoupon", String.valueOf(couponsCount));
        cardInfo.put("PhotoCards", String.valueOf(photoCardCount));
        cardInfo.put("TxnCards", String.valueOf(profileCount));
        FlurryAgent.logEvent("MyPocket", cardInfo);
    }

    /**
     * To Update flurry for DGC vendors
     *
     * @param vendorName
     */
    public static void updateDGCvendorFlurry(String vendorName) {
        // vendorName must not be null because equals is called on it. The match is exact and
        // case-sensitive, and any other name logs nothing.
        if (vendorName.equals("raise.com")) {
            FlurryAgent.logEvent("DGCRaiseClick");
        } else if (vendorName.equals("cardpool.com")) {
            FlurryAgent.logEvent("DGCCPoolClick");
        } else if (vendorName.equals("saveya.com")) {
            FlurryAgent.logEvent("DGCSavyaClick");
        }
    }

    public static void updateRestoreFlurry(String restoreThrough) {
        // The single RestoreThrough parameter carries the caller's value unchanged.
        HashMap<String, String> params = new HashMap<>();
        params.put("RestoreThrough", restoreThrough);
        FlurryAgent.logEvent(RESTORE_CLICK, params);
    }


}
