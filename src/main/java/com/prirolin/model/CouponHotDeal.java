/*
 * Deal record of thirteen string fields that can be passed between Android components as a
 * Parcelable. writeToParcel writes every field in a fixed order. The Parcel constructor, reached
 * through CREATOR, reads them back in that same order. Both lists must therefore change together:
 * adding, removing or reordering a field on one side only shifts every later value into the wrong
 * field. Built with the no-argument constructor, all fields start as empty strings and are filled
 * through setters.
 */
package com.prirolin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponHotDeal implements Parcelable {

    private String endDate = "";
    private String title = "";
    private String expired = "";
    private String createDate = "";
    private String dealsDescription = "";
    private String productName = "";
    private String merchantName = "";
    private String url = "";
    private String dealsId = "";
    private String productImage = "";
    private String dealsType = "";
    private String caption = "";
    private String captionData = "";


    /**
     * Leaves every field as the empty string until a setter replaces it.
     */
    public CouponHotDeal() {

    }

    /**
     * Reads the strings by position, so the sequence must mirror writeToParcel exactly. A field
     * that was null when written comes back as null, not as the empty-string default.
     */
    public CouponHotDeal(Parcel in) {
        endDate = in.readString();
        title = in.readString();
        expired = in.readString();
        createDate = in.readString();
        dealsDescription = in.readString();
        productName = in.readString();
        merchantName = in.readString();
        url = in.readString();
        dealsId = in.readString();
        productImage = in.readString();
        dealsType = in.readString();
        caption = in.readString();
        captionData = in.readString();
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExpired() {
        return expired;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDealsDescription() {
        return dealsDescription;
    }

    public void setDealsDescription(String dealsDescription) {
        this.dealsDescription = dealsDescription;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDealsId() {
        return dealsId;
    }

    public void setDealsId(String dealsId) {
        this.dealsId = dealsId;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getDealsType() {
        return dealsType;
    }

    public void setDealsType(String dealsType) {
        this.dealsType = dealsType;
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


    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(endDate);
        dest.writeString(title);
        dest.writeString(expired);
        dest.writeString(createDate);
        dest.writeString(dealsDescription);
        dest.writeString(productName);
        dest.writeString(merchantName);
        dest.writeString(url);
        dest.writeString(dealsId);
        dest.writeString(productImage);
        dest.writeString(dealsType);
        dest.writeString(caption);
        dest.writeString(captionData);
    }

    /**
     * The Parcelable contract requires this static field; the framework looks it up to rebuild
     * instances from a Parcel.
     */
    public static final Creator<CouponHotDeal> CREATOR = new Creator<CouponHotDeal>() {
        public CouponHotDeal createFromParcel(Parcel in) {
            return new CouponHotDeal(in);
        }

        // Returns an array of the requested length filled with nulls, used when an array of these
        // objects is unparcelled.
        public CouponHotDeal[] newArray(int size) {
            return new CouponHotDeal[size];
        }
    };

}
