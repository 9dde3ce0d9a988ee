/*
 * Holds one coupon's data as get/set pairs, sorts coupons by name and passes across Android
 * components as a Parcelable. writeToParcel writes the three ints, two flag bytes and the double
 * first, then the strings, and the Parcel constructor reads them back in that same order, so both
 * sides must change together. clone gives a shallow copy that shares storeImage and couponList
 * with the original, while a parcelled copy gets a null image and an empty list.
 */
package com.prirolin.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A coupon or deal from the web service, a saved coupon (table savedcoupon) or a stored coupon
 * card. Text fields default to "" (a favourite store with no coupons has only a name) and the
 * approval state of a user deal to "0". The logo (storeImage) and couponList are not parcelled.
 */
public class Coupon implements Parcelable, Cloneable {

    /**
     * The "" defaults let callers read text without null checks, but a setter or an unparcelled
     * null still stores null; couponNameComparator calls a method on couponName, so it throws a
     * NullPointerException when either name is null.
     */
    private String couponId = "";
    private String couponCode = "";
    private String couponName = "";
    private String couponType = "";
    private String couponTitle = "";
    private String couponDescription = "";
    private String couponRestrictions = "";
    private String couponStartDate = "";
    private String couponExpiry = "";
    private String couponVendor = "";
    private String couponImage = "";
    private String couponUrl = "";
    private String productName = "";
    private String postedBy = "";
    private String approvedBy = "";
    private String couponPercentage = "";
    private String couponNumber = "";
    private int couponExpired;
    private String couponApproval = "0";
    private int couponCount;
    /**
     * The only int field with a non-zero default; a Coupon built by the Parcel constructor takes
     * the written value instead of 1.
     */
    private int couponViewType = 1;
    private boolean saved;
    private boolean favAdded;
    /**
     * Not written to the parcel, so it is null after unparcelling, and clone shares the same
     * Bitmap rather than copying it.
     */
    private Bitmap storeImage;
    private double amount;
    private String amountType = "";
    private String notes = "";
    private String validFrom = "";
    private String expiryDate = "";
    private String caption = "";
    private String captionData = "";
    /**
     * Null for a Coupon built with the no-arg constructor but an empty ArrayList for one built
     * from a Parcel, so readers must allow both; writeToParcel does not write it.
     */
    private List<Coupon> couponList;

    /**
     * Orders by couponName with case folded, so "apple" comes before "Banana" ('a' against 'b'
     * gives a negative result), although plain compareTo would put "Banana" first because 'B' is
     * 66 and 'a' is 97; names that differ only in case compare as 0.
     */
    public static Comparator<Coupon> couponNameComparator = new Comparator<Coupon>() {
        @Override
        public int compare(Coupon c1, Coupon c2) {
            return c1.getCouponName().compareToIgnoreCase(c2.getCouponName());
        }
    };

    /**
     * Leaves every field at its declared default; fill it through the setters.
     */
    public Coupon() {
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public void setCouponTitle(String couponTitle) {
        this.couponTitle = couponTitle;
    }

    public String getCouponDescription() {
        return couponDescription;
    }

    public void setCouponDescription(String couponDescription) {
        this.couponDescription = couponDescription;
    }

    public String getCouponRestrictions() {
        return couponRestrictions;
    }

    public void setCouponRestrictions(String couponRestrictions) {
        this.couponRestrictions = couponRestrictions;
    }

    public String getCouponStartDate() {
        return couponStartDate;
    }

    public void setCouponStartDate(String couponStartDate) {
        this.couponStartDate = couponStartDate;
    }

    public String getCouponExpiry() {
        return couponExpiry;
    }

    public void setCouponExpiry(String couponExpiry) {
        this.couponExpiry = couponExpiry;
    }

    public String getCouponVendor() {
        return couponVendor;
    }

    public void setCouponVendor(String couponVendor) {
        this.couponVendor = couponVendor;
    }

    public String getCouponImage() {
        return couponImage;
    }

    public void setCouponImage(String couponImage) {
        this.couponImage = couponImage;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    public void setCouponUrl(String couponUrl) {
        this.couponUrl = couponUrl;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public String getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(String approvedBy) {
        this.approvedBy = approvedBy;
    }

    public String getCouponPercentage() {
        return couponPercentage;
    }

    public void setCouponPercentage(String couponPercentage) {
        this.couponPercentage = couponPercentage;
    }

    public String getCouponNumber() {
        return couponNumber;
    }

    public void setCouponNumber(String couponNumber) {
        this.couponNumber = couponNumber;
    }

    public int getCouponExpired() {
        return couponExpired;
    }

    public void setCouponExpired(int couponExpired) {
        this.couponExpired = couponExpired;
    }

    public String getCouponApproval() {
        return couponApproval;
    }

    public void setCouponApproval(String couponApproval) {
        this.couponApproval = couponApproval;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }

    public int getCouponViewType() {
        return couponViewType;
    }

    public void setCouponViewType(int couponViewType) {
        this.couponViewType = couponViewType;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isFavAdded() {
        return favAdded;
    }

    public void setFavAdded(boolean favAdded) {
        this.favAdded = favAdded;
    }

    public Bitmap getStoreImage() {
        return storeImage;
    }

    public void setStoreImage(Bitmap storeImage) {
        this.storeImage = storeImage;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getAmountType() {
        return amountType;
    }

    public void setAmountType(String amountType) {
        this.amountType = amountType;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaptionData() {
        return captionData;
    }

    public void setCaptionData(String captionData) {
        this.captionData = captionData;
    }

    public List<Coupon> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<Coupon> couponList) {
        this.couponList = couponList;
    }

    /**
     * Object.clone copies each field by value: the strings are immutable, so sharing them is
     * harmless, but storeImage and couponList are the same objects in both copies, so a change to
     * the list through one is seen through the other.
     */
    @Override
    public Coupon clone() {
        try {
            return (Coupon) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable because Coupon implements Cloneable; the AssertionError keeps
            // CloneNotSupportedException out of the method's signature.
            throw new AssertionError(e);
        }
    }

    /**
     * Rebuilds a Coupon from writeToParcel's output. Parcel values carry no names, so each read
     * must match the write at the same position: three ints, two bytes, one double, then 24
     * strings. A field added in one place but not the other shifts every later value into the
     * wrong field.
     */
    protected Coupon(Parcel in) {
        couponExpired = in.readInt();
        couponCount = in.readInt();
        couponViewType = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        saved = in.readByte() != 0;
        favAdded = in.readByte() != 0;
        amount = in.readDouble();
        couponId = in.readString();
        couponCode = in.readString();
        couponName = in.readString();
        couponType = in.readString();
        couponTitle = in.readString();
        couponDescription = in.readString();
        couponRestrictions = in.readString();
        couponStartDate = in.readString();
        couponExpiry = in.readString();
        couponVendor = in.readString();
        couponImage = in.readString();
        couponUrl = in.readString();
        productName = in.readString();
        postedBy = in.readString();
        approvedBy = in.readString();
        couponPercentage = in.readString();
        couponNumber = in.readString();
        // Takes whatever was written, so the "0" default applies only to coupons made with the
        // no-arg constructor.
        couponApproval = in.readString();
        amountType = in.readString();
        notes = in.readString();
        validFrom = in.readString();
        expiryDate = in.readString();
        caption = in.readString();
        captionData = in.readString();
        // The child list is not in the parcel, so the copy gets a fresh empty list rather than the
        // sender's entries.
        couponList = new ArrayList<Coupon>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(couponExpired);
        dest.writeInt(couponCount);
        dest.writeInt(couponViewType);
        dest.writeByte((byte) (saved ? 1 : 0));
        dest.writeByte((byte) (favAdded ? 1 : 0));
        dest.writeDouble(amount);
        dest.writeString(couponId);
        dest.writeString(couponCode);
        dest.writeString(couponName);
        dest.writeString(couponType);
        dest.writeString(couponTitle);
        dest.writeString(couponDescription);
        dest.writeString(couponRestrictions);
        dest.writeString(couponStartDate);
        dest.writeString(couponExpiry);
        dest.writeString(couponVendor);
        dest.writeString(couponImage);
        dest.writeString(couponUrl);
        dest.writeString(productName);
        dest.writeString(postedBy);
        dest.writeString(approvedBy);
        dest.writeString(couponPercentage);
        dest.writeString(couponNumber);
        dest.writeString(couponApproval);
        dest.writeString(amountType);
        dest.writeString(notes);
        dest.writeString(validFrom);
        dest.writeString(expiryDate);
        dest.writeString(caption);
        dest.writeString(captionData);
    }

    @Override
    public int describeContents() {
        // 0 because none of the written values is a file descriptor.
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR when it reads a Coupon from a
     * Parcel; newArray lets the framework make typed arrays of coupons.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
