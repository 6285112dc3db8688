/*
 * Holds one account transaction row: timestamp, type, amount, balance, reference id, bonus and
 * account number, all as strings. The no-argument constructor leaves amount as "0" and every other
 * field null. The full constructor replaces each field with its argument, amount included.
 */
package com.obvevex.ayapatalk.model;

public class TransactionBean
{
    private String datetime;
    private String type;
    /**
     * The "0" default survives only the no-argument constructor; the full constructor overwrites
     * it, even with null.
     */
    private String amount = "0";
    private String balance;
    private String refid;
    private String bonus;
private String accno;
    public TransactionBean() {
    }

    /**
     * Arguments follow field order, so callers pass the timestamp first and the account number
     * last.
     */
    public TransactionBean(String mdatetime, String mtype, String mamount, String balance, String refid, String bonus, String accno){
        this.datetime = mdatetime;
        this.type = mtype;
        this.amount = mamount;
        this.balance = balance;
        this.refid=refid;
        this.bonus=bonus;
        this.accno=accno;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String mtype) {
        this.type = mtype;
    }

    public String getDateTime() {
        return this.datetime;
    }

    public void setDateTime(String date) {
        this.datetime = date;
    }

    public String getAmount() {
        return this.amount;
    }

    public void setAmount(String mamount) {
        this.amount = mamount;
    }


    public String getBalance() {
        return this.balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
    public String getRefId() {
        return refid;
    }

    public void setRefId(String refid) {
        this.refid = refid;
    }
    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus =bonus;
    }
    public void setAccNo(String accno) {
        this.accno=accno;
    }
    public String getAccNo() {
        return accno;
    }
}
