package com.prirolin.model;

/**
 * A store offered in the favourites dialog; favorite is set when it is one of the user's.
 */
public class Merchant {

    private String merchantName = "";
    private boolean favorite = false;

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
