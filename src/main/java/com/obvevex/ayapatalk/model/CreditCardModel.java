package com.obvevex.ayapatalk.model;

/**
 * Card details are held as plain strings. id defaults to "" and has no getter. cvvnum is never
 * assigned in this class.
 */
public class CreditCardModel {

    private String cvvnum;
    private String crossref;
    private String id = "";
    private String creditnum;
    private String accnum;

    public void setId(String id) {
        this.id = id;
    }

    public String getAccnum() {
        return accnum;
    }

    public void setAccnum(String accnum) {
        this.accnum = accnum;
    }

    public String getCreditnum() {
        return creditnum;
    }

    public void setCreditnum(String creditnum) {
        this.creditnum = creditnum;
    }

    public String getCrossref() {
        return crossref;
    }

    public void setCrossref(String crossref) {
        this.crossref = crossref;
    }


}
