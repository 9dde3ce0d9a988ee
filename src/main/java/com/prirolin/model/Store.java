/*
 * Plain data holder: each field has a getter and a setter, nothing is computed here, and a new
 * Store starts with an empty name, zero counts, a zero total and highlighted false.
 */
package com.prirolin.model;

/**
 * One store row of My Pocket: its name, the count of loyalty, coupon and gift cards, and the
 * gift cards' total value.
 */
public class Store {

    private String storeName = "";
    private int loyalty;
    private int coupon;
    private int giftCount;
    /**
     * A money total held as a double, while giftCount is the int number of gift cards; the two are
     * set separately and not checked against each other.
     */
    private double gift;
    private boolean highlighted;

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public int getLoyalty() {
        return loyalty;
    }

    public void setLoyalty(int loyalty) {
        this.loyalty = loyalty;
    }

    public int getCoupon() {
        return coupon;
    }

    public void setCoupon(int coupon) {
        this.coupon = coupon;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public double getGift() {
        return gift;
    }

    public void setGift(double gift) {
        this.gift = gift;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
