/*
 * Transaction model whose id and card id default to -1, with an amount stored as a double and date
 * and details kept as strings.
 */
package com.prirolin.model;

public class Transaction {

    private int transId = -1;
    private int cardId = -1;
    private double transAmount=0;
    private String transDate = "";
    private String transDetails = "";

    public int getTransId() {
        return transId;
    }

    public void setTransId(int transId) {
        this.transId = transId;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public double getTransAmount() {
        return transAmount;
    }

    /**
     * Parses the amount from text. An empty string gives 0, and "12.50" gives 12.5. Text such as
     * "abc" throws NumberFormatException, and null throws NullPointerException at length().
     */
    public void setTransAmount(String transAmount) {
        if (transAmount.length()>0)
            this.transAmount = Double.parseDouble(transAmount);
        else{
            this.transAmount = 0;
        }
    }

    public String getTransDetails() {
        return transDetails;
    }

    public void setTransDetails(String transDetails) {
        this.transDetails = transDetails;
    }
}
