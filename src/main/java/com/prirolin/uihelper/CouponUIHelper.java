/*
 * Turns coupon and deal response strings into Coupon lists and marks each coupon as saved or
 * favourite by checking the PzDBHelper database. The parse methods fill a list first, then run it
 * through updateSavedList and updateFavoriteList, which change the flags on the same objects and
 * hand the list back. Saving and favouriting go straight to the database, while the reflection
 * methods turn Coupon and Card properties into caption rows or a copied Coupon. The two
 * view-holder methods set the save button of a SavedCouponVH from a coupon's saved flag.
 */
package com.prirolin.uihelper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prirolin.R;
import com.prirolin.dbhelper.PzDBHelper;
import com.prirolin.model.Card;
import com.prirolin.model.Coupon;
import com.prirolin.model.DiscountCard;
import com.prirolin.model.SavedCouponVH;
import com.prirolin.utils.DateUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponUIHelper {
    /**
     * Used when building helpers; parseCouponStores makes a fresh CommonUIHelper from it instead
     * of using commonHelper.
     */
    private Context context;
    /**
     * Holds saved coupons, favourites and counts; the flag-setting methods query it again on each
     * call, so the flags match the database at the time of that call.
     */
    private PzDBHelper dbHelper;
    private CommonUIHelper commonHelper;

    /**
     * Maps coupon field keys to display captions; merchant and title both show as Title, and value
     * has an empty caption.
     */
    public enum CouponEnum {
        title("Title"),
        restrictions("Restrictions"),
        percentage("Percentage"),
        merchant("Title"),
        description("Descriptions"),
        vendor("Coupon Provider"),
        coupon_code("Coupon Code"),
        value(""),
        start_date("Valid From"),
        url("Website"),
        expiry("Expires On");

        public String caption;
        private CouponEnum(String caption) {this.caption = caption;}

        public String getCaption() { return caption; }
    }

    /**
     * Both helpers are built once from the given context and shared by the delegating methods
     * below.
     */
    public CouponUIHelper(Context context) {
        this.context = context;
        dbHelper = new PzDBHelper(context);
        commonHelper = new CommonUIHelper(context);
    }

    public List<Coupon> getStoredCouponList() {
        return dbHelper.getStoredCouponList();
    }
    /**
     * Every call inside this class passes null; what a non-null flag selects is decided by
     * PzDBHelper.
     */
    public List<Coupon> getSavedCouponList(String isMyPocket) {
        return dbHelper.getSavedCouponList(isMyPocket);
    }
    public String validateSession(String response){
        return commonHelper.validateSession(response);
    }

    public CharSequence getCardTypeString(String cardType){
        return commonHelper.getCardTypeString(cardType);
    }
    /**
     * Loads saved coupons with a null filter and marks favourites by name; the saved flags stay as
     * loaded.
     */
    public List<Coupon> getUpdatedSavedCouponList() {
       return updateFavoriteList(getSavedCouponList(null));
    }

    public int getSavedCouponCount(){
        return dbHelper.getSavedCouponCount();
    }
    public int getFavCouponCount(){
        return dbHelper.getFavCouponCount();
    }
    public List<String> getCouponList() {
        return dbHelper.getDgcNameList();
    }
    /**
     * SC gives Saved Coupons, C gives My Pocket Coupons, and any other code gives an empty string;
     * a null couponType throws NullPointerException from the string switch.
     */
    public String getSectionCaption(String couponType) {
        String caption = "";
        switch (couponType) {
            case "SC":
                caption = "Saved Coupons";
                break;
            case "C":
                caption = "My Pocket Coupons";
                break;
        }
        return caption;
    }

    public List<String> parseCouponStores(String response) {
        // This local helper hides the field of the same name; the result is whatever its
        // parseStoreList returns.
        CommonUIHelper commonHelper = new CommonUIHelper(context);
        return commonHelper.parseStoreList(response);
    }
    /**
     * Reads the deals array, and missing optString keys become empty strings. product_image,
     * deals_type and expired are read with getString or getInt, so a deal missing any of them
     * throws and ends the loop. Coupons parsed before that deal are kept and returned, and an
     * unparseable response gives an empty list.
     */
    public List<Coupon> parseCouponDeals(String response) {
        List<Coupon> list = new ArrayList<>();
        try {
            JSONObject responseJson = new JSONObject(response);
            JSONArray data = responseJson.getJSONArray("deals");
            JSONObject couponJson;
            for (int i = 0; i < data.length(); i++) {
                couponJson = data.getJSONObject(i);
                Coupon coupon = new Coupon();
                coupon.setCouponName(couponJson.optString("merchant_name"));
                coupon.setCouponExpiry(couponJson.optString("end_date"));
                coupon.setCouponStartDate(couponJson.optString("create_date"));
                coupon.setCouponDescription(couponJson.optString("deals_description"));
                coupon.setCouponId(couponJson.optString("deals_id"));
                coupon.setCouponUrl(couponJson.optString("link"));
                coupon.setCouponTitle(couponJson.optString("title"));
                coupon.setCouponImage(couponJson.getString("product_image"));
                coupon.setCouponType(couponJson.getString("deals_type"));
                coupon.setCouponExpired(couponJson.getInt("expired"));
                list.add(coupon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Reads the rows array, where expiry comes from end_time and the id from id rather than
     * deals_id. Type and approval default to "0" when absent, and only expired is required, so a
     * row missing it stops the loop and keeps the earlier rows.
     */
    public List<Coupon> parseUnApprovedDeals(String response) {
        List<Coupon> list = new ArrayList<>();
        try {
            JSONObject responseJson = new JSONObject(response);
            JSONArray data = responseJson.getJSONArray("rows");
            JSONObject couponJson;
            for (int i = 0; i < data.length(); i++) {
                couponJson = data.getJSONObject(i);
                Coupon coupon = new Coupon();
                coupon.setCouponName(couponJson.optString("merchant_name"));
                coupon.setCouponExpiry(couponJson.optString("end_time"));
                coupon.setCouponStartDate(couponJson.optString("create_date"));
                coupon.setCouponDescription(couponJson.optString("deals_description"));
                coupon.setCouponId(couponJson.optString("id"));
                coupon.setCouponUrl(couponJson.optString("link"));
                coupon.setCouponTitle(couponJson.optString("title"));
                coupon.setCouponImage(couponJson.optString("product_image"));
                coupon.setCouponType(couponJson.optString("deals_type","0"));
                coupon.setCouponExpired(couponJson.getInt("expired"));
                coupon.setCouponApproval(couponJson.optString("approval","0"));
                coupon.setProductName(couponJson.optString("product_name"));
                coupon.setPostedBy(couponJson.optString("posted_by"));
                coupon.setApprovedBy(couponJson.optString("approved_by"));

                System.out.println("#######CouponUIHelper.parseUnApprovedDeals product_name :: "+coupon.getProductName()+
                        " posted_name :: "+coupon.getPostedBy()+" approved_name :: "+coupon.getApprovedBy());
                list.add(coupon);
            }
        } catch (JSONException e) {
            System.out.println("######CouponUIHelper.parseUnApprovedDeals JSONException :: "+e.getLocalizedMessage());
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Builds coupons directly instead of through getCoupon, so a missing key does not throw here:
     * every field uses an opt read and count defaults to 0. Dates pass through
     * DateUtils.formattingDate. Each coupon is set to SC, view type 1 and not favourite, and the
     * saved flag is never computed.
     */
    public List<Coupon> parseCouponAllJson(String response) {
        List<Coupon> list = new ArrayList<>();
        try {
            JSONObject responseJson = new JSONObject(response);
            JSONArray data = responseJson.getJSONArray("coupons");
            JSONObject couponJson;
            for (int i = 0; i < data.length(); i++) {
                couponJson = data.getJSONObject(i);
                Coupon coupon = new Coupon();
                coupon.setCouponCount(couponJson.optInt("count"));
                coupon.setCouponName(couponJson.optString("merchant"));
                coupon.setCouponId(couponJson.optString("coupon_id"));
                coupon.setCouponVendor(couponJson.optString("vendor"));
                coupon.setCouponExpiry(DateUtils.formattingDate(couponJson.optString("expiry")));
                coupon.setCouponTitle(couponJson.optString("title"));
                coupon.setCouponDescription(couponJson.optString("description"));
                coupon.setCouponStartDate(DateUtils.formattingDate(couponJson.optString("start_date")));
                coupon.setCouponUrl(couponJson.optString("url"));
                coupon.setCouponType("SC");
                coupon.setFavAdded(false);
                coupon.setCouponViewType(1);
                list.add(coupon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Each entry goes through getCoupon, and then the SC, not-favourite and view-type-1 defaults
     * are set again. This matters when getCoupon stopped early on a missing key and skipped them.
     */
    public List<Coupon> parseCouponJson(String response) {
        List<Coupon> list = new ArrayList<>();
        try {
            JSONObject responseJson = new JSONObject(response);
            JSONArray data = responseJson.getJSONArray("coupons");
            JSONObject couponJson;
            for (int i = 0; i < data.length(); i++) {
                couponJson = data.getJSONObject(i);
                Coupon coupon = getCoupon(couponJson);
                coupon.setCouponType("SC");
                coupon.setFavAdded(false);
                coupon.setCouponViewType(1);
                list.add(coupon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, on the coupons gathered so far; both calls work in
        // place, so their return values are not needed.
        updateFavoriteList(list);
        updateSavedList(list);
        return list;
    }

    /**
     * Groups coupons by merchant, counts repeats, and uses up the matching favourite names.
     * Example: merchants A, B, A with favourites [A, C] give A with count 2, B with count 1, and a
     * placeholder for C. The result is then sorted and flagged as saved and favourite.
     */
    public List<Coupon> parseCouponFavoriteJson(String response) {
        List<Coupon> list = new ArrayList<>();
        boolean isExists;
        List<String> favList = dbHelper.getFavoriteList();
        try {
            JSONObject responseJson = new JSONObject(response);
            JSONArray data = responseJson.getJSONArray("coupons");
            for (int i = 0; i < data.length(); i++) {
                JSONObject couponJson = data.getJSONObject(i);
                isExists = false;
                // getString throws when merchant is missing, which stops the loop; the coupons
                // grouped so far are kept and the remaining favourites are still added below.
                String couponTitle = couponJson.getString("merchant");
                // Removes only the first equal name and stops, so a second coupon from the same
                // merchant finds nothing left to remove.
                for (int index = 0; index < favList.size(); index++) {
                    String title = favList.get(index);
                    if (title.equals(couponTitle)) {
                        favList.remove(index);
                        break;
                    }
                }
                // A linear search over the grouped list: a repeated merchant only raises that
                // entry's count, so the kept coupon is the first one seen for that merchant.
                Iterator<Coupon> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Coupon coupon = iterator.next();
                    // Names in the list are non-null here, because merchant was already read with
                    // getString, so getCoupon's own read of it succeeds.
                    if (coupon.getCouponName().equals(couponTitle)) {
                        coupon.setCouponCount(coupon.getCouponCount() + 1);
                        isExists = true;
                        break;
                    }
                }
                if (!isExists) {
                    // getCoupon may return a partly filled coupon; its count is still set to 1.
                    Coupon coupon = getCoupon(couponJson);
                    coupon.setCouponCount(1);
                    list.add(coupon);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Favourites without any coupon in the response are still listed by name
        for (String title : favList) {
            Coupon coupon = new Coupon();
            coupon.setCouponName(title);
            list.add(coupon);
        }
        // The sort runs after the placeholders are added, so the comparator places them among the
        // grouped coupons instead of leaving them at the end.
        Collections.sort(list, Coupon.couponNameComparator);
        // Saved flags are set first, then favourite flags, both on the same list; the nesting only
        // chains the calls.
        return updateFavoriteList(updateSavedList(list));

    }

    /**
     * Groups like parseCouponFavoriteJson but without favourite placeholders or sorting. Merchants
     * A, A, B give A with count 2 and B with count 1, in the order they first appear.
     */
    public List<Coupon> parseGroupCoupon(String response) {
        List<Coupon> list = new ArrayList<>();
        boolean isExists;
        try {
            JSONObject responseJson = new JSONObject(response);
            JSONArray data = responseJson.getJSONArray("coupons");
            for (int i = 0; i < data.length(); i++) {
                JSONObject couponJson = data.getJSONObject(i);
                isExists = false;
                String couponTitle = couponJson.getString("merchant");
                for (Coupon coupon : list) {
                    if (coupon.getCouponName().equals(couponTitle)) {
                        coupon.setCouponCount(coupon.getCouponCount() + 1);
                        isExists = true;
                        break;
                    }
                }
                if (!isExists) {
                    Coupon coupon = getCoupon(couponJson);
                    coupon.setCouponCount(1);
                    list.add(coupon);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return updateFavoriteList(updateSavedList(list));

    }

    /**
     * A coupon without restrictions gets an empty one. getString throws on any other missing key.
     * The setters after it are skipped, including the SC, not-favourite and view-type-1 defaults
     * at the end, and a partly filled coupon is still returned.
     */
    public Coupon getCoupon(JSONObject couponJson) {
        Coupon coupon = new Coupon();
        try {
            coupon.setCouponRestrictions(couponJson.optString("restrictions"));
            coupon.setCouponName(couponJson.getString("merchant"));
            coupon.setCouponPercentage(couponJson.getString("percentage"));
            coupon.setCouponId(couponJson.getString("coupon_id"));
            coupon.setCouponVendor(couponJson.getString("vendor"));
            coupon.setCouponCode(couponJson.getString("coupon_code"));
            coupon.setCouponImage(couponJson.getString("image"));
            coupon.setCouponUrl(couponJson.getString("url"));
            // Expiry and start dates are stored in the DateUtils.formattingDate form, not as the
            // raw response text.
            coupon.setCouponExpiry(DateUtils.formattingDate(couponJson.getString("expiry")));
            coupon.setCouponTitle(couponJson.getString("title"));
            coupon.setCouponDescription(couponJson.getString("description"));
            coupon.setCouponStartDate(DateUtils.formattingDate(couponJson.getString("start_date")));
            coupon.setCouponType("SC");
            coupon.setFavAdded(false);
            coupon.setCouponViewType(1);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("CouponUIHelper", "####JSONException " + e.getMessage());
        }
        return coupon;

    }

    public List<String> parseCategoryResponse(String response) {
        return commonHelper.parseCategoryResponse(response);
    }

    /**
     * Returns a new list of the stored coupons whose id matches a saved coupon, in
     * storedCouponList order. The matches are also marked saved in place; coupons that do not
     * match keep their old flag. Example: stored ids [1, 2, 3] and saved ids [3, 1] return coupons
     * 1 and 3, both marked saved.
     */
    public List<Coupon> updateMyCouponList(List<Coupon> storedCouponList) {
        List<Coupon> savedCouponList = new ArrayList<>();
        List<Coupon> list = dbHelper.getSavedCouponList(null);

        for (int i = 0; i < storedCouponList.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (storedCouponList.get(i).getCouponId().equals(list.get(j).getCouponId())) {
                    storedCouponList.get(i).setSaved(true);
                    savedCouponList.add(storedCouponList.get(i));
                    break;
                }
            }
        }
        return savedCouponList;
    }

    /**
     * Works in place and returns the list it was given. Each flag is cleared first and set on the
     * first id match, so it ends true only when some saved coupon has the same id, and false with
     * no saved coupons. Null entries are skipped.
     */
    public List<Coupon> updateSavedList(List<Coupon> couponList) {
        // Read once before the loop, so every coupon is compared against the same snapshot.
        List<Coupon> list = getSavedCouponList(null);

        // The cost grows with list size times saved count, because each coupon scans the saved
        // list until its first match.
        for (int i = 0; i < couponList.size(); i++) {
            if (couponList.get(i) != null) couponList.get(i).setSaved(false);
            for (int j = 0; j < list.size(); j++) {
                if (couponList.get(i) != null) {
                    if (couponList.get(i).getCouponId().equals(list.get(j).getCouponId())) {
                        couponList.get(i).setSaved(true);
                        break;
                    }
                }
            }
        }
        return couponList;
    }

    /**
     * Matches coupon name against favourite card name with the same pattern as updateSavedList.
     * The flag ends true only on a name match, and false when there are no favourites.
     */
    public List<Coupon> updateFavoriteList(List<Coupon> couponList) {
        // Favourites are compared by name, not id, so every coupon from a favourite merchant is
        // flagged: favourite A marks both A coupons in [A, A, B].
        List<DiscountCard> list = dbHelper.getDgcFavoriteList();
        for (int i = 0; i < couponList.size(); i++) {
            if (couponList.get(i) != null) couponList.get(i).setFavAdded(false);
            for (int j = 0; j < list.size(); j++) {
                if (couponList.get(i) != null) {
                    if (couponList.get(i).getCouponName().equals(list.get(j).getCardName())) {
                        couponList.get(i).setFavAdded(true);
                        break;
                    }
                }
            }
        }
        return couponList;
    }

    public long saveCoupon(Coupon coupon) {
        return dbHelper.saveCoupon(coupon);
    }

    public long removeSavedCoupon(Coupon coupon) {
        return dbHelper.removeSavedCoupon(coupon);
    }

    public String getAmountTypeValue(double discount, String typeCode) {
        return commonHelper.getAmountTypeValue(discount, typeCode);
    }
    /**
     * Only the coupon's name goes into the DiscountCard record, in line with updateFavoriteList,
     * which matches by name.
     */
    public long addFavorite(Coupon coupon) {
        DiscountCard savedCard = new DiscountCard();
        savedCard.setCardName(coupon.getCouponName());
        return dbHelper.addFavorite(savedCard);
    }

    /**
     * Takes a Coupon or a Card; for any other object, including null, the card name is left unset
     * and that DiscountCard is still passed to removeFavorite.
     */
    public long removeFavorite(Object object) {
        DiscountCard savedCard = new DiscountCard();
        if(object instanceof Coupon) {
            savedCard.setCardName(((Coupon) object).getCouponName());
        } else if(object instanceof Card) {
            savedCard.setCardName(((Card) object).getCouponName());
        }
        return dbHelper.removeFavorite(savedCard);
    }

    /**
     * Joins saved coupon names with commas and no spaces: [A, B, C] becomes "A,B,C", and nothing
     * saved gives an empty string. A null name is appended as the text null.
     */
    public String getSavedCouponsName(){
        List<Coupon> savedCouponList = getSavedCouponList(null);
        StringBuilder savedCouponsName = new StringBuilder();
        for(int i=0; i< savedCouponList.size(); i++){
            savedCouponsName.append(savedCouponList.get(i).getCouponName());
            if(i < savedCouponList.size()-1)
                savedCouponsName.append(",");
        }
        return savedCouponsName.toString();
    }

    /**
     * Builds one caption row per non-empty field, in couponFields order; each row is a fresh
     * Coupon holding a caption and a value. Values that are null, empty or the text null are
     * skipped. A coupon with only a URL and an expiry gives two rows, Link and Expires On.
     */
    public List<Coupon> getCouponDetails(Coupon coupon) {
        // Getter names double as CouponCaption keys for the row captions
        String[] couponFields = {"getProductName", "getPostedBy", "getApprovedBy", "getCouponUrl", "getCouponDescription",
                "getCouponCode", "getCouponStartDate", "getCouponExpiry", "getCouponRestrictions"};
        List<Coupon> childCouponList = new ArrayList<>();
        Class[] setParamTypes = new Class[]{String.class};

        for (int index=0; index < couponFields.length; index++){
            Coupon child = new Coupon();
            try {
                Class<Coupon> couponClass = Coupon.class;
                // The lookups sit inside the per-field try, so a failure drops only that field's
                // row and the loop goes on.
                Method setCaption = couponClass.getMethod("setCaption", setParamTypes);

                Method setCaptionValue = couponClass.getMethod("setCaptionData", setParamTypes);

                Method getValue = couponClass.getMethod(couponFields[index]);

                // Each listed getter has to return String; ClassCastException is not among the
                // caught exception types.
                String value = (String) getValue.invoke(coupon);
                if (value !=null && value.length()!=0 && !value.equals("null")) {
                    // valueOf uses the getter name, so each couponFields entry needs a
                    // CouponCaption constant of the same name; otherwise IllegalArgumentException
                    // is caught and that row is skipped.
                    setCaption.invoke(child, CouponCaption.valueOf(couponFields[index]).getCaption());
                    setCaptionValue.invoke(child, value);
                    childCouponList.add(child);
                }
            } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                System.out.println("######CouponUIHelper.getCouponDetails Excep :: "+e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        Coupon couponDetails = new Coupon();
        couponDetails.setCouponViewType(2);
        couponDetails.setCouponList(childCouponList);
        return childCouponList;
    }

    /**
     * Copies Card properties into a new Coupon by pairing the two arrays index by index, so getX
     * on Card feeds setX on Coupon. The arrays must stay the same length and in the same order.
     * For each field it scans Card's methods for that name: get names use the String setter and is
     * names use the boolean setter. A field Card does not have keeps the Coupon default.
     */
    public Coupon getCouponDetailsByCard(Card coupon) {
        String[] couponMainFields = {"getCouponId","getCouponCode","getCouponName","getCouponTitle","getCouponDescription",
        "getCouponRestrictions","getCouponStartDate","getCouponExpiry","getCouponVendor","getCouponStartDate","getCouponImage",
        "getCouponUrl","isSaved","isFavAdded", "getProductName", "getPostedBy", "getApprovedBy"};
        String[] setCouponMainFields = {"setCouponId","setCouponCode","setCouponName","setCouponTitle","setCouponDescription",
                "setCouponRestrictions","setCouponStartDate","setCouponExpiry","setCouponVendor","setCouponStartDate","setCouponImage",
                "setCouponUrl","setSaved","setFavAdded","setProductName", "setPostedBy", "setApprovedBy"};

        Coupon couponDetails = new Coupon();

        // An empty parameter list selects the no-argument overload.
        Class[] getParamTypes = {};
        Class[] setBooleanParamTypes = new Class[]{boolean.class};
        Class[] setStringParamTypes = new Class[]{String.class};

        // getMethods returns public methods only, including inherited ones.
        Method[] cardMethod = Card.class.getMethods();


        for (int index = 0; index<couponMainFields.length;index++) {
            for (Method method : cardMethod) {
                if (isGetter(method) && couponMainFields[index].equals(method.getName())) {
                    try {
                        Class<Card> cardClass = Card.class;
                        Method getValue = cardClass.getMethod(couponMainFields[index], getParamTypes);

                        Class<Coupon> couponClass = Coupon.class;
                        Method setCaptionValue = couponClass.getMethod(setCouponMainFields[index], setStringParamTypes);

                        // This branch expects a String value; boolean properties such as isSaved
                        // go through the is branch below.
                        String value = (String) getValue.invoke(coupon);

                        setCaptionValue.invoke(couponDetails, value);

                        break;

                    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                } else if (isBoolean(method) && couponMainFields[index].equals(method.getName())) {
                    try {
                        Class<Card> cardClass = Card.class;
                        Method getValue = cardClass.getMethod(couponMainFields[index], getParamTypes);

                        Class<Coupon> couponClass = Coupon.class;
                        Method setCaptionValue = couponClass.getMethod(setCouponMainFields[index], setBooleanParamTypes);

                        Boolean value = (Boolean) getValue.invoke(coupon);

                        setCaptionValue.invoke(couponDetails, value);

                    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return couponDetails;
    }

    /**
     * Constant names match Coupon getter names so getCouponDetails can find captions with valueOf;
     * a getter added to couponFields needs a constant of the same name here.
     */
    public enum CouponCaption {
        getProductName("Product Name"),
        getPostedBy("Posted By"),
        getApprovedBy("Approved By"),
        getCouponUrl("Link"),
        getCouponDescription("Description"),
        getCouponRestrictions("Restrictions"),
        merchant("Title"),
        description("Descriptions"),
        getCouponCode("Coupon Code"),
        value(""),
        getCouponStartDate("Valid From"),
        url("Website"),
        getCouponExpiry("Expires On");

        public String caption;
        private CouponCaption(String caption) {this.caption = caption;}

        public String getCaption() { return caption; }
    }

    /**
     * True for any method named get..., taking no arguments and returning a value; getCouponId()
     * qualifies, and so does getClass() from Object.
     */
    public static boolean isGetter(Method method){
        if(!method.getName().startsWith("get"))      return false;
        if(method.getParameterTypes().length != 0)   return false;
        return !void.class.equals(method.getReturnType());
    }

    /**
     * Checks only the is prefix, that there are no parameters and that the return type is not
     * void; it does not check that the return type is boolean.
     */
    public static boolean isBoolean(Method method){
        if(!method.getName().startsWith("is"))      return false;
        if(method.getParameterTypes().length != 0)   return false;
        return !void.class.equals(method.getReturnType());
    }

    /**
     * Expects btnSave's first child to be an ImageView and its second a TextView, or the casts
     * throw ClassCastException. It switches to the delete icon, shows the saved state through the
     * selected state, and labels a saved coupon Remove.
     */
    public void onApplyMyCoupon(SavedCouponVH holder, Coupon coupon) {
        ViewGroup layoutSave = holder.btnSave;
        ImageView btnImage = (ImageView) layoutSave.getChildAt(0);
        Drawable drawable = ContextCompat.getDrawable(layoutSave.getContext(), R.drawable.delete_select);
        btnImage.setImageDrawable(drawable);
        btnImage.setSelected(coupon.isSaved());
        TextView saveText = (TextView) layoutSave.getChildAt(1);
        saveText.setText(coupon.isSaved() ? "Remove" : "Save");
    }

    /**
     * Uses the same child layout but keeps the current icon, and labels a saved coupon Saved
     * instead of Remove.
     */
    public void onApplySaveCoupon(SavedCouponVH holder, Coupon coupon) {
        ViewGroup layoutSave = holder.btnSave;
        ImageView btnImage = (ImageView) layoutSave.getChildAt(0);
        btnImage.setSelected(coupon.isSaved());
        TextView saveText = (TextView) layoutSave.getChildAt(1);
        saveText.setText(coupon.isSaved() ? "Saved" : "Save");
    }

}
