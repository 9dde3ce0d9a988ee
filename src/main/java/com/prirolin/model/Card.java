package com.prirolin.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A card of My Pocket (table cards): loyalty "L", coupon "C" or gift "G". It also carries a saved
 * coupon (type "SC", cardviewType 2) through the coupon fields, so that the store view lists both.
 * The store logo (storeImage) is not parcelled.
 */
public class Card implements Parcelable {

    private int cardId = -1;
    private String cardType;
    private String cardName;
    private String cardNumber;
    private double amount;
    private String amountType;
    private String notes;
    private String validFrom;
    private String expiryDate;
    private String pin;
    private String scanedBcFormat;
    private String cardFrontPictureURI;
    private String cardBackPictureURI;
    private byte[] frontCardImage;
    private byte[] backCardImage;
    private Bitmap storeImage;
    private boolean highlighted;
    private int cardviewType = 1;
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
    private boolean saved;
    private boolean favAdded;

    public Card() {
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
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

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getScanedBcFormat() {
        return scanedBcFormat;
    }

    public void setScanedBcFormat(String scanedBcFormat) {
        this.scanedBcFormat = scanedBcFormat;
    }

    public String getCardFrontPictureURI() {
        return cardFrontPictureURI;
    }

    public void setCardFrontPictureURI(String cardFrontPictureURI) {
        this.cardFrontPictureURI = cardFrontPictureURI;
    }

    public String getCardBackPictureURI() {
        return cardBackPictureURI;
    }

    public void setCardBackPictureURI(String cardBackPictureURI) {
        this.cardBackPictureURI = cardBackPictureURI;
    }

    public byte[] getFrontCardImage() {
        return frontCardImage;
    }

    public void setFrontCardImage(byte[] frontCardImage) {
        this.frontCardImage = frontCardImage;
    }

    public byte[] getBackCardImage() {
        return backCardImage;
    }

    public void setBackCardImage(byte[] backCardImage) {
        this.backCardImage = backCardImage;
    }

    public Bitmap getStoreImage() {
        return storeImage;
    }

    public void setStoreImage(Bitmap storeImage) {
        this.storeImage = storeImage;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public int getCardviewType() {
        return cardviewType;
    }

    public void setCardviewType(int cardviewType) {
        this.cardviewType = cardviewType;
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

    /** The notes column may be NULL: no notes read as "". */
    public String getNotes() {
        return notes == null ? "" : notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    protected Card(Parcel in) {
        cardId = in.readInt();
        amount = in.readDouble();
        cardviewType = in.readInt();
        highlighted = in.readByte() != 0;
        saved = in.readByte() != 0;
        favAdded = in.readByte() != 0;
        frontCardImage = in.createByteArray();
        backCardImage = in.createByteArray();
        cardType = in.readString();
        cardName = in.readString();
        cardNumber = in.readString();
        amountType = in.readString();
        notes = in.readString();
        validFrom = in.readString();
        expiryDate = in.readString();
        pin = in.readString();
        scanedBcFormat = in.readString();
        cardFrontPictureURI = in.readString();
        cardBackPictureURI = in.readString();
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
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cardId);
        dest.writeDouble(amount);
        dest.writeInt(cardviewType);
        dest.writeByte((byte) (highlighted ? 1 : 0));
        dest.writeByte((byte) (saved ? 1 : 0));
        dest.writeByte((byte) (favAdded ? 1 : 0));
        dest.writeByteArray(frontCardImage);
        dest.writeByteArray(backCardImage);
        dest.writeString(cardType);
        dest.writeString(cardName);
        dest.writeString(cardNumber);
        dest.writeString(amountType);
        dest.writeString(notes);
        dest.writeString(validFrom);
        dest.writeString(expiryDate);
        dest.writeString(pin);
        dest.writeString(scanedBcFormat);
        dest.writeString(cardFrontPictureURI);
        dest.writeString(cardBackPictureURI);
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
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}
