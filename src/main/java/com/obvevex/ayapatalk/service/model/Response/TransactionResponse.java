/*
 * Plain holder for a financial-history reply: an ArrayList of financial_entry records plus request
 * metadata, all unannotated public strings, including the record count.
 */
package com.obvevex.ayapatalk.service.model.Response;

import java.util.ArrayList;

public class TransactionResponse {
    public ArrayList<financial_entry> financial_records;
    public String request_status;
    public String financial_account;
    public String financial_timestamp;
    public String financial_authuser;
    public String financial_authpwd;
    public String transaction_id;
    public String financial_fromdate;
    public String financial_todate;
    public String financial_reccount;
    public String error_msg;
}
