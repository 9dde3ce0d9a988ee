/*
 * Card model that holds its own id, name and favourite value alongside vendor name, URL, discount
 * and card type. It also holds a nested list of DiscountCard children and a map from strings to
 * DiscountCard lists. isParent and isMixed are plain flags set by callers; nothing here keeps them
 * consistent with cardList or vendorMap. dgcNameComparator sorts cards by name.
 */
package com.prirolin.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscountCard {

    /**
     * Both -1 defaults stay in place until setCardId or setCardFav is called.
     */
    private int cardId = -1;
    private String cardName = "";
    private int cardFav = -1;
    /**
     * This field is package-private, and getCardList returns this same list object, so a caller
     * that adds to the returned list changes this card.
     */
    List<DiscountCard> cardList = new ArrayList<DiscountCard>();

    private String vendorName = "";
    private String vendorUrl = "";
    private String vendorDiscount = "";
    private String vendorCardType = "";

    private boolean isParent = false;
    private boolean isMixed = false;

    /**
     * Starts as an empty HashMap, so getVendorMap returns a non-null map unless setVendorMap
     * stores null. Iteration order of its keys is not defined.
     */
    private Map<String,List<DiscountCard>> vendorMap = new HashMap<String,List<DiscountCard>>();

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public int getCardFav() {
        return cardFav;
    }

    public void setCardFav(int cardFav) {
        this.cardFav = cardFav;
    }

    public String getVendorCardType() {
        return vendorCardType;
    }

    public void setVendorCardType(String vendorCardType) {
        this.vendorCardType = vendorCardType;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getVendorUrl() {
        return vendorUrl;
    }

    public void setVendorUrl(String vendorUrl) {
        this.vendorUrl = vendorUrl;
    }

    public List<DiscountCard> getCardList() {
        return cardList;
    }

    /**
     * Stores the given list itself, so later changes made through the caller's reference show up
     * in this card.
     */
    public void setCardList(List<DiscountCard> cardList) {
        this.cardList = cardList;
    }

    /**
     * Uses String.compareTo, which is case-sensitive: "Zeta" sorts before "alpha" because
     * uppercase letters come first. A card whose name was set to null makes compare throw
     * NullPointerException.
     */
    public static Comparator<DiscountCard> dgcNameComparator = new Comparator<DiscountCard>() {

        public int compare(DiscountCard o1, DiscountCard o2) {
            return o1.getCardName().compareTo(o2.getCardName());
        }
    };

    public Map<String,List<DiscountCard>> getVendorMap() {
        return vendorMap;
    }


    public void setVendorMap(Map<String,List<DiscountCard>> vendorMap) {
        this.vendorMap = vendorMap;
    }

    public String getVendorDiscount() {
        return vendorDiscount;
    }

    public void setVendorDiscount(String vendorDiscount) {
        this.vendorDiscount = vendorDiscount;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setParent(boolean parent) {
        isParent = parent;
    }

    public boolean isMixed() {
        return isMixed;
    }

    public void setMixed(boolean mixed) {
        isMixed = mixed;
    }
}
