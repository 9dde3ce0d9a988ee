/*
 * Data record for one geofence: an id, a radius, latitude and longitude kept as strings, and user
 * and market card counts alongside their card-list strings. The constructor sets every field
 * except bigFenceRadius, which starts at 0 and only changes through its setter.
 */
package com.prirolin.model;

public class Geofence {

    private int fenceId;
    private int fenceRadius=0;
    /**
     * Coordinates are held as text, so a caller must parse them before any numeric use.
     */
    private String latitude="";
    private String longitude="";
    private int userCardsCount=0;
    private int marketCardsCount=0;
    /**
     * These list strings have no default and stay null until the constructor assigns them. The
     * count fields are stored separately and are not derived from these strings.
     */
    private String usersCardList;
    private String marketCardList;
    private int bigFenceRadius=0;

    /**
     * Argument order differs from field order: userCardsCount comes before both list strings, and
     * mCardsCount, the market count, comes last. Because both counts are int and both lists are
     * String, swapped arguments still compile.
     */
    public Geofence(int fenceId, int radius, String latitude, String longitude, int userCardsCount, String usersCardList, String marketCardList, int mCardsCount) {
        this.fenceId = fenceId;
        this.fenceRadius = radius;
        this.latitude = latitude;
        this.longitude = longitude;
        this.userCardsCount = userCardsCount;
        this.usersCardList = usersCardList;
        this.marketCardList = marketCardList;
        this.marketCardsCount = mCardsCount;
    }

    public int getFenceId() {
        return fenceId;
    }

    public void setFenceId(int id) {
        this.fenceId = id;
    }

    public int getFenceRadius() {
        return fenceRadius;
    }

    public void setFenceRadius(int radius) {
        this.fenceRadius = radius;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getUserCardsCount() {
        return userCardsCount;
    }

    public void setUserCardsCount(int userCardsCount) {
        this.userCardsCount = userCardsCount;
    }


    public String getUsersCardList() {
        return usersCardList;
    }

    public void setUsersCardList(String usersCardList) {
        this.usersCardList = usersCardList;
    }

    public int getMarketCardsCount() {
        return marketCardsCount;
    }

    public void setMarketCardsCount(int marketCardsCount) {
        this.marketCardsCount = marketCardsCount;
    }

    public String getMarketCardList() {
        return marketCardList;
    }

    public void setMarketCardList(String marketCardList) {
        this.marketCardList = marketCardList;
    }

    public int getBigFenceRadius() {
        return bigFenceRadius;
    }

    public void setBigFenceRadius(int bigFenceRadius) {
        this.bigFenceRadius = bigFenceRadius;
    }
}
