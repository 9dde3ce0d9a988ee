/*
 * Minimal card model whose id stays -1 and whose name stays empty until their setters are called.
 */
package com.prirolin.model;

public class Popularcard {

    private int pcardId = -1;
    private String pcardName = "";

    public String getPcardName() {
        return pcardName;
    }

    public void setPcardName(String pcardName) {
        this.pcardName = pcardName;
    }

    public int getPcardId() {
        return pcardId;
    }

    public void setPcardId(int cardId) {
        this.pcardId = cardId;
    }
}
