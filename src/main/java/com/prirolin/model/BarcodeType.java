/*
 * Plain value object that pairs an integer barcode id with a store name and a barcode type string,
 * all set through the single constructor and changeable through setters.
 */
package com.prirolin.model;

public class BarcodeType {

    private int barcode_id ;
    /**
     * The empty-string defaults are always overwritten by the only constructor, so passing null
     * there leaves these fields null.
     */
    private String storename = "";
    private String barcodetype = "";

    public BarcodeType(int barcode_id, String storename,String barcodetype) {
        this.barcode_id = barcode_id;
        this.storename = storename;
        this.barcodetype = barcodetype;
    }
    public String getStorename() {
        return storename;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    public String getBarcodetype() {
        return barcodetype;
    }

    public void setBarcodetype(String barcodetype) {
        this.barcodetype = barcodetype;
    }

    public int getBarcode_id() {
        return barcode_id;
    }

    public void setBarcode_id(int barcode_id) {
        this.barcode_id = barcode_id;
    }
}
