/*
 * Plain holder for one record in TransactionResponse, with amount, bonus and balance kept as
 * unparsed strings.
 */
package com.obvevex.ayapatalk.service.model.Response;

public class financial_entry {
    public String account;
    public String amount;
    public String bonus;
    public String balance;
    public String financial_date;
    public String reason;
    public String method;
    public String reference;
}
